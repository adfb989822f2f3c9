/*
 * Host for screens: it takes river events, reports the current screen, and holds a GroupsScreen
 * model.
 */
package unnamed;

public interface ScreenHost {
   void addItem(RiverEvent event);

   BaseScreen currentScreen();

   GroupsScreen getModel();

   void setModel(GroupsScreen model);
}
