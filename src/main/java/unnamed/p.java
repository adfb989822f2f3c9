package unnamed;

/**
 * Platform service type that AddServiceScreen asks Platform.getService for; no platform offers it.
 */
public interface p {
}
