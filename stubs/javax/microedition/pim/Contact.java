/* Stand-in for the JSR-75 phone book entry (see PIM). */
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;
	int TEL = 115;
}
