package unnamed;

/**
 * Invokes a named action with its arguments.
 */
public interface ActionHandler {
	/**
	 * Sign-in returns null for the actions it handles and passes other names to its superclass.
	 */
	Object invokeAction(String action, Object[] arguments);
}
