package unnamed;

/**
 * PushletException.
 */
public class PushletException extends Exception {

    private PushletException() {}

    /**
     * Construct new Pushlet exception with the message of an embedded exception appended.
     */
    public PushletException(final String s, final Throwable e) {
        super(s + "\n embedded exception=" + e.toString());
    }

    /**
     * Construct new Pushlet exception.
     */
    public PushletException(final String s) {
        super(s);
    }

    /**
     * Get String representation.
     *
     * @return String representation.
     */
    public final String toString() {
        return "PushletException: " + getMessage();

    }
}
