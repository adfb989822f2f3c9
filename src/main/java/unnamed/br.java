package unnamed;

/**
 * Platform service type that MainApp asks Settings.getService for at start; no platform offers it.
 */
public interface br {
}
