/*
 * Shows one owner's walls one at a time, each with its own list of post gadgets, and cycles
 * between them with left and right commands. entries holds a WallItemHolder per wall in the order
 * received, and selectedIndex picks the wall whose list is shown in postList. Activation rebuilds
 * entries from the WallCache, selects startWallId, and registers this screen as a cache listener;
 * it also sets the background from the selected wall's theme. Deactivation clears the background
 * and unregisters. setItems, setSource, updatePostTheme and removePost take wall updates.
 * invokeAction answers menu actions with payloads built from the owner id and the selected wall
 * id.
 */
package unnamed;

import com.valrivel.client.application.gadget.wall.WallCache;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.communities.CommunityDescriptor;
import com.valrivel.shared.theme.Theme;
import com.valrivel.shared.wall.WallPostTransferrable;
import com.valrivel.shared.wall.WallTransferrable;

import java.util.Vector;

public final class WallScreen extends BaseScreen implements WallDataSource {
   private final Vector entries;
   private int selectedIndex;
   private ScrollableChatList postList;
   /**
    * The wall owner, and also the screen label and the first part of share targets.
    */
   private final String ownerId;
   private final String startWallId;
   private final String currentUserId;
   private WallCache wallCache;
   /**
    * True only between activation and deactivation; updatePostTheme changes the background only
    * while it is set.
    */
   private boolean visible;
   /**
    * The theme last sent as background, which paint compares against to avoid resending it.
    */
   private Theme backgroundTheme;

   public WallScreen(String ownerId, String startWallId, String currentUserId, WallCache wallCache) {
      super("WallScreen", "View Wall");
      this.entries = new Vector();
      // Starts at -1, so getSelectedThemeId and getWallIdAt return null until a wall is added.
      this.selectedIndex = -1;
      this.ownerId = ownerId;
      this.startWallId = startWallId;
      this.currentUserId = currentUserId;
      this.wallCache = wallCache;
   }

   public final void onLoad() {
      this.addHeader(true);
      // The list starts with no items. Each wall's items are swapped in through the post list
      // in refreshSelection.
      this.addList(null, this.selectedIndex);
      this.postList = new ScrollableChatList();
      this.postList.setCentered();
      this.postList.setWrapped();
      this.postList.setTitle("Loading...");
      this.addChild(this.postList);
      this.setCommands("wall-menu");
      this.setVisible(true);
   }

   private void clearEntries() {
      // Each wall's item list is emptied before its holder is dropped.
      for(int i = 0; i < this.entries.size(); ++i) {
         ((WallItemHolder)this.entries.elementAt(i)).list.items.removeAllElements();
      }

      this.entries.removeAllElements();
   }

   public final String getSelectedThemeId() {
      // title holds the wall's theme id, since updatePostTheme writes the theme id there.
      return this.selectedIndex > -1?((WallItemHolder)this.entries.elementAt(this.selectedIndex)).transferrable.title:null;
   }

   public final void setActive(boolean active) {
      super.setActive(active);
      if(active) {
         this.visible = true;
         // Reset to -1 so that the first addEntry selects index 0 and refreshes. An unmatched
         // startWallId therefore leaves the first wall selected.
         this.selectedIndex = -1;
         this.clearEntries();
         Vector walls = this.wallCache.getWalls(this.ownerId);

         for(int i = 0; i < walls.size(); ++i) {
            this.addEntry((WallTransferrable)walls.elementAt(i));
         }

         this.selectEntry(this.startWallId);
         this.wallCache.addListener(this);
         this.wallCache.setCurrentOwner(this.ownerId);
         // Sets the background at once, so it does not wait for the first paint to notice the
         // theme.
         if(this.selectedIndex > -1) {
            Theme theme = WallModule.findTheme(((WallItemHolder)this.entries.elementAt(this.selectedIndex)).transferrable.title);
            if(theme != null) {
               App.getInstance().actions.invokeAction("SetBackgroundImgUrl", new Object[]{theme.icon});
               this.backgroundTheme = theme;
            }
         }
      } else {
         this.visible = false;
         App.getInstance().actions.invokeAction("SetBackgroundImgUrl", new Object[]{null});
         this.wallCache.removeListener(this);
         this.wallCache.setCurrentOwner(null);
      }

   }

   private void addEntry(WallTransferrable wall) {
      this.entries.addElement(new WallItemHolder(wall));
      Vector posts = wall.posts;
      this.addPosts(wall.wallId, posts);
      if(this.selectedIndex < 0) {
         this.selectedIndex = 0;
         this.refreshSelection();
      }

   }

   public final String getWallOwnerId() {
      return this.ownerId;
   }

   public final void paint(GraphicsContext context, int x, int y) {
      if(this.selectedIndex > -1) {
         WallItemHolder holder = (WallItemHolder)this.entries.elementAt(this.selectedIndex);
         if(holder != null) {
            WallTransferrable wall = holder.transferrable;
            if(wall != null && this.listItem != null) {
               // The list header shows the selected wall id.
               this.listItem.setTitles(new String[]{wall.wallId}, 0);
            }

            Theme theme = WallModule.findTheme(wall.title);
            if(theme != this.backgroundTheme) {
               // a wall without a theme clears the background
               App.getInstance().actions.invokeAction("SetBackgroundImgUrl", new Object[]{theme != null?theme.icon:null});
               this.backgroundTheme = theme;
               // The background was painted before this screen: it shows the new image at the next paint.
               Component.goBack();
            }
         }
      }

      super.paint(context, x, y);
   }

   public final void handleCommand(int command, int action, Object data) {
      switch(command) {
      case 4:
         switch(action) {
         // Action 3 steps back and action 4 steps forward, with wrapping; all other actions of
         // command 4 go to the superclass.
         case 3:
            this.moveSelection(false);
            return;
         case 4:
            this.moveSelection(true);
            return;
         default:
            super.handleCommand(4, action, data);
            return;
         }
      case 15:
         if(action == 5) {
            this.finish();
            // data is the wall's post count. setSource passes the received count, and removePost
            // passes 0 when a list empties.
            if(((Integer)data).intValue() == 0) {
               this.postList.setTitle("Select Options to post on wall");
            }

            Component.goBack();
            return;
         }
         break;
      default:
         super.handleCommand(command, action, data);
         break;
      }

   }

   public final Object invokeAction(String name, Object[] args) {
      if(name.equals("PostText")) {
         NativeTextBoxScreen textBox;
         (textBox = new NativeTextBoxScreen("post_text_to_wall_menu", "Post text", "")).data = new Object[]{this.ownerId, this.getWallIdAt(this.selectedIndex)};
         return textBox;
      } else if("PostPhoto".equals(name)) {
         return MenuHelper.photoPayload(((MainApp)App.getInstance()).getContactBook().getIdentities(), this.buildShareItem());
      } else if("PostGift".equals(name)) {
         return this.buildShareItem();
      } else if("DeleteWallPost".equals(name)) {
         // Long.MIN_VALUE is passed on as is when no post is focused.
         long postId = this.getConfirmedPostId();
         return new Object[]{this.ownerId, this.getWallIdAt(this.selectedIndex), new Long(postId)};
      } else if("SetTheme".equals(name)) {
         return UiEvents.packArgs("WallModule", new Object[]{"ThemeChooser", this.getWallIdAt(this.selectedIndex)});
      } else if("IsThisMyWall".equals(name)) {
         // A wall is the user's own when the owner id equals the current user id.
         return new Boolean(this.ownerId.equals(this.currentUserId));
      } else if("IsPostConfirmed".equals(name)) {
         return new Boolean(this.getConfirmedPostId() != Long.MIN_VALUE);
      } else {
         return super.invokeAction(name, args);
      }
   }

   private DialogItem buildShareItem() {
      // The target joins owner and wall with a colon, for example owner "u7" and wall "w2" give
      // "u7:w2". The first field is the name of community 8.
      String target = this.ownerId + ":" + this.getWallIdAt(this.selectedIndex);
      CommunityDescriptor descriptor = ((CommunityManager)App.getInstance().lookup("communities")).findById(8);
      return new DialogItem(descriptor.getName(), this.currentUserId, "wall", target, null, null);
   }

   // Long.MIN_VALUE when the focused item is not a wall post
   private long getConfirmedPostId() {
      long postId = Long.MIN_VALUE;
      Component focused;
      if((focused = this.getDeepSelectedChild()) instanceof WallPostGadget) {
         postId = ((WallPostGadget)focused).post.id;
      }

      return postId;
   }

   public final void updatePostTheme(String wallId, String themeId) {
      WallItemHolder holder = this.findEntry(wallId);
      // The new theme id replaces title, which getSelectedThemeId and paint read later.
      holder.transferrable.title = themeId;
      if(this.visible) {
         Theme theme = WallModule.findTheme(holder.transferrable.title);
         if(theme != null) {
            Component.sendEventWithArg(5, 10, theme.icon, 10);
         }

         Component.goBack();
      }

   }

   private void moveSelection(boolean forward) {
      // Only acts with more than one wall. With three walls, forward from index 2 wraps to 0 and
      // back from 0 wraps to 2.
      if(this.entries != null) {
         if(this.entries.size() > 1) {
            if(forward) {
               ++this.selectedIndex;
               if(this.selectedIndex >= this.entries.size()) {
                  this.selectedIndex = 0;
               }
            } else {
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = this.entries.size() - 1;
               }
            }

            this.refreshSelection();
         }

      }
   }

   private void refreshSelection() {
      // Does nothing before onLoad has created the post list. Once the list exists, selectedIndex must
      // point at an existing entry.
      if(this.postList != null) {
         // The selected wall's list becomes the list model, then focus moves to the first
         // focusable item.
         ItemList list = ((WallItemHolder)this.entries.elementAt(this.selectedIndex)).list;
         this.postList.setModel(list);
         this.selectNextFocusable();
         this.selectFirstFocusable();
         this.checkTimeout(this.postList);
         Component.goBack();
      }

   }

   private WallItemHolder findEntry(String wallId) {
      // Compares by wallId, returns the first match, and returns null when none matches.
      for(int i = 0; i < this.entries.size(); ++i) {
         WallItemHolder holder = (WallItemHolder)this.entries.elementAt(i);
         if(holder.transferrable.wallId.equals(wallId)) {
            return holder;
         }
      }

      return null;
   }

   // At most 40 posts are kept per wall
   private void addPosts(String wallId, Vector posts) {
      WallItemHolder entry = this.findEntry(wallId);
      if(entry != null) {
         for(int i = 0; i < posts.size(); ++i) {
            WallPostTransferrable transferrable = (WallPostTransferrable)posts.elementAt(i);
            // Clearing happens at the first post, so a non-empty vector replaces the wall's posts
            // and an empty one leaves them as they are.
            if(i == 0) {
               entry.list.items.removeAllElements();
            }

            entry.list.add(new WallPostGadget(entry.transferrable, transferrable));
            // Counts items already in the list, so the loop stops once it holds 40.
            if(entry.list.items.size() == 40) {
               break;
            }
         }
      }

      // Focus and repaint are refreshed even when the wall id matched no entry.
      this.selectNextFocusable();
      this.selectFirstFocusable();
      this.checkTimeout(this.postList);
      Component.goBack();
   }

   private String getWallIdAt(int index) {
      return index == -1?null:((WallItemHolder)this.entries.elementAt(index)).transferrable.wallId;
   }

   private boolean selectEntry(String wallId) {
      boolean result = false;
      // With no walls, nothing is selected and the result is false.
      if(this.entries.size() == 0) {
         this.selectedIndex = -1;
      } else {
         if(wallId == null) {
            // A null id selects the first wall, and it refreshes only when that changes the
            // selection.
            if(this.selectedIndex != 0) {
               this.selectedIndex = 0;
               this.refreshSelection();
            }

            result = true;
         } else {
            // The first wall with a matching id is selected. With no match, selectedIndex stays as
            // it was and the result is false.
            for(int i = 0; i < this.entries.size(); ++i) {
               WallItemHolder holder = (WallItemHolder)this.entries.elementAt(i);
               if(holder.transferrable.wallId.equals(wallId)) {
                  this.selectedIndex = i;
                  this.refreshSelection();
                  result = true;
                  break;
               }
            }
         }
      }

      return result;
   }

   public final String getLabel() {
      return this.ownerId;
   }

   public final void setItems(Vector walls) {
      // Only a change in the number of walls rebuilds the list.
      if(this.entries.size() != walls.size()) {
         this.clearEntries();

         for(int i = 0; i < walls.size(); ++i) {
            WallTransferrable wall = (WallTransferrable)walls.elementAt(i);
            this.addEntry(wall);
         }

         // Cleared after the rebuild, so a startWallId that matches no wall leaves no wall
         // selected here, unlike in setActive.
         this.selectedIndex = -1;
         this.selectEntry(this.startWallId);
      } else {
         // Walls are matched by position. Each holder takes the new wall object but keeps its
         // current posts, for example when a theme or title changes.
         for(int i = 0; i < walls.size(); ++i) {
            WallTransferrable wall = (WallTransferrable)walls.elementAt(i);
            WallItemHolder holder = (WallItemHolder)this.entries.elementAt(i);
            wall.posts = holder.transferrable.posts;
            holder.transferrable = wall;
         }
      }

   }

   public final void setSource(WallTransferrable wall) {
      // Sends 15/5 with the post count first, so an empty wall shows the posting hint.
      this.handleCommand(15, 5, new Integer(wall.posts.size()));
      this.addPosts(wall.wallId, wall.posts);
   }

   public final void removePost(String wallId, long postId) {
      WallItemHolder entry = this.findEntry(wallId);
      if(entry != null) {
         ItemList list = entry.list;

         // Only the first post with a matching id is removed. When the list becomes empty, the
         // posting hint is shown.
         for(int i = 0; i < list.items.size(); ++i) {
            WallPostGadget gadget = (WallPostGadget)list.get(i);
            if(gadget.post.id == postId) {
               list.removeAt(i);
               if(list.items.size() == 0) {
                  this.handleCommand(15, 5, new Integer(0));
               }

               this.selectNextFocusable();
               Component.goBack();
               return;
            }
         }
      }

   }
}
