package unnamed;

/**
 * A pushlet failure that ends the session, so the client leaves and joins again.
 */
public class SessionException extends PushletException {

    public SessionException(final String s) {
        super(s);
    }
}
