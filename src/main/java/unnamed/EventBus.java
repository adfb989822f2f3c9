/*
 * Lets handlers subscribe to numeric event types, optionally with subtypes, receive dispatched
 * events with or without a priority, and be removed.
 */
package unnamed;

public interface EventBus {
    void register(CommandHandler handler, int type);

    void register(CommandHandler handler, int type, int subtype);

    void dispatch(int type, int subtype, Object data);

    void dispatchWithPriority(int type, int subtype, Object data, int priority);

    void unregister(CommandHandler handler);

    void stop();
}
