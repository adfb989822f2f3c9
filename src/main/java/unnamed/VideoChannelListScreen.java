/*
 * Lists a media Source's channels as ChannelView rows in a scrollable list titled "Loading...",
 * and opens a chosen channel's videos as a list screen in the video module. setSource rebuilds the
 * rows and can be called again after loading. OpenChannel turns the videos into VideoItems and
 * posts them with a menu picked by mode, where 2 selects the share menu. Sub-keys 3 and 4 send 8/9
 * and 8/8 events when more than one channel name exists.
 */
package unnamed;

import com.valrivel.shared.media.Channel;
import com.valrivel.shared.media.Source;
import com.valrivel.shared.media.Video;

public final class VideoChannelListScreen extends BaseScreen {
  private ScrollableChatList loadingItem;
  private ItemList channelList;
  private String[] channelNames;
  private Source source;
  private int mode;

  public VideoChannelListScreen(String[] channelNames, Source source, int screenType) {
    super("VideoChannelListScreen");
    setHeaderTitle(Resources.getText(73));
    this.channelNames = channelNames;
    this.source = source;
    this.mode = screenType;
    channelList = new ItemList();
  }

  public final void onLoad() {
    addHeader();
    addList(channelNames, channelNames.length - 1);
    loadingItem = new ScrollableChatList(channelList);
    loadingItem.setTitle("Loading...");
    addChild(loadingItem);
    setCommands("video_channel_list_menu");
    // Runs after the list child exists, so rows from the constructor's source appear inside it.
    setSource(source);
  }

  /**
   * Rows are cleared first, so a null source leaves an empty list; every row shares this screen's
   * commands, and focus moves on in either case.
   */
  public final void setSource(Source source) {
    this.source = source;
    channelList.items.removeAllElements();

    if (this.source != null) {
      resetSelection();
      for (int i = 0; i < this.source.channels.length; i++) {
        Channel channel = this.source.channels[i];
        ChannelView chanl = new ChannelView(channel);
        chanl.setScreenCommands(commands);
        channelList.add(chanl);
      }
    }

    selectNextFocusable();
  }

  public final void handleCommand(int type, int subType, Object obj) {
    switch (type) {
      case 4:
        switch (subType) {
          case 3:
            if (channelNames.length > 1) {
              Component.sendEventWithArg(8, 9, null, 10);
              return;
            }

            // With a single name the key is dropped: break reaches the return below, not the base
            // class.
            break;
          case 4:
            if (channelNames.length > 1) {
              Component.sendEventWithArg(8, 8, null, 10);
              return;
            }

            break;
          // Menu-bar keys bypass the list.
          case 18:
          case 19:
            menuBar.handleCommand(4, subType, obj);
            return;
          case 1:
          case 2:
          case 5:
            super.handleCommand(4, subType, obj);
            break;
        }

        return;
      default:
        super.handleCommand(type, subType, obj);
    }
  }

  /**
   * customData[0] is the chosen ChannelView; a null view or a channel without videos posts
   * nothing, and null is returned either way.
   */
  public final Object invokeAction(String actionID, Object[] customData) {
    if (actionID.equals("OpenChannel")) {
      ChannelView chanl = (ChannelView) customData[0];
      if (chanl != null) {
        Channel channel = chanl.channel;
        String title = "Video list: " + channel.getName();
        ComponentList chooser = new ItemList();
        Video[] videos = channel.getVideos();
        if (videos != null) {
          for (int i = 0; i < videos.length; ++i) {
            Video video = videos[i];
            VideoItem item = new VideoItem(video);
            chooser.add(item);
          }

          String commands = "video_list_menu";
          if (mode == 2) {
            commands = "video_list_share_menu";
          }

          // ListScreen args: title, the item list and the menu name.
          Object[] gadgetData = new Object[] {"ListScreen", title, chooser, commands};
          UiEvents.postScreen("VideoModule", gadgetData);
        }
      }

      return null;
    } else {
      return super.invokeAction(actionID, customData);
    }

  }

  /**
   * Checks the loading item's timeout on every paint, before drawing.
   */
  public final void paint(GraphicsContext context, int width, int height) {
    checkTimeout(loadingItem);
    super.paint(context, width, height);
  }
}
