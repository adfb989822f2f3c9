package unnamed;

/**
 * Marks the classes that read styles through Resources.
 */
public interface Resources2 {
}
