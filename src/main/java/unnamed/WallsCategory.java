package unnamed;

/**
 * Created by WallModule at start-up; it holds nothing and registers nothing.
 */
public final class WallsCategory {
}
