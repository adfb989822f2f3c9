/*
 * Base for recent-chat command handlers, holding an item list and a cache that reset empties.
 * addRecentChat records a dialog item in two cache-store entries: the per-session 1-1chat object,
 * where items are listed under their target, and the shared recentchats list, kept newest first.
 */
package unnamed;

import com.valrivel.shared.DialogItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class RecentChatsBase implements CommandHandler {

	protected final Vector items;

	protected final Hashtable cache;

	public RecentChatsBase() {
		this.cache = new Hashtable(20);

		this.items = new Vector();

		App.getInstance();
	}

	/**
	 * Only the cache is cleared. The items vector keeps its contents.
	 */
	public void reset() {
		this.cache.clear();
	}

	public void dispatchEvent(ForwardItem item, int pEventType, int pEvent, Object pParam) {
		App.getInstance().getConnection().dispatchWithPriority(pEventType, pEvent, pParam, 10);
	}

	protected static void addRecentChat(DialogItem item, String sessionId, String target) {
		CacheStore cacheStore = App.getInstance().getCacheStore();

		// The session object and the recent list are each created and stored on first use, so
		// later calls append to the same objects.
		RapObject session = (RapObject) cacheStore.load("1-1chat", sessionId, true);
		if (session == null) {
			session = new RapObject(1, (byte) 0);
			cacheStore.store("1-1chat", sessionId, session, true);
		}
		Vector chats = (Vector) session.get(target);
		if (chats == null) {
			chats = new Vector();
			session.put(target, chats);
		}
		chats.addElement(item);

		Vector recentChats = (Vector) cacheStore.load("recentchats", "recent", true);
		if (recentChats == null) {
			recentChats = new Vector();
			cacheStore.store("recentchats", "recent", recentChats, true);
		}

		String fromId = item.fromId;
		String fromName = item.fromName;
		String contextId = item.contextId;

		// drop an older entry for the same conversation, in either direction
		for (Enumeration e = recentChats.elements(); e.hasMoreElements();) {
			DialogItem recent = (DialogItem) e.nextElement();
			if (!recent.fromId.equals(fromId)) continue;
			String recentName = recent.fromName;
			String recentContext = recent.contextId;
			// For example, a new item from id X with fromName A and context B replaces an older
			// item from X whose fromName and context are each either A or B. Only the first such
			// item is removed.
			if (!contextId.equals(recentName) && !fromName.equals(recentName)) continue;
			if (fromName.equals(recentContext) || contextId.equals(recentContext)) {
				recentChats.removeElement(recent);
				break;
			}
		}

		recentChats.insertElementAt(item, 0);
		// For example, 29 entries plus the new one make 30, and the oldest is dropped, which
		// brings the list back to 29.
		if (recentChats.size() >= 30) {
			recentChats.removeElementAt(recentChats.size() - 1);
		}
	}
}
