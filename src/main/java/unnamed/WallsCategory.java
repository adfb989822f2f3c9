package unnamed;

import com.valrivel.shared.DialogItem;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "Walls" tab of the forward picker: one row for each wall the wall cache holds. Created by
 * WallModule at start-up, it registers itself with ItemProvider.
 */
public final class WallsCategory extends ItemProvider {
	public final String getName() {
		return "Walls";
	}

	public final ComponentList buildItem(DialogItem item) {
		ItemList rows = new ItemList();
		for (Enumeration e = App.getInstance().getDialogs().keys("wallcache"); e.hasMoreElements();) {
			Vector walls = (Vector) e.nextElement();
			for (int i = 0; i < walls.size(); i++) rows.add(new ContactListItem((ForwardItem) walls.elementAt(i)));
		}
		return rows;
	}
}
