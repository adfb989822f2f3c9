/*
 * Item provider named "Friends" that builds a contact picker with check boxes for a dialog item.
 * An item without an attachment gets model flags 38912 limited to community id 4. An item with an
 * attachment gets 34816 and no community filter.
 */
package unnamed;

import com.valrivel.shared.DialogItem;

final class FriendsTab extends ItemProvider {
   private FriendsTab(byte marker) {
   }

   public final String getName() {
      return "Friends";
   }

   public final ComponentList buildItem(DialogItem item) {
      FilteredContactModel model;
      if (item.attachment == null) {
         (model = new FilteredContactModel(38912, null, 2)).setCommunityIds(new int[]{4});
      } else {
         model = new FilteredContactModel(34816, null, 2);
      }

      model.showCheckBoxes();
      return model;
   }

   FriendsTab() {
      this((byte)0);
   }
}
