/*
 * Keeps one message store per contact in the inherited cache, reading each list from the cache
 * store's "chat" section and writing it back from saveChats. getMessages fills the cache: it
 * reloads a contact's list, re-links each message to the contact book's entry, and wraps it in a
 * ContactDialog under the owning identity. addMessage and setStatus only act on stores already
 * cached. setStatus calls getMessages first so the store exists. The constructor registers for
 * connection types 10003, 14 and 7, which is how handleCommand receives its events.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.util.Enumeration;
import java.util.Vector;

public class ChatHistory extends RecentChatsBase {

	private final CacheStore storage;

	public ChatHistory() {
		App.getInstance().getConnection().register(this, 10003);
		App.getInstance().getConnection().register(this, 14);
		App.getInstance().getConnection().register(this, 7, 0);
		storage = App.getInstance().getCacheStore();
		App.getInstance();
	}

	/**
	 * Only ContactDialog entries are written, since the key comes from their peer. Other
	 * MessageStore kinds in the cache are skipped.
	 */
	public final void saveChats() {
		Enumeration dialogEnum = cache.elements();
		while (dialogEnum.hasMoreElements()) {
			MessageStore ds = (MessageStore) dialogEnum.nextElement();
			if (ds instanceof ContactDialog) {
				storage.store("chat", chatKey(((ContactDialog) ds).getPeer()), ds.messages, true);
			}
		}
	}

	/**
	 * Builds the storage key as group type, a colon, then alias, so "sms" and "ann" give
	 * "sms:ann". saveChats and getMessages both use it, so a change here leaves saved histories
	 * unreachable.
	 */
	private static String chatKey(Contact c) {
		return new StringBuffer().append(c.getGroupType()).append(":").append(
				c.getAlias()).toString();
	}

	/**
	 * Returns the cached list if there is one. Otherwise it loads the list from storage and caches
	 * a new ContactDialog for it. Returns null, caching nothing, when no contact matches
	 * c.getCommunityId().
	 */
	protected final Vector getMessages(ForwardItem forward) {
		// The key passed in must be a Contact, or this cast throws ClassCastException.
		Contact c = (Contact) forward;
		Vector messages = null;
		MessageStore ds = (MessageStore) cache.get(forward);
		if (ds != null) {
			messages = ds.messages;
		}
		// A cached store whose list is null is treated like a miss: it is reloaded and replaced in
		// the cache.
		if (messages == null) {
			Contact owner = App.getInstance().getContactBook().findIdentity(c.getCommunityId());
			// With no identity for the contact's community there is no owner for a dialog, so
			// nothing is loaded or cached.
			if (owner == null) {
				return null;
			}
			Vector readMsgs = null;
			ContactBook contacts = App.getInstance().getContactBook();
			readMsgs = (Vector) App.getInstance().getCacheStore().load("chat", chatKey(c), true);

			if (readMsgs != null) {
				for (int i = 0, cc = readMsgs.size(); i < cc; i++) {
					DialogMessage msg = (DialogMessage) readMsgs.elementAt(i);
					// Entries that are null or carry no contact are left as they are.
					if ((msg == null) || (msg.contact == null)) {
						continue;
					}
					Contact msgContact = msg.contact;
					// Each loaded message is re-pointed at the contact book's entry with the same
					// value and group type.
					msg.contact = contacts.findContactByNumber(msgContact.getValue(), msgContact.getGroupType());
				}
			}

			if (readMsgs != null) {
				messages = readMsgs;
			} else {
				messages = new Vector();
			}

			// The new store shares the returned Vector, so later additions through the store show
			// up in the caller's list.
			cache.put(forward, new ContactDialog(owner, messages, c));

		}
		return messages;
	}

	protected final void addMessage(ForwardItem fi, String text, String element) {
		MessageStore ds = (MessageStore) cache.get(fi);
		if (ds != null) {
			// The message is built by createMessage and then passed to sendMessage. If the contact
			// has no cached store, nothing happens.
			ds.sendMessage(text, element, ds.createMessage(text, element));
		}
	}

	protected final void setStatus(Contact contact, String statusText) {
		// Called only to make sure the store is loaded. If getMessages finds no owner identity, ds
		// stays null and the status is dropped.
		getMessages(contact);
		MessageStore ds = (MessageStore) cache.get(contact);
		if (ds != null) {
			// The status only goes through createMessage; unlike addMessage, sendMessage is not
			// called.
			ds.createMessage(statusText, null);
		}
	}

	public final Enumeration getEntries() {
		return cache.elements();
	}

	public final void onShow() {
	}

	public final void onHide() {
	}

	public void handleCommand(int type, int code, Object value) {
		switch (type) {
		case 7: {
			if (code == 0) {
				QueuedMessage qm = (QueuedMessage) value;
				// Type 7 with code 0 always returns here; other codes fall to the break.
				if (qm.code == 10003 && qm.subcode == 2) {
					// entries are only walked, nothing is done with them
					for (Enumeration e = items.elements(); e
							.hasMoreElements();) {
						e.nextElement();
					}
				}
				return;
			}
			break;
		}
		case 10003:
			switch (code) {
			case 4: {
				DialogItem item = (DialogItem) value;
				DialogItem copy = new DialogItem(item);
				// The copy's timestamp becomes an age rather than a point in time: now 10000 and
				// item 4000 give 6000. The original item is left unchanged.
				copy.timestamp = App.getInstance().getPlatform().currentTimeMillis() - item.timestamp;
				RecentChatsBase.addRecentChat(copy, copy.fromName, copy.text);
				for (Enumeration e = items.elements(); e
						.hasMoreElements();) {
					e.nextElement();
				}
				break;
			}
			}
			break;
		}
	}

	public final void clearCache() {
	}

	public final void refreshAll() {
	}

}
