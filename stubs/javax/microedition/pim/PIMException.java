/* Stand-in for the JSR-75 PIM exception (see PIM). */
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}
