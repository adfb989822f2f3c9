/* Stand-in for the JSR-75 PIM list of the device's phone book (see PIM). */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
