/*
 * Base for screens that act on a selection code: each type-4 command goes to onSelect, which
 * subclasses implement. getStartIndex and getRowHeight return 0 unless overridden, and
 * hasFocusedChild reports visibility.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;

public abstract class SelectionScreen extends Component {
   public SelectionScreen(MenuDescriptor[] descriptors) {
      super(descriptors);
   }

   public SelectionScreen() {
   }

   protected int getStartIndex() {
      return 0;
   }

   protected int getRowHeight(int row) {
      return 0;
   }

   protected abstract void onSelect(int code);

   public final void handleCommand(int type, int code, Object data) {
      switch(type) {
      case 4:
         this.onSelect(code);
         return;
      default:
         super.handleCommand(4, code, data);
      }
   }

   public final boolean hasFocusedChild() {
      return this.isVisible();
   }
}
