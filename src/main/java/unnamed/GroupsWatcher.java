package unnamed;

import com.valrivel.shared.DialogItem;

/**
 * Registers the GroupsController for the failures of queued requests (event 7, code 0), so a
 * group message that could not be sent is reported. It is also the "Groups" tab of the forward
 * picker: one row for each of the user's groups.
 */
public final class GroupsWatcher extends ItemProvider {
	private final GroupsController controller;

	public GroupsWatcher(GroupsController controller) {
		this.controller = controller;
		App.getInstance().getConnection().register(controller, 7, 0);
	}

	public final String getName() {
		return "Groups";
	}

	public final ComponentList buildItem(DialogItem item) {
		ItemList rows = new ItemList();
		for (int i = 0; i < controller.groups.size(); i++) rows.add(new ContactListItem((ForwardItem) controller.groups.elementAt(i)));
		return rows;
	}
}
