package unnamed;

import com.valrivel.shared.DialogItem;

/**
 * The "Walls" tab of the forward picker: one row for each wall the WallModule's cache holds. Created by
 * WallModule at start-up, it registers itself with ItemProvider.
 */
public final class WallsCategory extends ItemProvider {
	public final String getName() {
		return "Walls";
	}

	public final ComponentList buildItem(DialogItem item) {
		ForwardItem[] walls = MainApp.getWallModule().getWallItems();
		ItemList rows = new ItemList(walls.length);
		for (int i = 0; i < walls.length; i++) rows.add(new ContactListItem(walls[i]));
		return rows;
	}
}
