/*
 * Routes group events from the connection. Type 10 commands create, update, leave and delete
 * groups. Types 10006 and 10017 go to handleEvent and handleBatch, and a type 7 failure of a
 * queued 10006 message shows a text notice. groupModel is the shared list that GroupsScreen shows
 * through getView. The inherited cache maps each Group to a GroupDialog whose member list is
 * rebuilt on every update. handleUpdate turns a removal into a river notice and dispatches type 10
 * code 2 back to this controller, whose leave branch drops the group and appends the notice.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.ContactId;
import com.valrivel.messaging.Group;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.util.Enumeration;
import java.util.Vector;

public final class GroupsController extends RecentChats {

	private ScreenHost screen;

	public final GroupList groupModel;

	public GroupsController(ScreenHost screen2) {
		// The watcher is given this controller; no reference to it is kept here.
		new GroupsWatcher(this);
		screen = screen2;
		groupModel = new GroupList();
		groupModel.showAccess = true;
		EventBus conn = App.getInstance().getConnection();
		conn.register(this, 10);
		conn.register(this, 10006);
		conn.register(this, 10017);
	}

	public final void reset() {
		groupModel.clear();
	}

	public final void handleCommand(int type, int cmd, Object value) {
		switch (type) {
		case 7:
			if (cmd == 0) {
				// Only a queued message with code 10006 produces the text; other queued failures
				// are ignored.
				if (((QueuedMessage) value).code == 10006) {
					UiEvents.showText("Sorry, Zentalk was unable to make a data connection to send your messages.");
				}
			}
			break;
		case 10006:
			handleEvent(cmd, value);
		break;
		case 10017:
			handleBatch(cmd, value);
			break;
			
		case 10:
		switch (cmd) {
			case 10:
				App.getInstance().getUploadController().postEvent(10006, 15, value, 0, 10000L);
				break;
			case 7: {
				String groupName = (String) value;
				// A name made only of spaces counts as empty and is rejected.
				if (groupName.trim().length() == 0) {
					UiEvents.showText("You should provide a group name. Please try again.");
				} else {
					if (!hasOwnedGroup(groupName)) {	
						// Here the new group only goes to the member editor; groupModel gets
						// groups in the cmd 0 branch.
						Group group = new Group(groupName);
						UiEvents.postScreen("MainGadget", new Object[] { "GroupEditMembersScreen", group});						
					} else {
						UiEvents.showText("That group already exists. (Group names are case insensitive.)");						
					}
				}
				break;
			}
			case 0: {
				// cmd 0 delivers a created or updated group. It is added to groupModel, and its
				// dialog is reused from the cache or created.
				Group group = (Group) value;
				groupModel.add(group);
				Contact owner = findContactForGroup(group);
				GroupDialog dialog = (GroupDialog) cache.get(group );
				if (dialog == null) {
					dialog = (GroupDialog) createDialog(group, owner);
				}
				// The member list is rebuilt in place: the owner first, then each member. An own
				// group with members bob and carol becomes [me, bob, carol]. For another user's
				// group the owner is looked up by ownerId on "xumii" and left out if not found.
				ContactList dialogItems =  dialog.memberList;
				if (dialogItems == null) {
					dialogItems = new ContactList();
				} else {
					dialogItems.clear();
				}
				if (group.isOwnGroup()) {
					dialogItems.add(owner);
				} else {
					Contact ownerContact = App.getInstance().getContactBook().findContactByNumber(group.ownerId, "xumii");
					if (ownerContact !=  null) {
						dialogItems.add(ownerContact);
					}
				}
				ContactBook contacts = App.getInstance().getContactBook();
				Enumeration members = group.members.elements();
				while (members.hasMoreElements()) {
					ContactId mc = (ContactId) members.nextElement();					
					// A member matching the local alias on "xumii" reuses the owner contact
					// instead of a contact book lookup.
					if ((mc.user.equals(owner.getAlias()))&&(mc.server.equals("xumii"))) { 
						dialogItems.add(owner);
					} else {
						Contact fc = contacts.findContactByNumber(mc.user, mc.server);
						dialogItems.add(fc);
					}
				}
				dialog.memberList = dialogItems;

				// Without a screen host the member list is still updated, but no menu is closed
				// and no navigation happens.
				if (screen != null) {
					if (screen.currentScreen() instanceof GroupsScreen) {
						UiEvents.closeMenu();
					}
					Component.goBack();
				}
				break;
			}
			case 1: {
				Object[] values = (Object[]) value; 
				// values[0] is the group to edit; any further elements are not read.
				Group group = (Group) values[0];
				UiEvents.postScreen("MainGadget", new Object[] { "GroupEditMembersScreen", group});	
				break;
			}
			// values holds {group, message}. The dialog's first item is taken as the notice's
			// creator. The notice reads ownerName, a space, then message: "ann" and "left" give "ann
			// left". The dialog leaves the cache, but the notice still goes into msgs, which
			// was fetched beforehand.
			case 2: {
				Object[] values = (Object[]) value; 
				Group group = (Group) values[0];
				String message = (String) values[1];
				if (group != null) {
					groupModel.remove(group);
					// msgs is taken before the dialog leaves the cache, so the notice below can
					// still be appended to it.
					Vector msgs = getMessages(group);
					GroupDialog dialog = (GroupDialog) cache.remove(group);
					if (dialog != null) {
						// The first member list entry is the owner, as both member list builders
						// put it first.
						Contact creator = ((ContactItem) dialog.memberList.get(0)).contact;
						DialogMessage ndm = new DialogMessage("", System.currentTimeMillis(), null, creator, group);
						ndm.notice =	new StringBuffer().append(group.ownerName).append(" ").append(message).toString();
						msgs.addElement(ndm); 
					}
					if (isShowingContact(group)) {
						((GroupChatScreen) screen.currentScreen()).disableMenus();
					}
					group.isPublic = true;
					Component.goBack();
				}
				break;
			}
			case 6: {
				// value holds {text, item}. The item is passed first and the text second, with
				// null as the third argument.
				notifyChanged((ForwardItem) (((Object[])value)[1]), (String) ((Object[])value)[0], null); 
				break;
			}
			case 3: {
				// cmd 3 deletes by name. The group is dropped from the model and the cache before
				// the delete is posted as event 10006 code 6 with that name.
				String name = (String) value; 
				Group group = findGroup(name);
				if (group != null) {
					groupModel.remove(group);
					cache.remove(group);
					group.isPublic = true;
					UiEvents.closeMenu();
					App.getInstance().getUploadController().postEvent(10006, 6, name, 1, 60000L);
				}
				break;
			}
		}
		break;
		}
	}

	protected final GroupDialogBase newDialog(Group group, Contact me) {
		// Creates a dialog with an empty message list. createView relies on this, so a new dialog
		// always triggers the history request below.
		return new GroupDialog(me, group, new Vector());
	}

	public final void onMessageAdded(Contact me, Contact from, Group group, DialogMessage dm) {
		// Messages sent under the local alias raise no notice, but dismissDialog runs for every
		// message.
		if (!from.getAlias().equals(me.getAlias())) {
			// A group named "Friends" gives the sender name "Friends Group".
			String senderName =  new StringBuffer().append(group.name).append(" Group").toString();
			// The river event and dispatch 24 happen only when the chat for this message's peer is
			// not on screen. The descriptor is the community looked up by id 8.
			if (!isShowingContact(dm.peer)) {
				CommunityDescriptor descriptor = ((CommunityManager) App.getInstance().lookup("communities")).findById(8);
				RiverEvent ev = new RiverEvent(senderName, dm.text, null, 2,
						dm.time, Integer.MIN_VALUE, Integer.MIN_VALUE, dm, descriptor.getId());
				screen.addItem(ev);	
			} 
			if (!isShowingContact(dm.peer)) {
				App.getInstance().getConnection().dispatch(24, 0, null);
			}
		}
		UiEvents.dismissDialog();
	}

	public final BaseScreen createMembersScreen(BaseScreen screen2, Group group) {
		// Falls back to the screen that was passed in when the group has no cached dialog.
		GroupDialog dialog = (GroupDialog) cache.get(group);
		if (dialog != null) {
			screen2 = new GroupMemberListScreen(group, dialog.memberList);
		}
		return screen2;
	}
	
	public final BaseScreen getView() {
		// The screen model is built once, around the shared groupModel, so later group changes
		// show without a rebuild.
		if (screen.getModel() == null) {
			screen.setModel(new GroupsScreen(groupModel));
		}
		return screen.getModel();
	}

	public final BaseScreen createView(Group group, DialogMessage contactEvent) {

		MessageStore dialog = (MessageStore) cache.get(group);
			
		// Without permission no dialog is created. An already cached dialog is still used, and
		// with none cached the method returns null.
		if (group.hasPermission) {
			if (dialog == null) {
				dialog = newDialog(group, getDefaultContact());
					// Unlike the cmd 0 branch, members here are always looked up in the contact
					// book, even one matching the local alias.
					ContactList dialogItems = new ContactList();
					if (group.isOwnGroup()) {
						dialogItems.add(findContactForGroup(group));
					} else {
						Contact ownerContact = App.getInstance().getContactBook().findContactByNumber(group.ownerId, "xumii");
						if (ownerContact !=  null) {
							dialogItems.add(ownerContact);
						}
					}
	
					for (int i = 0; i < group.members.size(); i++) {
						ContactId id = (ContactId) group.members.elementAt(i);
						dialogItems.add(App.getInstance().getContactBook().findContactByNumber(id.user, id.server));
					}
					((GroupDialog) dialog).memberList = dialogItems;
					cache.put(group, dialog);
			}
			// groupsByName is keyed by group.id, and the first group stored under an id is kept.
			if (findContactForGroup(group) == null) {
				Group old = (Group) groupsByName.get(group.id);
				if (old == null) {
					groupsByName.put(group.id, group);
				}
			}
			// An empty dialog posts a history request with the parameters "groups", the group id,
			// 0 and 40.
			if (dialog.messages.size() == 0) {
				Object[] param = {"groups", group.id, new Long(0), new Integer(40)};
				App.getInstance().getUploadController().postEvent(10017, 1, param, 1, 60000L);
			}
		}
		if (dialog == null) {
			return null;
		}
		
		return new GroupChatScreen(group, contactEvent, this, dialog);
	}

	protected final void handleUpdate(Object value) {
		Object[] values = (Object[]) value;

		// values holds {group name, member being removed}. An unknown name ends the update with no
		// notice.
		String group = (String) values[0];
		String memberToBeRemoved = (String) values[1];
		Group found = this.findGroup(group);
		if (found ==  null) {
			return;
		}
		if (found.hasPermission) {
			groups.removeElement(found);
		} else {
			groups.removeElement(found);
		}
		long timestamp = App.getInstance().getPlatform().currentTimeMillis();
		String owner = found.ownerName;
		// Owner "ann" and group "Hiking" give "You have been removed from ann's Hiking group".
		String notice = 
			new StringBuffer().append("You have been removed from ").append(owner).append("'s ").append(found.name).append(" group").toString();
		CommunityDescriptor descriptor = ((CommunityManager) App.getInstance().lookup("communities")).findById(8);
		RiverEvent ev = new RiverEvent(owner, notice, null, 16, timestamp, Integer.MIN_VALUE, Integer.MIN_VALUE, null, descriptor.getId());
		App.getInstance().getConnection().dispatch(9, 0, ev);
		// The removed member's name arrives in the cmd 2 branch as its message, so that notice
		// reads ownerName, a space, then this member name.
		App.getInstance().getConnection().dispatch(10, 2, new Object[] {found, memberToBeRemoved});
	}

	public final void onGroupChanged(Group found, int i,
			Group oldVersion, String ownerCaption) {
		// A notice is made only when i is 1, there is no old version, and an owner caption is
		// given. Caption "ann" and group "Hiking" give "You joined ann's Hiking group".
		if (i == 1) {
			if (oldVersion == null) {
				if (ownerCaption !=  null) {
					String notice = 
						new StringBuffer().append("You joined ").append(ownerCaption).append("'s ").append(found.name).append(" group").toString();
					long timestamp = App.getInstance().getPlatform().currentTimeMillis();
					CommunityDescriptor descriptor = ((CommunityManager) App.getInstance().lookup("communities")).findById(8);
					RiverEvent ev = new RiverEvent(ownerCaption, notice, null, 4, timestamp, Integer.MIN_VALUE, Integer.MIN_VALUE, new GroupItem(found, GroupItem.buildMenus(found)), descriptor.getId());
					App.getInstance().getConnection().dispatch(9, 0, ev);
				}
			}
		}
	}

	private boolean isShowingContact(ForwardItem contact) {
		// True only when the current screen is a message screen whose owner equals the given item.
		if (screen.currentScreen() instanceof DialogMessageScreen) {
			if (((DialogMessageScreen) screen.currentScreen()).owner.equals(contact )) {
				return true;
			}
		}
		return false;
	}
	
}
