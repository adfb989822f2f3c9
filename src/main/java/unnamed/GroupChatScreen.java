/*
 * Shows a group's chat history and an Options menu whose entries depend on whether the user
 * belongs to the group, meaning a contact exists for it in RecentChats. onLoad builds the menus
 * and, for a public group, disables all of them before populating the screen. While active, the
 * screen listens for connection events 10 and 10006. A 10 with action 9 for this group opens a
 * join prompt, and a 10006 with action 16 that reports a successful join for this group rebuilds
 * the menu bar. After every other command, editable is recomputed from membership and the
 * superclass handles the command.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Group;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.communities.CommunityDescriptor;

public final class GroupChatScreen extends DialogMessageScreen {
   /**
    * Filled by onLoad. disableMenus walks it, so it must run after onLoad. handleCommand puts
    * rebuilt menus on the menu bar without replacing this array.
    */
   private MenuDescriptor[] menus;

   public GroupChatScreen(Group group, DialogMessage message, RecentChatsBase recentChats, MessageStore messageStore) {
      // The group becomes the superclass owner, and every method here casts owner back to Group.
      super(group, "GroupChatScreen", "Group Chat", messageStore, recentChats, message);
   }

   public final void onLoad() {
      String name = ((Group)this.owner).name;
      this.menus = buildMenus((Group)this.owner);
      // Public groups keep their menus, but every entry is disabled before populate.
      if(((Group)this.owner).isPublic) {
         this.disableMenus();
      }

      this.populate(name, this.menus, true);
   }

   protected final String getPromptText() {
      return "group_chat_native_text_menu";
   }

   protected final String getEmptyText() {
      // Uses the same membership test as buildMenus and handleCommand, so the hint always matches
      // the menu the user sees.
      return RecentChats.findContactForGroup((Group)this.owner) != null?"Start typing. \n Select Options to start a chat.  Come back here to see the chat history.":"Select Options to join the group.";
   }

   // Members get the share menus; others get a join entry and inactive placeholders
   private static MenuDescriptor[] buildMenus(Group group) {
      boolean member = RecentChats.findContactForGroup(group) != null;
      Object[] membersAction = new Object[]{"MainGadget", new Object[]{"GroupShowMembersScreen", group}};
      if(member) {
         ContactBook contacts = ((MainApp)App.getInstance()).getContactBook();
         // The alias of identity 8 is the sender in the share item used by the media and gift
         // entries.
         String userId = contacts.findIdentity(8).getAlias();
         DialogItem item = new DialogItem("private", userId, "groups", group.id, null, null);
         NativeTextBoxScreen textBox;
         (textBox = new NativeTextBoxScreen("group_chat_native_text_menu", "Enter Message:", "")).data = group;
         Object[] textAction = new Object[]{"MainGadget", new Object[]{"NewNativeTextBoxScreen", textBox}};
         MenuDescriptor shareText = new MenuDescriptor("share text", 6, 6, textAction);
         MenuDescriptor shareMedia = MenuHelper.photoMenuWithItem(contacts.getIdentities(), item, "share media");
         // The member menu has four entries, in this order: text, media, gift, members.
         return new MenuDescriptor[]{shareText, shareMedia, new MenuDescriptor("share gift", 13, 0, item), new MenuDescriptor("members", 6, 6, membersAction)};
      } else {
         // The non-member menu has five entries. Join Group carries the group id, then text, media
         // and gift follow as placeholders with Integer.MIN_VALUE codes and no action, so the
         // labels keep their order. The members entry is built the same way as for members.
         return new MenuDescriptor[]{new MenuDescriptor("Join Group", 10, 9, group.id), new MenuDescriptor("share text", Integer.MIN_VALUE, Integer.MIN_VALUE, null), new MenuDescriptor("share media", Integer.MIN_VALUE, Integer.MIN_VALUE, null), new MenuDescriptor("share gift", Integer.MIN_VALUE, Integer.MIN_VALUE, null), new MenuDescriptor("members", 6, 6, membersAction)};
      }
   }

   public final void paint(GraphicsContext context, int x, int y) {
      // Messages are refreshed before each paint.
      this.refreshMessages();
      super.paint(context, x, y);
   }

   public final void disableMenus() {
      for(int i = 0; i < this.menus.length; ++i) {
         this.menus[i].disable();
      }

   }

   public final void setActive(boolean active) {
      super.setActive(active);
      if(active) {
         // Registered for 10 and 10006 only while active, and deactivation unregisters this screen
         // from both.
         App.getInstance().getConnection().register(this, 10);
         App.getInstance().getConnection().register(this, 10006);
      } else {
         App.getInstance().getConnection().unregister(this);
      }

   }

   public final void handleCommand(int command, int action, Object data) {
      switch(command) {
      case 10: {
         if(action == 9) {
            Group group = (Group)this.owner;
            // data is the id of the group the join action refers to, so actions for other groups
            // are ignored.
            if(((String)data).equals(group.id)) {
               CommunityManager communities = (CommunityManager)App.getInstance().lookup("communities");
               CommunityDescriptor descriptor = communities.findById(8);
               // The prompt carries the group id and the community name as its data.
               UiEvents.showPrompt("Join Group?", "Cancel", "Ok", Integer.MIN_VALUE, Integer.MIN_VALUE, 10, 10, new Object[]{group.id, descriptor.getName()});
            }
         }

         // Command 10 returns here, so it neither updates editable nor reaches the superclass.
         return;
      }
      case 10006:
         if(action == 16) {
            Object[] args = (Object[])data;
            String groupId = (String)args[0];
            // args holds the group id, then a Boolean telling whether the join succeeded.
            boolean joined = ((Boolean)args[1]).booleanValue();
            Group group = (Group)this.owner;
            if(joined && group.id.equals(groupId)) {
               // The menus are rebuilt with the same membership test and wrapped in an Options
               // submenu for the menu bar.
               MenuDescriptor options = MenuHelper.createSubMenu("Options", buildMenus((Group)this.owner));
               this.menuBar.setDescriptor(options);
            }
         }
         break;
      default:
         break;
      }

      // Recomputed after every command except 10, so typing is enabled as soon as a contact for
      // the group exists.
      this.editable = RecentChats.findContactForGroup((Group)this.owner) != null;
      super.handleCommand(command, action, data);
   }
}
