/*
 * Stand-in for the device's phone book (JSR-75 PIM, which MicroEmulator does not have): only the
 * members the program calls. The contact list is read from a text file of "name|number" lines,
 * named by the system property pim.phonebook (default stubs/phonebook.txt); no file is an empty
 * phone book.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	public static PIM getInstance() {
		return new PIM() {
			public PIMList openPIMList(int type, int mode) throws PIMException {
				if (type != CONTACT_LIST) throw new PIMException("list type not supported: " + type);
				final Vector entries = new Vector();
				try {
					BufferedReader in = new BufferedReader(new FileReader(System.getProperty("pim.phonebook", "stubs/phonebook.txt")));
					for (String line; (line = in.readLine()) != null;) {
						final String[] f = line.split("\\|");
						if (f.length == 2 && !line.startsWith("#")) entries.addElement(new Contact() {
							public int countValues(int field) {
								return field == FORMATTED_NAME || field == TEL ? 1 : 0;
							}

							public String getString(int field, int index) {
								return field == FORMATTED_NAME ? f[0].trim() : field == TEL ? f[1].trim() : null;
							}
						});
					}
					in.close();
				} catch (IOException e) {
				}
				return new PIMList() {
					public Enumeration items() {
						return entries.elements();
					}

					public void close() {
					}
				};
			}
		};
	}

	public abstract PIMList openPIMList(int type, int mode) throws PIMException;
}
