package unnamed;

/**
 * Routes integer-keyed commands to the handlers registered for each key.
 */
public interface EventBus {
    void register(ActionHandler2 actionHandler2, int key);

    void registerWithFlag(ActionHandler2 actionHandler2, int key, int flag);

    void dispatch(int id, int code, Object command);

    void dispatchDelayed(int id, int code, Object command, int delay);

    void unregister(ActionHandler2 actionHandler2);

    void clearListeners();
}
