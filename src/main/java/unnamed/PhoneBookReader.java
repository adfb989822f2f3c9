package unnamed;

import java.util.Vector;

/**
 * Platform service type of the phone book reader, handed out by Platform.getService.
 */
public interface PhoneBookReader {
   /**
    * The phone book's entries that have a name and a number, as contacts of the mobile community.
    */
   Vector readContacts() throws PimException;
}
