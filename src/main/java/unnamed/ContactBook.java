package unnamed;

import com.valrivel.messaging.Contact;

import java.util.Enumeration;
import java.util.Vector;

public interface ContactBook extends UpdateSource, Lifecycle, CommandHandler {
   String getUserName();

   Contact findContactByName(String name);

   Contact findContactById(int id);

   Contact findContactByNumber(String number, String type);

   void addContact(Contact contact);

   void addContacts(Vector contacts);

   Enumeration listContacts();

   Contact[] toArray();

   Enumeration listFriends();

   void removeByName(String name);

   void renameContact(String name);

   boolean isOnline();

   boolean isConnected();

   int getCount();

   int getUnread();

   void setFilter(ContactListener listener, boolean enabled);

   void applyFilter(ContactListener listener, boolean enabled);

   boolean isFavorite(Contact contact);

   boolean isBlocked(Contact contact);

   boolean isMuted(Contact contact);

   boolean isContact(Contact contact);

   boolean isOwner(Contact contact);

   byte resolveStatus(Contact contact, boolean flag);

   String getDisplayValue(Contact contact, boolean flag);
}
