package unnamed;

/**
 * The server no longer knows the session (HTTP 401 or a nack on the listen stream).
 */
public class SessionExpiredException extends SessionException {

    public SessionExpiredException(final String sessionId) {
        super("Session expired: " + sessionId);
    }
}
