package unnamed;

/**
 * Platform service type that MainApp asks Platform.getService for at start; no platform offers it.
 */
public interface br {
}
