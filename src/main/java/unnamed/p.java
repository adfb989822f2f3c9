package unnamed;

/**
 * Platform service type that AddServiceScreen asks Settings.getService for; no platform offers it.
 */
public interface p {
}
