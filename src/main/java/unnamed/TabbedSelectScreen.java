/*
 * Multi-select screen with tabs, where each tab is a ComponentList model shown in one scrolling
 * list. Codes 3 and 4 switch tabs, swapping the list model and adding or removing the "Find: "
 * label at position 2 depending on whether the tab is a FilteredContactModel. Typing codes feed
 * that label and filter the model. Toggling an item flags it and adds or removes its ForwardItem
 * in selectedItems, and OK pops the screen and sends the dialog item with that vector.
 */
package unnamed;

import com.valrivel.shared.DialogItem;

import java.util.Vector;

public final class TabbedSelectScreen extends IndexedScreen {
   /**
    * The scrolling list whose model is always the current tab.
    */
   private ScrollableChatList list;
   /**
    * Children of this screen. switchTab expects the find label at index 2, after the header and
    * the tab list that onLoad adds.
    */
   private ItemList tabs;
   private ComponentList[] screens;
   private String[] labels;
   private DialogItem item;
   /**
    * ForwardItems flagged across all tabs. result shares this vector, so OK sends its current
    * contents.
    */
   private Vector selectedItems;
   /**
    * Two-element array of the dialog item and selectedItems, built once.
    */
   private Object result;
   private String commandsName;

   /**
    * index must be valid for screens, or setModel's lookup throws ArrayIndexOutOfBoundsException.
    */
   public TabbedSelectScreen(String caption, ComponentList[] screens, String[] labels, int index, DialogItem item, String commandsName) {
      super("TabbedMultiSelectScreen", caption);
      this.tabs = new ItemList();
      this.setModel(this.tabs);
      this.screens = screens;
      this.labels = labels;
      this.item = item;
      this.commandsName = commandsName;
      this.selectedItems = new Vector();
      this.list = new ScrollableChatList((byte)0);
      this.result = new Object[]{this.item, this.selectedItems};
      this.index = index;
      this.list.setModel(this.screens[this.index]);
   }

   /**
    * Clears and rebuilds the children on each load, so loads do not pile up duplicates. A fresh
    * find label is created each time and shown only when the current tab is filterable.
    */
   public final void onLoad() {
      this.children.clear();
      this.addHeader();
      this.addList(this.labels, this.index);
      this.listItem.select(this.index);
      this.labelItem = new Label("Find: ", false, true);
      this.labelItem.clearFocus();
      TextInputComponent input;
      (input = this.labelItem.input).setHint("press a-z");
      input.textColor = Resources.getColor(52);
      if (this.screens[this.index] instanceof FilteredContactModel) {
         this.addChild(this.labelItem);
      }

      this.addChild(this.list);
      this.setCommands(this.commandsName);
      this.setVisible(true);
   }

   public final void paint(GraphicsContext graphics, int width, int height) {
      // The status text is refreshed from the find label and the list before each paint.
      FriendChatScreen.updateStatusText(this.labelItem, this.list);
      super.paint(graphics, width, height);
   }

   /**
    * Wraps around: with 3 tabs, previous from 0 goes to 2 and next from 2 goes to 0. With one tab,
    * next equals index and nothing changes.
    */
   private void switchTab(boolean previous) {
      boolean changed = false;
      int next;
      if (previous) {
         if ((next = this.index - 1) < 0) {
            next = this.screens.length - 1;
         }
      } else if ((next = this.index + 1) >= this.screens.length) {
         next = 0;
      }

      if (this.index != next && next >= 0 && next < this.screens.length) {
         changed = true;
      }

      if (changed) {
         this.index = next;
         this.list.setModel(this.screens[next]);
         // Only filterable tabs show the find field at position 2.
         if (this.screens[this.index] instanceof FilteredContactModel) {
            // Both checks keep the label from being inserted twice and keep a non-label child at
            // index 2 from being removed.
            if (!(this.tabs.getAt(2) instanceof Label)) {
               this.tabs.items.insertElementAt(this.labelItem, 2);
            }
         } else if (this.tabs.getAt(2) instanceof Label) {
            this.tabs.removeAt(2);
         }

         if (this.listItem != null) {
            this.listItem.select(next);
            this.resetSelection();
            this.selectNextFocusable();
            Component.goBack();
         }

         Component.goBack();
      }

   }

   public final void handleCommand(int type, int code, Object data) {
      switch(type) {
      case 4:
         // Codes 5, 18 and 19 go to the menu bar, and code 7 is dropped. Text codes reach the find
         // field only on a filterable tab; the model is then filtered by the field's full text and
         // the selection restarts.
         switch(code) {
         case 3:
            this.switchTab(true);
            return;
         case 4:
            this.switchTab(false);
            return;
         case 5:
         case 18:
         case 19:
            this.menuBar.handleCommand(4, code, data);
            return;
         case 7:
            return;
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 20:
            if (this.screens[this.index] instanceof FilteredContactModel) {
               FilteredContactModel model = (FilteredContactModel)this.screens[this.index];
               TextInputComponent input;
               (input = this.labelItem.input).handleCommand(4, code, data);
               model.setFilterName(input.getText());
               this.resetSelection();
               this.selectNextFocusable();
               Component.goBack();
            }

            return;
         default:
            super.handleCommand(4, code, data);
            return;
         }
      case 5:
         super.handleCommand(type, code, data);
         return;
      default:
         super.handleCommand(type, code, data);
      }
   }

   /**
    * Models run only while the screen is active. Tabs that are not FilteredContactModel are left
    * alone.
    */
   public final void setActive(boolean active) {
      super.setActive(active);

      for(int i = 0; i < this.screens.length; ++i) {
         if (this.screens[i] instanceof FilteredContactModel) {
            FilteredContactModel model = (FilteredContactModel)this.screens[i];
            if (active) {
               model.start();
            } else {
               model.stop();
            }
         }
      }

   }

   public final Object invokeAction(String action, Object[] args) {
      Object outcome = null;
      FlaggedScreen selected;
      Object entry;
      ForwardItem forward;
      // OK pops the screen before sending result as event 16, code 5.
      if (action.equals("TabbedMultiSelectScreenOk")) {
         UiEvents.popScreen();
         Component.sendEvent(16, 5, this.result);
      } else if (action.equals("ToggleMultiSelectScreenItem")) {
         // The selected child must be a FlaggedScreen. Its entry is looked up by the child's index
         // in the current tab's model, and the flag is toggled before the entry type is checked.
         if ((selected = (FlaggedScreen)this.list.getSelectedChild()) != null) {
            boolean flagged = selected.toggleFlag();
            if ((entry = this.screens[this.index].getAt(this.screens[this.index].indexOf(selected))) instanceof ForwardItem) {
               forward = (ForwardItem)entry;
            } else {
               // A ContactListItem contributes its target. Any other entry type ends the call with
               // null.
               if (!(entry instanceof ContactListItem)) {
                  return null;
               }

               forward = ((ContactListItem)entry).target;
            }

            if (flagged) {
               this.selectedItems.addElement(forward);
            } else {
               this.selectedItems.removeElement(forward);
            }

            Component.goBack();
            return null;
         }
      } else {
         outcome = super.invokeAction(action, args);
      }

      return outcome;
   }
}
