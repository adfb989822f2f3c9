/*
 * Builds its list from the contact book's identities or friends whenever the model is started or
 * given a new filter name, and then keeps the list current through the listener callbacks. Each
 * contact passes through matchesFilter, which tests bits of filterFlags, and then through
 * insertContact, which places it according to sortType by a binary search over lower-cased names
 * cached in sortKeys. Nothing is listed until start registers the listener. Until stop unregisters
 * it, the add, remove and update callbacks change the list and dispatch event 5/6. get wraps
 * contacts in ContactItem objects lazily for display.
 */
package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.messaging.ContactId;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Holds the contacts that pass the flag filter, kept in the order chosen by sortType, with one
 * cached item wrapper per contact. As a listener it updates the list when contacts are added,
 * removed or updated.
 */
public final class FilteredContactModel implements ComponentList, ContactListener {

	/**
	 * Affects both filtering and the kind that the contact book resolves. Because setStrictMode
	 * does not refresh, a change only applies at the next refresh or callback.
	 */
	private boolean strictMode;
	/**
	 * Lets start and stop add and remove the listener exactly once each, however often they are
	 * called.
	 */
	private boolean registered;
	private boolean checkBoxes;
	private boolean flagged;
	/**
	 * 0 appends in arrival order, 1 sorts by name, and 2 or 3 sort by rank and then by name. Any
	 * other value throws when the first contact is inserted.
	 */
	private int sortType;
	private String filterName;
	private int filterFlags;
	/**
	 * Read only when bit 0x1 or 0x1000 of filterFlags is set.
	 */
	private int[] communityIds;
	private Vector contacts;
	/**
	 * Lower-cased display names, keyed by alias followed by group type, so that a binary search
	 * does not recompute them.
	 */
	private Hashtable sortKeys;
	private Hashtable wrappers;
	private final boolean useIdentities;
	private final boolean withIcons;

	private ContactBook contactBook;

	/**
	 * The contact book is asked for contacts matching filterName straight away, but the list stays
	 * empty until start calls refresh.
	 */
	public FilteredContactModel(boolean useIdentities, int filterFlags, int[] communityIds, int sortType, String filterName) {
		KeyMapper.require(filterName != null, "FilteredContactModel: pFilterDisplayName must not be null");

		this.useIdentities = useIdentities;
		this.filterFlags = filterFlags;
		this.communityIds = communityIds;
		this.sortType = sortType;
		this.filterName = filterName;
		this.withIcons = true;

		this.contacts = new Vector();
		this.sortKeys = new Hashtable();
		this.wrappers = new Hashtable();

		this.contactBook = App.getInstance().getContactBook();
		this.contactBook.requestContacts(filterName);
	}

	public FilteredContactModel(int filterFlags, int[] communityIds, int sortType) {
		this(false, filterFlags, communityIds, sortType, "");
	}

	/**
	 * None of the three setters rebuilds the list. The new value takes effect at the next refresh
	 * and in later callbacks.
	 */
	public void setFilterFlags(int filterFlags) {
		this.filterFlags = filterFlags;
	}

	public void setCommunityIds(int[] communityIds) {
		this.communityIds = communityIds;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * All three collections are cleared together so that no cached sort key or wrapper outlives
	 * its contact. useIdentities picks the contact source.
	 */
	private void refresh() {
		this.contacts.removeAllElements();
		this.sortKeys.clear();
		this.wrappers.clear();

		ContactBook book = App.getInstance().getContactBook();
		Enumeration contactList = (this.useIdentities) ? book.listIdentities() : book.listFriends();

		while (contactList.hasMoreElements()) {
			Contact contact = (Contact) contactList.nextElement();
			if (this.matchesFilter(contact)) {
				this.insertContact(contact);
			}
		}
	}

	/**
	 * Repeated calls do nothing while registered. The list is rebuilt after the filter is handed
	 * to the contact book.
	 */
	public void start() {
		if (!this.registered) {
			ContactBook book = App.getInstance().getContactBook();
			book.addListener(this, this.useIdentities);
			this.refresh();
			this.registered = true;
		}
	}

	public void stop() {
		if (this.registered) {
			ContactBook book = App.getInstance().getContactBook();
			book.removeListener(this, this.useIdentities);
			this.registered = false;
		}
	}

	/**
	 * Rebuilds the list at once, even while the model is not started.
	 */
	public void setFilterName(String filterName) {
		this.filterName = filterName;

		ContactBook book = App.getInstance().getContactBook();
		book.requestContacts(this.filterName);

		this.refresh();
	}

	/**
	 * Wrappers are created lazily and cached. The checkBoxes, flagged and strictMode values are
	 * copied in at creation, so changing them later leaves existing items as they are.
	 */
	public Component get(int index) {
		// An index out of range makes Vector throw before any wrapper is created.
		Contact contact = (Contact) this.contacts.elementAt(index);

		ContactItem item = (ContactItem) this.wrappers.get(contact);
		if (item == null) {
			item = new ContactItem(contact, this.withIcons);
			item.setEnabled(this.checkBoxes);
			item.highlighted = this.flagged;
			if (this.strictMode) {
				// Uses the same strict-mode condition under which matchesFilter hides registered
				// contacts outside community 8.
				if (0 == (this.filterFlags & 0x1001)) {
					item.alternateName = true;
				}
			}
			this.wrappers.put(contact, item);
		}
		return item;
	}

	public Object getAt(int index) {
		return this.contacts.elementAt(index);
	}

	public int size() {
		return this.contacts.size();
	}

	/**
	 * A ContactId is resolved through the contact book, with identities found by server only and
	 * friends by user and server. A result of -1 means nothing in the list matches.
	 */
	public int indexOf(Object obj) {
		if (obj instanceof ContactItem) {
			obj = ((ContactItem) obj).contact;
		} else if (obj instanceof ContactId) {
			ContactBook contacts = App.getInstance().getContactBook();
			ContactId isId = (ContactId) obj;

			obj = (this.useIdentities) ? contacts.findIdentity(isId.server) : contacts.findContactByNumber(isId.user, isId.server);
		}
		return this.contacts.indexOf(obj);
	}

	public Component last() {
		// Rejects an empty list here, because get(-1) would fail with a less clear error.
		if (this.contacts.size() == 0) throw new NoSuchElementException("Vector is empty");
		return this.get(this.contacts.size() - 1);
	}

	public void contactAdded(Contact contact) {
		if (this.matchesFilter(contact)) {
			this.insertContact(contact);
			App.getInstance().getConnection().dispatch(5, 6, null);
		}
	}

	/**
	 * A contact that no longer passes the filter is left in place. Its sort key is removed under
	 * the same alias-plus-group-type string that insertion used.
	 */
	public void contactRemoved(Contact contact) {
		if (this.matchesFilter(contact)) {
			this.contacts.removeElement(contact);
			this.sortKeys.remove(contact.getAlias() + contact.getGroupType());
			this.wrappers.remove(contact);

			App.getInstance().getConnection().dispatch(5, 6, null);
		}
	}

	/**
	 * The existing entry is found with isSameAs, because the updated object need not be the one
	 * stored. Removing it and then inserting again lets the position follow the new name or rank.
	 * The event is dispatched even when nothing changed.
	 */
	public void contactUpdated(Contact contact) {
		Contact found = null;
		for (int i = 0; i < this.contacts.size(); ++i) {
			Contact current = (Contact) this.contacts.elementAt(i);
			if (contact.isSameAs(current)) {
				found = current;
				break;
			}
		}

		boolean isOk = this.matchesFilter(contact);
		if (found == null) {
			if (isOk) {
				this.insertContact(contact);
			}
		} else {
			this.contacts.removeElement(found);
			this.sortKeys.remove(found.getAlias() + found.getGroupType());
			this.wrappers.remove(found);
			if (isOk) {
				this.insertContact(contact);
			}
		}

		App.getInstance().getConnection().dispatch(5, 6, null);
	}

	/**
	 * Every flag that is set must pass, and the first check that fails returns false. A contact
	 * whose community id has no community descriptor is always rejected.
	 */
	private boolean matchesFilter(Contact contact) {
		if (!contact.isValid()) return false;
		// Bit 0x1 keeps only contacts whose community id appears in communityIds.
		if ((this.filterFlags & 0x1) != 0) {
			if (!this.inCommunities(contact)) return false;
		}

		CommunityDescriptor community = ((CommunityManager) App.getInstance().lookup("communities")).findById(contact.getCommunityId());
		if (community == null) return false;

		// In strict mode, with neither 0x1 nor 0x1000 set, registered contacts are hidden unless
		// their community id is 8.
		if (this.strictMode && (0 == (this.filterFlags & 0x1001))) {
			if (contact.isRegistered() && contact.getCommunityId() != 8) {
				return false;
			}
		}
		// Bit 0x1000 is the reverse of 0x1: it drops contacts whose community id is in
		// communityIds.
		if ((this.filterFlags & 0x1000) != 0) {
			if (this.inCommunities(contact)) return false;
		}
		// Bit 0x2 keeps contacts whose community has feature 4, or has feature 6 when the contact
		// is also registered.
		if ((this.filterFlags & 0x2) != 0) {
			if (!community.hasFeature(4)) {
				if (!community.hasFeature(6) || !contact.isRegistered()) {
					return false;
				}
			}
		}
		// Bit 0x2000 applies the same test as 0x2 but also accepts any contact whose community id
		// is 4.
		if ((this.filterFlags & 0x2000) != 0) {
			if (!community.hasFeature(4)) {
				if (!community.hasFeature(6) || !contact.isRegistered()) {
					if (community.getId() != 4) {
						return false;
					}
				}
			}
		}
		// Bit 0x8000 keeps favourites only. Bit 0x4000 keeps contacts that are registered or
		// favourites.
		if ((this.filterFlags & 0x8000) != 0) {
			if (!App.getInstance().getContactBook().isFavorite(contact)) {
				return false;
			}
		}
		if ((this.filterFlags & 0x4000) != 0) {
			ContactBook book = App.getInstance().getContactBook();
			if (!contact.isRegistered() && !book.isFavorite(contact)) {
				return false;
			}
		}
		// The mask 0xf8 covers 0x8, 0x10, 0x20, 0x40 and 0x80. Bit 0x400 is checked only when one
		// of those bits is also set. Any kind outside 1 to 6 is rejected.
		if ((this.filterFlags & 0xf8) != 0) {
			boolean keep = false;
			// For example, with filterFlags 0x30 a contact of kind 2 passes because 0x20 is set,
			// while one of kind 4 fails because 0x8 is not set.
			int kind = this.contactBook.resolveKind(contact, this.strictMode);
			switch (kind) {
				case 1:
					keep = (this.filterFlags & 0x10) != 0;
					break;
				case 2:
					keep = (this.filterFlags & 0x20) != 0;
					break;
				case 3:
					keep = (this.filterFlags & 0x40) != 0;
					break;
				case 4:
					keep = (this.filterFlags & 0x8) != 0;
					break;
				case 5:
					keep = (this.filterFlags & 0x80) != 0;
					break;
				case 6:
					keep = (this.filterFlags & 0x400) != 0;
					break;
				default:
			}
			if (!keep) return false;
		}
		// Bits 0x100 and 0x200 ask for registered and unregistered contacts respectively, so
		// setting both rejects every contact.
		if ((this.filterFlags & 0x100) != 0) {
			if (!contact.isRegistered()) return false;
		}
		if ((this.filterFlags & 0x200) != 0) {
			if (contact.isRegistered()) return false;
		}
		if ((this.filterFlags & 0x4) != 0) {
			if (contact.getCommunityId() != 8) return false;
		}
		// Bit 0x800 is a case-insensitive prefix match on the display name. An empty or null
		// filterName lets every contact through this check.
		if ((this.filterFlags & 0x800) != 0) {
			if (this.filterName != null && this.filterName.length() > 0) {
				if (this.strictMode && (0 == (this.filterFlags & 0x1001))) {
					if (contact.isRegistered() && contact.getCommunityId() == 8) {
						// a merged contact also matches when any of its linked contacts' names match
						boolean match = TextUtils.startsWithIgnoreCase(contact.getDisplayName(), this.filterName);
						String[] keys = contact.getDataKeys();
						// Each data key is passed as the server and its value as the user number,
						// and the loop stops at the first linked name that matches.
						for (int i = 0; !match && i < contact.dataSize(); match |= TextUtils.startsWithIgnoreCase(this.contactBook.findContactByNumber(
							contact.getData(keys[i]), keys[i]).getDisplayName(),  this.filterName), ++i);
						if (!match) return false;
					} else if (!TextUtils.startsWithIgnoreCase(contact.getDisplayName(), this.filterName)) {
						return false;
					}
				} else if (!TextUtils.startsWithIgnoreCase(contact.getDisplayName(), this.filterName)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns false whenever neither 0x1 nor 0x1000 is set, whatever communityIds holds. Otherwise
	 * it scans the array in order.
	 */
	private boolean inCommunities(Contact contact) {
		if ((this.filterFlags & 0x1001) != 0) {
			for (int i = 0; i < this.communityIds.length; ++i) {
				if (contact.getCommunityId() == this.communityIds[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private void insertContact(Contact contact) {
		switch (this.sortType) {
			case 0: {
				this.contacts.addElement(contact);
				break;
			}
			case 1: {
				// A null display name sorts as the empty string, which places it first.
				String key = ((contact.getDisplayName() != null) ? contact.getDisplayName() : "").toLowerCase();

				// binary search for the insertion point by lower-cased name
				int cursor = 0;
				// For example, inserting "cat" into ann, bob, dan: mid 1 gives "bob", which is
				// less, so cursor becomes 2 and mid 2. "dan" is greater, so count becomes 2,
				// cursor reaches count, and the contact is inserted at index 2.
				int count = this.contacts.size();
				int midLocation = count / 2;
				if (this.contacts.size() > 0) {
					while (true) {
						Contact sorted = (Contact) this.contacts.elementAt(midLocation);
						String midKey = sorted.getAlias() + sorted.getGroupType();
						String second = (String) this.sortKeys.get(midKey);
						if (second == null) {
							second = sorted.getDisplayName().toLowerCase();
							this.sortKeys.put(midKey, second);
						}
						if (key.compareTo(second) > 0) {
							cursor = midLocation + 1;
						} else {
							// An equal name stops the search at mid, which places the new contact
							// just before the existing one.
							if (key.compareTo(second) >= 0) break;
							count = midLocation;
						}
						midLocation = (cursor + count) / 2;
						if (cursor >= count) break;
					}
				}

				// The new contact's key is cached so that later searches can compare against it
				// without lower-casing again.
				this.sortKeys.put(contact.getAlias() + contact.getGroupType(), key);

				this.contacts.insertElementAt(contact, midLocation);
				break;
			}
			case 2:
			case 3: {
				this.insertSorted(contact);
				break;
			}
			default:
				throw new IllegalStateException("Unknown Sort Type: " + this.sortType);
		}
	}

	/**
	 * Same binary search as sortType 1, but sortRank is compared first and names are compared only
	 * when the ranks are equal. For example, a rank 1 contact compared with a rank 3 contact gives
	 * diff -1, so the search moves left.
	 */
	private void insertSorted(Contact contact) {
		String key = ((contact.getDisplayName() != null) ? contact.getDisplayName() : "").toLowerCase();
		int kind = this.sortRank(contact);

		int cursor = 0;
		int count = this.contacts.size();
		int midLocation = count / 2;
		if (this.contacts.size() > 0) {
			while (true) {
				Contact sorted = (Contact) this.contacts.elementAt(midLocation);
				String midKey = key;
				int sortedKind = this.sortRank(sorted);
				int diff = 0;
				if (kind < sortedKind) {
					diff = -1;
				} else if (kind > sortedKind) {
					diff = 1;
				} else {
					String name = sorted.getAlias() + sorted.getGroupType();
					String second = (String) this.sortKeys.get(name);
					if (second == null) {
						second = sorted.getDisplayName().toLowerCase();
						this.sortKeys.put(name, second);
					}
					diff = midKey.compareTo(second);
				}
				if (diff > 0) {
					cursor = midLocation + 1;
				} else {
					if (diff >= 0) break;
					count = midLocation;
				}
				midLocation = (cursor + count) / 2;
				if (cursor >= count) break;
			}
		}

		this.sortKeys.put(contact.getAlias() + contact.getGroupType(), key);
		this.contacts.insertElementAt(contact, midLocation);
	}

	/**
	 * With sortType 3, contacts of community 8 rank 0, ahead of kinds 1 to 6. Any other kind ranks
	 * -1 and sorts before everything.
	 */
	private int sortRank(Contact contact) {
		if (this.sortType == 3 && contact.getCommunityId() == 8) {
			return 0;
		}

		switch (contact.getKind()) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
		}
		return -1;
	}

	/**
	 * Does nothing: contacts enter the list only through refresh and the listener callbacks.
	 * insert behaves the same way.
	 */
	public void add(Object obj) {
	}

	public void setFlagged(boolean z) {
		this.flagged = z;
	}

	public void showCheckBoxes() {
		this.checkBoxes = true;
	}

	public void insert(int location, Object obj) {
	}

	/**
	 * Acts on the contact vector alone. sortKeys and wrappers keep their entries until the next
	 * refresh. clear and set behave the same way.
	 */
	public boolean remove(Object obj) {
		return this.contacts.removeElement(obj);
	}

	public void clear() {
		this.contacts.removeAllElements();
	}

	public void set(int location, Object obj) {
		this.contacts.setElementAt(obj, location);
	}

	public void setStrictMode(boolean strict) {
		this.strictMode = strict;
	}
}
