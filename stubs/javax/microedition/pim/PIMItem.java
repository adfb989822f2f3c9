/* Stand-in for the JSR-75 PIM item of the device's phone book (see PIM). */
package javax.microedition.pim;

public interface PIMItem {
	int countValues(int field);

	String getString(int field, int index);
}
