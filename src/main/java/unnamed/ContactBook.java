/*
 * Contract for the contact store. It looks up identities by community name or id and contacts by
 * number, lists identities and friends, and loads contacts by filter, with loading and failure
 * flags and page size and total count. It also registers listeners and answers per-contact checks
 * such as favorite, blocked, muted and owner. It extends UpdateSource, Lifecycle and
 * CommandHandler, so the store also gets update, lifecycle and command duties.
 */
package unnamed;

import com.valrivel.messaging.Contact;

import java.util.Enumeration;
import java.util.Vector;

public interface ContactBook extends UpdateSource, Lifecycle, CommandHandler {
   String getStatusText();

   Contact findIdentity(String communityName);

   Contact findIdentity(int communityId);

   Contact findContactByNumber(String number, String communityName);

   void removeIdentity(Contact contact);

   void addContacts(Vector contacts);

   Enumeration listIdentities();

   Contact[] getIdentities();

   Enumeration listFriends();

   void requestContacts(String filter);

   void loadContacts(String filter);

   boolean isLoading();

   boolean hasLoadFailed();

   int getPageSize();

   int getTotalCount();

   void addListener(ContactListener listener, boolean identities);

   void removeListener(ContactListener listener, boolean identities);

   boolean isFavorite(Contact contact);

   boolean isBlocked(Contact contact);

   boolean isMuted(Contact contact);

   boolean isContact(Contact contact);

   boolean isOwner(Contact contact);

   byte resolveKind(Contact contact, boolean flag);

   String getDisplayValue(Contact contact, boolean flag);
}
