/*
 * Tracks chat groups and their message dialogs: groups holds the known groups, groupsByName holds
 * groups by name until event 16 moves them in, and the inherited cache maps each group to its
 * dialog. handleEvent merges incoming group lists (types 1 and 2) into groups and dispatches each
 * merged group. Type 10 handles single live messages and handleBatch type 2 handles history
 * messages. Both reach processItem, which resolves the group, author and time, then appends a
 * DialogMessage through getMessages, which creates and caches a dialog on first use.
 * onGroupChanged, newDialog, handleUpdate and onMessageAdded are empty or return null here, and
 * serve as hooks.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.ContactId;
import com.valrivel.messaging.Group;
import com.valrivel.shared.DialogItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RecentChats
extends RecentChatsBase {
  protected Vector groups = new Vector(10);
  protected Hashtable groupsByName = new Hashtable();

  /**
   * Contacts are scanned in contact book order and the first one matching any member by server and
   * alias wins; own groups fall back to the default contact, others get null.
   */
  public static Contact findContactForGroup(Group group) {
    // Both loops return on the first match, so a contact earlier in the book wins over later ones.
    Contact[] contacts = App.getInstance().getContactBook().getIdentities();
    for (int i = 0; i < contacts.length; ++i) {
      Enumeration members = group.members.elements();
      while (members.hasMoreElements()) {
        ContactId id;
        // A member matches a contact when its server equals the contact's group type and its user
        // equals the contact's alias.
        if (!(id = (ContactId)members.nextElement()).server.equals(contacts[i].getGroupType()) || !id.user.equals(contacts[i].getAlias())) continue;
        return contacts[i];
      }
    }
    if (group.isOwnGroup()) {
      return RecentChats.getDefaultContact();
    }
    return null;
  }

  public static Contact getDefaultContact() {
    // The identity found in the contact book under a fixed key.
    return App.getInstance().getContactBook().findIdentity("xumii");
  }

  /**
   * True only for an own group whose name matches ignoring case.
   */
  protected final boolean hasOwnedGroup(String name) {
    for (int i = 0; i < this.groups.size(); ++i) {
      Group group;
      if (!(group = (Group)this.groups.elementAt(i)).isOwnGroup() || !group.name.equalsIgnoreCase(name)) continue;
      return true;
    }
    return false;
  }

  protected void onGroupChanged(Group group, int type, Group existing, String ownerName) {
  }

  /**
   * createDialog caches whatever this returns; this class returns null.
   */
  protected GroupDialogBase newDialog(Group group, Contact contact) {
    return null;
  }

  /**
   * Searches groups first by id, ignoring case, so "AbC" finds a group with id "abc". If that
   * fails, it falls back to an exact-key lookup in groupsByName. A null groupId throws
   * NullPointerException.
   */
  public final Group findGroup(String groupId) {
    Group group = null;
    Enumeration e = this.groups.elements();
    while (e.hasMoreElements()) {
      Group candidate;
      if (!(candidate = (Group)e.nextElement()).id.toLowerCase().equals(groupId.toLowerCase())) continue;
      group = candidate;
      break;
    }
    if (group == null) {
      group = (Group)this.groupsByName.get(groupId);
    }
    return group;
  }

  protected final Group findGroupById(String id) {
    // Unlike findGroup, this searches the dialog cache's Group keys and matches the id with case.
    Enumeration e = this.cache.keys();
    while (e.hasMoreElements()) {
      Group group;
      if (!(group = (Group)e.nextElement()).id.equals(id)) continue;
      return group;
    }
    return null;
  }

  protected final void notifyChanged(ForwardItem ctx, String author, String msg) {
    MessageStore dialog;
    // Only a group that already has a cached dialog gets the message; otherwise nothing happens.
    if ((dialog = (MessageStore)this.cache.get(ctx)) != null) {
      DialogMessage dialogMessage = dialog.createMessage(author, null);
      dialog.sendMessage(author, null, dialogMessage);
    }
  }

  public final GroupDialogBase createDialog(Group group, Contact contact) {
    GroupDialogBase dialog = this.newDialog(group, contact);
    // Replaces any dialog already cached for the group.
    this.cache.put(group, dialog);
    return dialog;
  }

  public final Vector getMessages(ForwardItem ctx) {
    // ctx must be a Group, or this throws ClassCastException.
    Group g = (Group)ctx;
    GroupDialogBase dialog = (GroupDialogBase)this.cache.get(ctx);
    if (dialog == null) {
      // The first request for a group's messages creates its dialog, using the contact found by
      // findContactForGroup, which may be null.
      dialog = this.createDialog(g, RecentChats.findContactForGroup(g));
    }
    return dialog.messages;
  }

  public final void onShow() {
  }

  public final void onHide() {
  }

  public final void clearCache() {
  }

  public final void refreshAll() {
  }

  public void handleCommand(int type, int code, Object arg) {
  }

  public final void handleEvent(int type, Object argument) {
    switch (type) {
      case 1: 
      case 2: {
        if (argument != null && argument instanceof Object[]) {
          App.getInstance();
          Object[] items = (Object[])argument;
          // Dispatches code 22 with the array length, which for type 2 includes the leading
          // marker.
          App.getInstance().getConnection().dispatch(22, 0, new Integer(items.length));
          int start = 0;
          if (type == 2) {
            // A paged list starts with a marker; only -1 is accepted
            if (((Integer)items[0]).intValue() != -1) {
              return;
            }
            start = 1;
          }
          for (int i = start; i < items.length; ++i) {
            Group g = (Group)items[i];
            Group existing;
            // An already known group is updated in place, so references held elsewhere see the new
            // fields. Its members Vector becomes the one from the incoming group.
            if ((existing = this.findGroup(g.id)) != null) {
              existing.id = g.id;
              existing.name = g.name;
              existing.ownerId = g.ownerId;
              existing.ownerName = g.ownerName;
              existing.members = g.members;
              existing.memberNames = g.memberNames;
              existing.memberCount = g.memberCount;
              g = existing;
            } else {
              // A new group is appended, and existing is null when onGroupChanged is called below.
              this.groups.addElement(g);
            }
            this.onGroupChanged(g, type, existing, g.ownerName);
            // Every merged group, whether new or updated, is dispatched with code 10.
            App.getInstance().getConnection().dispatch(10, 0, g);
          }
        }
        return;
      }
      case 7: {
        this.handleUpdate(argument);
        return;
      }
      case 10: {
        this.processItem((DialogItem)argument, false);
        return;
      }
      case 16: {
        Object[] args = (Object[])argument;
        String name = (String)args[0];
        // When the flag is true, a group held by name moves into groups and gains the default
        // contact as a member. A name not found in groupsByName is ignored.
        if (((Boolean)args[1]).booleanValue()) {
          Group group = (Group)this.groupsByName.get(name);
          if (group != null) {
            this.groupsByName.remove(name);
            this.groups.addElement(group);
            Contact contact = RecentChats.getDefaultContact();
            // The member id is built from the default contact's group type and value, while
            // memberNames gets its display name.
            ContactId m = new ContactId(contact.getGroupType(), contact.getValue());
            String authorName = contact.getDisplayName();
            group.members.addElement(m);
            // memberNames grows by one slot for the default contact's name, e.g. length 2 becomes 3
            // with the name at index 2.
            String[] memberNames = new String[group.memberNames.length + 1];
            System.arraycopy(group.memberNames, 0, memberNames, 0, group.memberNames.length);
            group.memberNames = memberNames;
            group.memberNames[group.memberNames.length - 1] = authorName;
            App.getInstance().getConnection().dispatch(10, 0, group);
          }
          return;
        }
        this.findGroup(name);
        break;
      }
    }
  }

  protected void handleUpdate(Object argument) {
  }

  public final void handleBatch(int type, Object argument) {
    switch (type) {
      case 2: {
        Object[] batch = (Object[])argument;
        // Needs at least two elements; only the first is read, as the array of history items.
        if (batch != null && batch.length > 1) {
          Object[] array = (Object[])batch[0];
          for (int i = 0; i < array.length; ++i) {
            this.processItem((DialogItem)array[i], true);
          }
        }
        break;
      }
    }
  }

  private void processItem(DialogItem messageItem, boolean historyItem) {
    Contact sender;
    Contact author;
    ContactBook book = App.getInstance().getContactBook();
    Group group = this.findGroup(messageItem.contextId);
    // Messages for an unknown group are dropped.
    if (group == null) {
      return;
    }
    // The group's own contact is the author when its alias equals the sender name; otherwise the
    // author is looked up in the contact book by name and number.
    if ((sender = RecentChats.findContactForGroup(group)) != null && sender.getAlias().equals(messageItem.fromName)) {
      author = sender;
    } else {
      author = book.findContactByNumber(messageItem.fromName, messageItem.fromId);
    }
    // onMessageAdded runs only when the group resolved to a contact, but the message is stored
    // either way.
    boolean hasSender = sender != null;
    long date = messageItem.timestamp;
    if (!historyItem) {
      // Live items carry an age; convert it to an absolute time
      date = App.getInstance().getPlatform().currentTimeMillis() - messageItem.timestamp;
    }
    DialogMessage item = new DialogMessage(messageItem.text, date, messageItem.attachment, author, group);
    this.getMessages(group).addElement(item);
    if (hasSender) {
      this.onMessageAdded(sender, author, group, item);
    }
  }

  protected void onMessageAdded(Contact c, Contact author, Group group, DialogMessage messageItem) {
  }
}
