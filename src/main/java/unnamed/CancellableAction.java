package unnamed;

/**
 * A timed action that can be cancelled.
 */
public final class CancellableAction extends TimedAction {

    /**
     * True if the action has been cancelled
     */
    public boolean cancelled;

    /**
     * Number of times the action has been run
     */
    public int steps;

    /**
     * Default constructor.
     *
     * @param type     action type
     * @param object   action data
     * @param timerIndex index of the timer that runs it
     */
    public CancellableAction(int type, Object object, short timerIndex) {
        super(type, object, timerIndex);
    }

    public final void runAction() {
        App pm = App.getInstance();

        // Kind 0 loads the contacts for its filter text and falls through to kind 1, so both send 5,5 to the
        // connection; other kinds do nothing but still count as a step.
        switch (kind) {
        case 0:
            String text = (String) data;
            pm.getContactBook().loadContacts(text);
            // falls through
        case 1:
            pm.getConnection().dispatch(5, 5, null);
            break;
        default:
            break;
        }
        steps++;
    }

    /**
     * Explicitly cancels the object.
     */
    public final boolean cancel() {
        // Set before delegating, so the flag is true whatever super.cancel() returns.
        cancelled = true;
        return super.cancel();
    }
}
