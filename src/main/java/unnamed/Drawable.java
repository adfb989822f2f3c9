package unnamed;

/**
 * Anything that can supply a Graphics2 to draw on.
 */
public interface Drawable
{
	Graphics2 getCanvas();
}
