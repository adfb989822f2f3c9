package unnamed;

import com.valrivel.messaging.Contact;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

/**
 * Reads the device's phone book through the PIM API (JSR-75), the PhoneBookReader service AppMidlet hands out.
 */
public final class ContactLister implements PhoneBookReader {
   public final Vector readContacts() throws PimException {
      Vector contacts = new Vector();
      int mobile = ((CommunityManager) App.getInstance().lookup("communities")).findMobile().getId();
      try {
         PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
         for (Enumeration e = list.items(); e.hasMoreElements();) {
            javax.microedition.pim.Contact entry = (javax.microedition.pim.Contact) e.nextElement();
            if (entry.countValues(javax.microedition.pim.Contact.FORMATTED_NAME) > 0 && entry.countValues(javax.microedition.pim.Contact.TEL) > 0) {
               contacts.addElement(new Contact(entry.getString(javax.microedition.pim.Contact.FORMATTED_NAME, 0), entry.getString(javax.microedition.pim.Contact.TEL, 0), mobile));
            }
         }
         list.close();
      } catch (SecurityException denied) {
         throw new PimException(PimError.ACCESS_DENIED, denied.getMessage());
      } catch (PIMException failed) {
         throw new PimException(PimError.UNSUPPORTED, failed.getMessage());
      } catch (NoClassDefFoundError missing) {
         throw new PimException(PimError.UNSUPPORTED, missing.getMessage());
      }
      return contacts;
   }
}
