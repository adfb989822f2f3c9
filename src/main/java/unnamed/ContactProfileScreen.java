/*
 * Profile screen for one contact, made of a contact card, an optional list of the contacts
 * referenced by its data, and an Options menu. The option entries are fixed at construction,
 * either as chat, photos and wall entries or as an array passed in. onLoad builds the children and
 * the menu bar. On every command 4, handleCommand rebuilds the Options submenu, putting a Set
 * Status entry first when it applies, and then passes the key on.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.communities.CommunityDescriptor;

public final class ContactProfileScreen extends BaseScreen {
	private final Contact contact;
	private final MenuDescriptor[] optionMenus;
	
	/**
	 * The flag argument is not used; this behaves like the single-argument constructor.
	 */
	public ContactProfileScreen(Contact contact, byte flag) {
		this(contact);
	}
	
	public ContactProfileScreen(Contact contact) {
		// The title is empty when the contact has no group type; otherwise it is getDisplayName().
		super("ContactProfileScreen", contact.getGroupType() == null ? "" : contact.getDisplayName());
		
		// The final contact field is assigned inside the first element, before the photos and wall
		// factories run.
		MenuDescriptor[] menuDescs = new MenuDescriptor[] {
			MenuHelper.identityChatMenu(this.contact = contact),
			ContactProfileScreen.photosMenu(contact),
			ContactProfileScreen.wallMenu(contact)
		};
		
		// identityChatMenu, photosMenu and wallMenu return null when they do not apply. Nulls are
		// dropped and order is kept: if only photos is null, the result is {chat, wall}.
		int count = 0;
		for (int i = 0; i < menuDescs.length; i++) {
			if (menuDescs[i] != null) {
				count++;
			}
		}
		int j = 0;
		this.optionMenus = new MenuDescriptor[count];
		for (int i = 0; i < menuDescs.length; i++) {
			if (menuDescs[i] != null) {
				this.optionMenus[j] = menuDescs[i];
				j++;
			}
		}
		
		this.setVisible(true);
	}
	
	/**
	 * The passed array is kept as is, so nulls inside it are not filtered out the way the other
	 * constructor filters them.
	 */
	public ContactProfileScreen(Contact contact, MenuDescriptor[] menuDescs) {
		super("ContactProfileScreen", contact.getGroupType() == null ? "" : contact.getDisplayName());
		
		this.contact = contact;
		this.optionMenus = menuDescs;
		
		this.setVisible(true);
	}
	
	/**
	 * Non-identity contacts get a photos entry only with permission 0 from CommunityManager.
	 * Identity contacts also get one when their community id is 8. A null contact gives null.
	 */
	public static MenuDescriptor photosMenu(Contact contact) {
		MenuDescriptor menu = null;
		
		if (contact != null) {
			App app = App.getInstance();
			app.lookup("communities");
			
			int state = contact.getCommunityId();
			
			if (contact instanceof IdentityContact) {
				if (CommunityManager.hasPermission(contact, 0) || 8 == state) {
					menu = MenuHelper.photoMenu(new Contact[] { contact }, "Photos");
				}
			} else {
				if (CommunityManager.hasPermission(contact, 0)) {
					menu = MenuHelper.photoMenu(new Contact[] { contact }, "Photos");
				}
			}
		}
		
		return menu;
	}
	
	/**
	 * Only community id 8 has a wall. The entry opens WallScreen in WallModule for the contact's
	 * alias; any other community gives null.
	 */
	public static MenuDescriptor wallMenu(Contact contact) {
		MenuDescriptor menu = null;
		
		if (contact != null) {
			if (8 == contact.getCommunityId()) {
				String alias = contact.getAlias();
				menu = new MenuDescriptor("Wall", 6, 6, new Object[] {
					"WallModule",
					new Object[] {
						"WallScreen", alias, null
					}
				});
			}
		}
		
		return menu;
	}
	
	public final void onLoad() {
		this.addHeader(true);
		
		// users info
		final boolean notIdentity = !(contact instanceof IdentityContact);
		// The card shows its extra data only for non-identity contacts with at least one data
		// item, which is the same test that guards the friend list below.
		final ContactCardPainter info = new ContactCardPainter(contact, (notIdentity && contact.dataSize() > 0));
		info.setPosition(new SizedLayout(-100, -65));
		this.addChild(info);
		
		// users friends
		if (notIdentity && contact.dataSize() > 0) {
			ScrollableChatList list = new ScrollableChatList((byte) 0);
			ContactBook contactBook = App.getInstance().getContactBook();
			String[] keys;
			
			// The list is filled only for community 8 with at least one data key. Each key's value is
			// looked up in the contact book as a number under that key.
			if (contact.getCommunityId() == 8
				&& contact instanceof IdentityContact == false
				&& (keys = contact.getDataKeys()) != null
				&& keys.length > 0) {
				// Each key yields one disabled, unhighlighted item that carries the found
				// contact's own context menu.
				int count = keys.length;
				ItemList items = new ItemList(count);
				
				for (int i = 0; i < count; i++) {
					String key = keys[i];
					String number = contact.getData(key);
					Contact refreshed = contactBook.findContactByNumber(number, key);
					
					final ContactItem item = new ContactItem(refreshed, true);
					item.highlighted = false;
					item.disabled = true;
					items.add(item);
					
					item.setMenuDescriptors(MenuHelper.contactMenuItems(refreshed));
				}
				
				list.setModel(items);
			}
			
			// add component
			// An empty list is never added, so the card keeps the space.
			if (!list.isEmpty()) {
				list.setPosition(new SizedLayout(-100, -35));
				this.addChild(list);
			}
		}

		// This Options submenu uses only the constructor's entries; handleCommand may later
		// replace it with a version that has Set Status first.
		MenuDescriptor opts = MenuHelper.createSubMenu("Options", this.optionMenus);
		MenuHelper.getInstance();
		this.setMenu(MenuHelper.backMenu(), opts);
		this.clearRepaint();
		this.setVisible(true);
	}

	public final void handleCommand(int cmd, int code, Object data) {
		switch (cmd) {
		case 4:

			MenuDescriptor menu = null;

			// Set Status is offered only for identity contacts whose community, looked up by group
			// type, has feature 3. It opens a text box prefilled with the contact's description
			// and carrying the contact as its data.
			if (this.contact != null) {
				CommunityManager mgr = (CommunityManager) App.getInstance().lookup("communities");
				CommunityDescriptor community = mgr.findByName(this.contact.getGroupType());
				
				if (community.hasFeature(3) && this.contact instanceof IdentityContact) {
					String name = "set_community_status_menu";
					String title = "Update Status Text";
					String text = this.contact.getDescription();
					NativeTextBoxScreen screen = new NativeTextBoxScreen(name, title, text);
					screen.data = this.contact;
					
					menu = new MenuDescriptor("Set Status", 6, 6, new Object[] {
						"MainGadget",
						new Object[] {
							"NewNativeTextBoxScreen",
							screen
						}
					});
				 }
			}

			MenuDescriptor menuDescriptor = null;
			
			if (menu == null) {
				menuDescriptor = MenuHelper.createSubMenu("Options", this.optionMenus);
			} else {
				// Example: with options {chat, wall}, the container becomes {Set Status, chat,
				// wall}.
				MenuDescriptor[] container = new MenuDescriptor[this.optionMenus.length + 1];
				container[0] = menu;
				System.arraycopy(this.optionMenus, 0, container, 1, this.optionMenus.length);
				menuDescriptor = MenuHelper.createSubMenu("Options", container);
			}

			this.menuBar.setDescriptor(menuDescriptor);

			// Codes 18 and 19 go to the menu bar that was just updated; any other code of command
			// 4 goes to the base class.
			switch (code) {
			case 18:
			case 19:
				this.menuBar.handleCommand(4, code, data);
				break;
			default:
				super.handleCommand(4, code, data);
				break;
			}

			break;
		case 5:
			super.handleCommand(cmd, code, data);
			break;
		default:
			super.handleCommand(cmd, code, data);
			break;
		}
	}

	/**
	 * Reports a focused child whenever the screen is visible.
	 */
	public final boolean hasFocusedChild() {
		return this.isVisible();
	}
}
