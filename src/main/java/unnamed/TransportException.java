package unnamed;

/**
 * A batch could not be published because the session ended; the sender resends it later.
 */
public class TransportException extends Exception {

    public TransportException(final String s) {
        super(s);
    }
}
