/*
 * Handles wall events: it asks for the theme list and the user's walls at construction, fills
 * WallCache from responses, and sends user posts, theme changes and deletions. Incoming posts are
 * turned into river events through dispatch type 9. handleArgs picks a WallScreen or
 * ThemeChooserScreen and sets the inherited screen. Post timestamps from the server are rewritten
 * as ages (ms before now) before caching. The user's last visit to their own wall is persisted,
 * and posts newer than it are queued as river events.
 */
package unnamed;

import com.valrivel.client.application.gadget.wall.WallCache;
import com.valrivel.shared.ContextTransferrable;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.media.Photo;
import com.valrivel.shared.theme.Theme;
import com.valrivel.shared.wall.WallPostTransferrable;
import com.valrivel.shared.wall.WallTransferrable;

import java.util.Vector;

/**
 * Handles wall commands from the event bus and owns the per-owner wall cache. The theme list is
 * static so that findTheme works without an instance.
 */
final public class WallModule extends ChatHandler {
  /**
   * The list is cleared and refilled wholesale on each 10010/1 response; it is empty until then.
   */
  static private final Vector themes = new Vector();
  private final WallCache wallCache;
  private final String ownerId;
  private WallScreen wallScreen;
  private final Platform settings;
  private final EventBus dispatcher;
  /**
   * The same object is reused on every save, so later saves only update its map.
   */
  private ContextTransferrable lastPostInfo;

  public WallModule(String ownerId) {
    new WallsCategory();
    settings = App.getInstance().getPlatform();
    dispatcher = App.getInstance().getConnection();
    this.ownerId = ownerId;
    wallCache = new WallCache(App.getInstance().getCacheStore());
    
    // Subscribes to the four event types whose cases follow; 10010 and 10011 carry the replies to
    // the requests posted just below.
    dispatcher.register(this, 15);
    dispatcher.register(this, 10011);
    dispatcher.register(this, 10010);
    dispatcher.register(this, 21);
    App.getInstance().getUploadController().postEvent(10010, 0, null, 1, 60000);
    // A null wall id asks for all of the owner's walls. The code-12 request is sent only when the
    // contact flag is shown, and again on each 21/0 event.
    App.getInstance().getUploadController().postEvent(10011, 0, new Object[]{this.ownerId, this.ownerId, null}, 1, 60000);
    if (ContactManager.isFlagShown())
      App.getInstance().getUploadController().postEvent(10011, 12, this.ownerId, 1, 60000);
    
    ChatHandler.register("wall", this);
  }

  public final void handleCommand(int id, int code, Object command) {
    switch (id) {
      case 7:
        // Only a failed 10011 or 10010 message gets the error text. Other type-7 codes break out
        // and end without reaching the base handler.
        if (code == 0) {
          QueuedMessage qm = (QueuedMessage)command;
          if ((qm.code == 10011) || (qm.code == 10010)) {
            UiEvents.showText("Sorry, Chatwave was unable to make a data connection to send your messages.");
          }
          return;
        }
        break;
      case 15:
        switch (code) {
          case 0: {
            Object[] args = (Object[]) command;
            // A photo post goes to the owner's first cached wall. If nothing is cached for that
            // owner, nothing is sent.
            if (args[0] instanceof Photo) {
              String wallId = null;
              String wallOwnerId = (String)args[1];
              Vector wallsList = wallCache.getWalls(wallOwnerId);

              if (!wallsList.isEmpty()) {
                wallId = ((WallTransferrable) wallsList.elementAt(0)).wallId;
              }
              if (wallId != null) {
                Photo photo = (Photo)args[0];
                String text = (String)args[args.length - 1];
                // The target is "owner:wallId". sendPost splits it on ':' to recover the
                // channel.
                sendPost(wallOwnerId, wallOwnerId + ":" + wallId, photo.id.startsWith("gift:") ? (String)args[args.length - 1] : text, photo.id);
              }
              return;
            }
            // Here args is {message, {wallOwnerId, wallId}}. An empty message is dropped;
            // otherwise it is uploaded as a DialogItem and added to the local cache at once.
            String message = (String)args[0];
            Object[] context = (Object[])args[1];
            String wallOwnerId = (String)context[0];
            String wallId = (String)context[1];
            if (!message.equals("")) {
              DialogItem item = new DialogItem("xumii", this.ownerId, "wall", new StringBuffer().append(wallOwnerId).append(":").append(wallId).toString(), message, null);
              App.getInstance().getUploadController().postEvent(10011, 8, item, 0, 60000);
              sendPost(wallOwnerId, new StringBuffer().append(wallOwnerId).append(":").append(wallId).toString(), message, null);
            }
            return;
          }
          case 1: {
            UiEvents.requestRefresh();
            NativeTextBoxScreen request = (NativeTextBoxScreen)command;
            UiEvents.postScreen("MainGadget", new Object[]{"NewNativeTextBoxScreen", request});
            return;
          }
          // args is {themeId, wallId}. The open screen is updated only when it shows the user's
          // own wall.
          case 2: {
            Object[] args = (Object[])command;
            String themeId = (String)args[0];
            String wallId = (String)args[1];
            App.getInstance().getUploadController().postEvent(10011, 7, new Object[] { this.ownerId, wallId, themeId }, 1, 60000);
            if ((wallScreen != null) && (wallScreen.getWallOwnerId().equals(this.ownerId))) {
              wallScreen.updatePostTheme(wallId, themeId);
            }
            return;
          }
          case 4: {
            // The raw command is forwarded unchanged. args[1] is the wall id and args[2] a
            // Long post id.
            App.getInstance().getUploadController().postEvent(10011, 10, command, 1, 60000);
            Object[] args = (Object[])command;
            String wallId = (String)args[1];
            long postId = ((Long)args[2]).longValue();
            // The post is removed from the cache right after the request, without waiting for a
            // reply.
            wallCache.removePost(this.ownerId, wallId, postId);
            return;
          }
          default:
            // Any other type-15 code is passed on to the current screen.
            screen.handleCommand(15, code, command);
            return;
        }
      case 21:
        if (code == 0) {
          App.getInstance().getUploadController().postEvent(10011, 12, this.ownerId, 1, 60000);
          return;
        }
        break;
      case 10010:
        switch (code) {
          case 1:
            // Only code 1 is acted on; the themes arrive as the array elements in order.
            Object[] args = (Object[])command;
	        themes.removeAllElements();
            for (int i = 0; i < args.length; i++) {
              themes.addElement(args[i]);
            }
        }
        return;
      case 10011: {
        // This first switch updates the cache; the second switch below sends follow-up requests
        // for the same codes.
        switch (code) {
        case 2:
          wallCache.setWalls((Object[])command);
          break;
        case 3:
          // Timestamps become ages before caching, which the cutoff check in the code-3 branch
          // below relies on.
          Object[] arg = (Object[])command;
          for (int i = 0; i < arg.length; i++) {
            adjustPostTimes(arg[i]);
          }
          for (int i = 0; i < arg.length; i++) {
            wallCache.addWall((WallTransferrable)arg[i]);
          }
          break;
        case 5:
          WallTransferrable w = (WallTransferrable)command;
          adjustPostTimes(w);
          wallCache.prependPosts(w);
          // The first post in the update is taken as the new one; the update must hold at least
          // one post.
          String poster = ((WallPostTransferrable)w.posts.elementAt(0)).poster;
          String community = ((WallPostTransferrable)w.posts.elementAt(0)).community;
          String message = ((WallPostTransferrable)w.posts.elementAt(0)).message;
          String attachment = ((WallPostTransferrable)w.posts.elementAt(0)).attachment;
          long timestamp = ((WallPostTransferrable)w.posts.elementAt(0)).timestamp;
          // The post becomes a river event unless the module is enabled and the user's own wall is
          // showing. An open screen is then closed with goBack.
          if ((!isEnabled()) || wallScreen == null || (!wallScreen.getWallOwnerId().equals(this.ownerId))) {
            queueWallPost(w.wallId, poster, community, message, attachment, timestamp);
            App.getInstance().getConnection().dispatch(24, 0, null);
            if (wallScreen != null)
              Component.goBack();
          }
          break;
        case 11:
          wallCache.update((WallTransferrable)command);
        }
        switch (code) {
          // For the user's own walls, it prefetches the icon of the theme whose name equals the
          // wall title and asks for the posts. Another owner's wall is asked for only if it is the
          // one being shown.
          case 2:
	        Object[] args = (Object[]) command;
	        for (int i = 0; i < args.length; i++) {
              WallTransferrable wall = (WallTransferrable) args[i];
              App application = App.getInstance();
              if (wall.owner.equals(this.ownerId)) {
                Theme theme = findTheme(wall.title);
                if (theme != null)
                  application.getCacheStore().getImage(theme.icon, -1, -1, "PNG", 0);
                application.getUploadController().postEvent(10011, 0, new Object[]{this.ownerId, wall.owner, wall.wallId}, 0, 60000);
              } else if (wallScreen != null && wallScreen.getWallOwnerId().equals(wall.owner)) {
                application.getUploadController().postEvent(10011, 0, new Object[] { this.ownerId, wall.owner, wall.wallId }, 0, 60000);
              }
            }
            return;
          case 3:
            args = (Object[])command;
	        for (int i = 0; i < args.length; i++) {
	          WallTransferrable wall = ((WallTransferrable)args[i]);

	          if (wall.owner.equals(this.ownerId)) {
	            // This value marks "no visit recorded". It is saved when nothing is cached, so
	            // every post counts as new.
	            long timestampCutoff = 999999999999999999L;
	            ContextTransferrable cacheLastPostTimestamp = (ContextTransferrable)App.getInstance().getCacheStore().load("wallcache", "wall:lastpost", true);
                if (cacheLastPostTimestamp != null) {
                  long storedTimestamp = 999999999999999999L;
                  if (cacheLastPostTimestamp.contextMap != null) {
                    storedTimestamp = ((Long)cacheLastPostTimestamp.contextMap.get("wall:lastpost")).longValue();
                  }
                  timestampCutoff = storedTimestamp;
                } else {
                  saveLastPostTime(timestampCutoff);
                }
                if (timestampCutoff != 999999999999999999L) {
	              // The cutoff becomes the time since the last visit. A visit 60000 ms ago gives
	              // cutoff 60000, so a post aged 30000 is queued and one aged 90000 is not.
	              timestampCutoff = System.currentTimeMillis() - timestampCutoff;
                }
                Vector walls = wallCache.getWalls(ownerId);
                String wallId = wall.wallId;

                int idx = -1;
                // Finds the cached copy of this wall by id; a wall not in the cache queues
                // nothing.
                for (int j = 0; j < walls.size(); j++) {
                  if (((WallTransferrable)walls.elementAt(j)).wallId.equals(wallId)) {
                    idx = j;
                    break;
                  }
                }
                if (idx != -1) {
                  Vector posts = ((WallTransferrable)walls.elementAt(idx)).posts;

                  for (int p = 0; p < posts.size(); p++) {
                    WallPostTransferrable post = (WallPostTransferrable)posts.elementAt(p);
                    if (post.timestamp < timestampCutoff) {
                      String entityId = post.attachment;
                      // gift and video entities are not passed on
                      if (entityId != null) {
                        if (entityId.startsWith("gift")) {
                          entityId = null;
                        } else if (entityId.startsWith("videos")) {
                          entityId = null;
                        }
	                  }
	                  queueWallPost(wall.wallId, post.poster, post.community, post.message, entityId, post.timestamp);
                    }
                  }
                }
              } 
	        }
	    }
        return;
      }
      default:
        super.handleCommand(id, code, command);
        break;
    }
  }

  public final void handleArgs(Object[] args) {
    // The layout is {"WallScreen", ownerId, wallId} or {"ThemeChooser", wallId}. A null
    // ownerId means the user's own wall.
    if (args[0].equals("WallScreen")) {
      String wallId = (String)args[2];
      String ownerId = (String)args[1];

      if (ownerId == null) {
        ownerId = this.ownerId;
      }
      // An existing screen is reused whenever the owner matches, even if a different wall id is
      // asked for.
      if ((wallScreen == null) || (!wallScreen.getWallOwnerId().equals(ownerId))) {
        wallScreen = new WallScreen(ownerId, wallId, this.ownerId, this.wallCache);
      }
      if (ownerId.equals(this.ownerId)) {
        // Opening the user's own wall records the visit time, which later becomes the new-post
        // cutoff in 10011/3.
        saveLastPostTime(settings.currentTimeMillis());
        App.getInstance().getConnection().dispatchWithPriority(9, 2, wallId, 0);
      } else {
        App.getInstance().getUploadController().postEvent(10011, 0, new Object[] { this.ownerId, ownerId, null }, 0, 60000);
      }
      screen = wallScreen;
    } else if (args[0].equals("ThemeChooser")) {
      String wallId = (String)args[1];
      String themeId = null;
      if (wallScreen != null)
        themeId = wallScreen.getSelectedThemeId();
      // The chooser opens with the theme selected on the current wall screen, or none if no screen
      // exists.
      screen = new ThemeChooserScreen(wallId, themes, themeId);
    }
  }

  private void sendPost(String wallOwnerId, String target, String message, String attachment) {
    long now = App.getInstance().getPlatform().currentTimeMillis();
    String channel = null;
    // The channel is the part after the first ':'; "u1:w7" gives "w7", and a target without ':'
    // gives a null channel.
    String[] parts = StringPair.split(target, ":");

    if ((parts != null) && (parts.length > 1)) {
      channel = parts[1];
    }
    // The order value is Long.MAX_VALUE for another owner's wall and Long.MIN_VALUE for the
    // user's own. The real time is passed as the last argument.
    long timestamp = Long.MAX_VALUE;

    if (ownerId.equals(wallOwnerId))
      timestamp = Long.MIN_VALUE;
    WallPostTransferrable post = new WallPostTransferrable(timestamp, ownerId, "xumii", message, attachment, now);
    wallCache.addPost(wallOwnerId, channel, post);
  }

  private static void adjustPostTimes(Object obj) {
    long now = App.getInstance().getPlatform().currentTimeMillis();
    WallPostTransferrable[] posts = ((WallTransferrable)obj).getPosts();
    for (int i = 0; i < posts.length; i++) {
      long timestamp = posts[i].timestamp;
      // Each post's absolute time is replaced in place by its age: now 1000000 and timestamp
      // 940000 give 60000.
      posts[i].timestamp = (now - timestamp);
    }
  }

  private void saveLastPostTime(long timestamp) {
    CacheStore cacheStore = App.getInstance().getCacheStore();
    if (lastPostInfo == null) {
      lastPostInfo = new ContextTransferrable("wall:lastpost", new Long(timestamp));
    } else {
      if (lastPostInfo.contextMap == null) {
        lastPostInfo.contextMap = DictionaryFactory.create();
      }
      lastPostInfo.contextMap.put("wall:lastpost", new Long(timestamp));
    }
    // Stored under the same wallcache key that the 10011/3 branch loads from.
    cacheStore.store("wallcache", "wall:lastpost", lastPostInfo, true);
  }
  private void queueWallPost(String wallId, String poster, String community, String message, String attachment, long timestamp) {
    // The context has the {"WallScreen", ownerId, wallId} layout that handleArgs reads, so the
    // river event can reopen this wall.
    Object[] context = { "WallModule", new Object[] { "WallScreen", ownerId, wallId } };
    int communityId = ((CommunityManager)App.getInstance().lookup("communities")).findByName(community).getId();
    RiverEvent event = new RiverEvent(poster, communityId, message, attachment, 256, timestamp, 6, 6, context, wallId);
    // Queued events are sent as type 9, code 0.
    dispatcher.dispatch(9, 0, event);
  }

  static public Theme findTheme(String themeId) {
    // Linear search by theme name; returns null when no theme matches or the list has not arrived
    // yet.
    for (int i = 0; i < themes.size(); i++) {
      Theme theme = (Theme)themes.elementAt(i);
      if (theme.name.equals(themeId))
        return theme;
    }
    return null;
  }

  protected final void onCancel() {
    wallCache.clear();
  }

  protected final void onAccept() {
    wallCache.clear();
  }

  protected final void onRefresh()
  {
  }

  public final String getTitle() {
    return "WallModule";
  }

  protected final void onItem(DialogItem item) {
    // A wall item is re-sent as a 15/0 event with a Photo payload, so the photo branch of
    // handleCommand posts it. The owner is the part of the context id before ':'.
    if (item.contextType.equals("wall")) {
      Photo photo = new Photo(item.contextId, item.attachment, item.attachment, item.text);
      String[] ids = StringPair.split(item.contextId, ":");
      String wallOwnerId = null;

      if ((ids != null) && (ids.length > 0)) {
        wallOwnerId = ids[0];
      }
      Object[] arg = { photo, wallOwnerId, item.text };
      App.getInstance().getConnection().dispatch(15, 0, arg);
    }
  }
  /**
   * The wall items come straight from WallCache.
   */
  public final ForwardItem[] getWallItems() {
    return wallCache.getItems();
  }
  protected final int getKind() {
    return 2;
  }
}
