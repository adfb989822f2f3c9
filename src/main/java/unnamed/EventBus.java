package unnamed;

/**
 * Routes integer-keyed commands to the handlers registered for each key.
 */
public interface EventBus {
    void register(CommandHandler handler, int key);

    void registerWithFlag(CommandHandler handler, int key, int flag);

    void dispatch(int id, int code, Object command);

    void dispatchDelayed(int id, int code, Object command, int delay);

    void unregister(CommandHandler handler);

    void clearListeners();
}
