/*
 * A pop-up context menu built from either menu descriptors or screen commands. When exactly one
 * entry exists, onLoad fires it at once instead of showing a menu. Otherwise the entries are
 * listed between spacers with a Cancel soft key. setHeight then moves the list up so that it stays
 * above the soft-key bar.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.ScreenCommands;

public final class ContextMenuScreen extends MenuScreen {
   private int menuY;

   public ContextMenuScreen(MenuDescriptor[] descriptors, int menuY, int offset) {
      super("ContextMenu", descriptors, offset, false);
      this.menuY = menuY;
   }

   public ContextMenuScreen(ScreenCommands commands, int menuY, int offset) {
      super("ContextMenu", commands, offset, false);
      this.menuY = menuY;
   }

   public final void onLoad() {
      if(items != null) {
         if(this.descriptors != null && this.descriptors.length == 1) {
            UiEvents.requestRefresh();
            // A single descriptor is sent straight away as its event after a refresh is requested,
            // so no menu is shown.
            Component.sendEvent(this.descriptors[0].eventType, this.descriptors[0].eventCode, this.descriptors[0].eventData);
         } else if(menuItems != null && menuItems.length == 1) {
            UiEvents.requestRefresh();
            // A disabled single item sends no event, but its onSelected still runs.
            if(menuItems[0].isEnabled()) {
               Component.sendEvent(menuItems[0].eventType, menuItems[0].eventCode, menuItems[0].getEventData());
            }

            menuItems[0].onSelected();
         } else {
            this.content = new ScrollableChatList((byte)0);
            Spacer spacer = new Spacer(Resources.getColor(48), 1, false);
            // The same spacer is added again after the entries, so the list is framed at both
            // ends.
            this.content.addChild(spacer);

            for(int index = 0; index < items.length; ++index) {
               // Excluded entries are null items (see MenuScreen) and leave no gap.
               if(items[index] != null) {
                  this.content.addChild(items[index]);
               }
            }

            this.addChild(this.content);
            this.content.addChild(spacer);
            this.setMenu(new MenuDescriptor("Cancel", 5, 8, null), null);
            menuBar.getPosition().marginLeft = -100;
            // menuY is carried in the content's marginRight, which setHeight later recomputes when
            // the height is known.
            this.content.getPosition().marginRight = this.menuY;
            this.selectNextFocusable();
         }
      }

      this.setVisible(true);
   }

   protected final void setHeight(int height) {
      if(this.content != null) {
         int contentHeight = this.content.getPosition().getHeight(0);
         int barHeight = menuBar.getPosition().getPreferredHeight(0);
         // Shifts the menu up so it ends 4 pixels above the soft-key bar. For example, with height
         // 320, bar 40, content 100 and menuY 250: 350 > 276, so menuY becomes 176.
         if(this.menuY + contentHeight > height - barHeight - 4) {
            this.menuY = height - barHeight - contentHeight - 4;
         }

         this.content.getPosition().marginRight = this.menuY;
      }
   }
}
