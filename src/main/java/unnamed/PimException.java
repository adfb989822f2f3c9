/*
 * Checked exception that keeps a PimError reason with its message and prints both.
 */
package unnamed;

public final class PimException
    extends Exception {
    PimError reason;
    public PimException(PimError cause, String message) {
        super(message);
        reason = cause;
    }
    public final String toString() {
        return "PimException(" + reason + "): " +
            super.toString();
    }
}
