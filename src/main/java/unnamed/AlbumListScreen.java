/*
 * Shows a channel's photo albums as a title-sorted list of items, each with an open entry, plus a
 * status list that reports progress or why nothing is shown. onLoad adds the header, the channel
 * tabs and the status list before filling it, and setAlbums can be called again to replace the
 * items. Commands 3 and 4 switch to the neighbouring channel, either through a video module alert
 * or through the event listener. Type-8 commands from the loaders set the status text or leave the
 * screen.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.media.PhotoAlbum;

import java.util.Vector;

public final class AlbumListScreen extends BaseScreen
{
    private final String[] channels;
    private final EventBus listener;
    private final int channelIndex;
    private final ScrollableChatList statusBar;
    private final ItemList list;
    private PhotoAlbum[] albums;
    private final int mode;
    
    public AlbumListScreen(String title, PhotoAlbum[] album, EventBus listener, String[] channels, int channelIndex, boolean noTitle, int mode)
    {
        super("PhotoAlbumListScreen", "");
        // With noTitle set, a resource text replaces the title passed in.
        setHeaderTitle(noTitle ? (Resources.getText(73)) : title);
        this.channelIndex = channelIndex;
        albums = album;
        this.listener = listener;
        this.channels = channels;
        list = new ItemList();
        statusBar = new ScrollableChatList(list);
        // The status starts as a loading message; setAlbums, handleCommand and onMessage later
        // replace it.
        statusBar.setTitle("Retrieving albums...");
        this.mode = mode;
    }
    
    public final void setAlbums(PhotoAlbum[] newAlbums)
    {
        albums = newAlbums;
        // The old items are removed first, so a null array leaves an empty list with the status
        // unchanged.
        list.items.removeAllElements();
        if (albums != null)
        {
            if (albums.length > 0)
            {
                Vector vector = new Vector();
                // binary insertion, ordered by lower-cased title
                if (albums != null && albums.length > 0)
                    for (int i = 0, n = albums.length; i < n; i++)
                    {
                        int lower = 0;
                        int upper = vector.size();
                        int mid = (upper / 2);
                        PhotoAlbum album = albums[i];
                        String name;
                        // A null title sorts as the empty string, ahead of any named album.
                        if ((name = album.title) == null)name = "";
                        String string1 = name.toLowerCase();
                        // Binary search for the insert point among the albums already sorted.
                        // Inserting "Kiwi" into [apple, pear] compares "kiwi" with pear at mid 1,
                        // so upper becomes 1 and mid 0. It then compares with apple, so lower
                        // becomes 1 and mid 1, the loop stops, and the album goes in at 1. An
                        // equal title stops at its match, so the new album goes before it.
                        if (vector.size() > 0)
                        {
                            while (true)
                            {
                                PhotoAlbum other = (PhotoAlbum) vector.elementAt(mid);
                                String string2;
                                if ((string2 = other.title) == null)string2 = "";
                                String string3 = string2.toLowerCase();
                                if (string1.compareTo(string3) > 0)lower = mid + 1;
                                else if (string1.compareTo(string3) >= 0)break;
                                else upper = mid;
                                mid = ((lower + upper) / 2);
                                if (lower >= upper)break;
                            }
                        }
                        vector.insertElementAt(album, mid);
                    }
                for (int i = 0; i < vector.size(); i++)
                {
                    MenuDescriptor[] menuDescriptor;
                    PhotoAlbum photoAlbum = (PhotoAlbum) vector.elementAt(i);
                    // Mode 1 builds the open entry with four arguments; any other mode adds a
                    // trailing -1.
                    if (mode == 1)
                    {
                        menuDescriptor = new MenuDescriptor[]
                        {
                            new MenuDescriptor("open", 8, 0, photoAlbum)
                        };
                    }
                    else
                    {
                        menuDescriptor = new MenuDescriptor[]
                        {
                            new MenuDescriptor("open", 8, 0, photoAlbum, -1)
                        };
                    }
                    PhotoAlbumItem item = new PhotoAlbumItem(photoAlbum, menuDescriptor);
                    // The first album in sorted order is selected before it is added.
                    if (i == 0)selectChild(item);
                    list.add(item);
                }
            }
            else
            {
                statusBar.setTitle("No albums found");
            }
        }
        // The menu is closed and goBack is called on each call, also for null or empty input.
        UiEvents.closeMenu();
        Component.goBack();
    }
    
    public final void onLoad()
    {
        this.addHeader();
        this.addList(channels, channelIndex);
        this.addChild(statusBar);
        MenuHelper.getInstance();
        this.setMenu(MenuHelper.backMenu(), MenuHelper.optionsMenu());
        setAlbums(albums);
        this.setVisible(true);
    }
    
    public final void paint(GraphicsContext g, int width, int height)
    {
        // The status list's timeout is checked on each paint, before the base painting.
        checkTimeout(statusBar);
        super.paint(g, width, height);
    }
    
    public final void handleCommand(int commandType, int commandId, Object data)
    {
        switch (commandType)
        {
            case 4:
            {
                switch (commandId)
                {
                    case 3:
                        // Command 3 moves to the previous channel, wrapping from 0 to the last:
                        // with three channels, index 0 goes to 2. With one channel nothing
                        // happens, and the base screen does not see the command.
                        if (channels.length > 1)
                        {
                            int n;
                            if ((n = channelIndex - 1) < 0)n = channels.length - 1;
                            // The video channel opens through a VideoModule alert carrying the
                            // channel list and mode; other channels go to the listener as (8,9).
                            if (channels[n].equals("youtube"))
                            {
                                Object[] params = new Object[]
                                {
                                    "VideoChannelListScreen", channels, new Integer(mode)
                                };
                                UiEvents.postAlert("VideoModule", params);
                            }
                            else
                            {
                                listener.dispatch(8, 9, null);
                            }
                            return;
                        }
                        break;
                    case 18:
                    case 19:
                        menuBar.handleCommand(4, commandId, data);
                        return;
                    case 4:
                        // Command 4 is the mirror case: it picks the next channel, wrapping from
                        // the last to 0, and sends (8,8) to the listener.
                        if (channels.length > 1)
                        {
                            int n;
                            if ((n = channelIndex + 1) >= channels.length)n = 0;
                            if (channels[n].equals("youtube"))
                            {
                                Object[] params = new Object[]
                                {
                                    "VideoChannelListScreen", channels, new Integer(mode)
                                };
                                UiEvents.postAlert("VideoModule", params);
                            }
                            else
                            {
                                listener.dispatch(8, 8, null);
                            }
                            return;
                        }
                        break;
                    default:
                        super.handleCommand(4, commandId, data);
                        break;
                }
                return;
            }
            case 8:
            {
                switch (commandId)
                {
                    case 14:
                        finish();
                        break;
                    case 13:
                        // Non-null data selects the no-local-photos text; null data shows the
                        // account set-up message.
                        if (data != null)
                        {
                            statusBar.setTitle("No local photos available");
                            return;
                        }
                        statusBar.setTitle("Get connected to your Flickr & Facebook photos by setting up your accounts at photohub.example on your PC");
                        return;
                    // Commands 4 and 5 go back, and 4 first sets the no-albums status; other
                    // type-8 commands are consumed.
                    case 4:
                        statusBar.setTitle("No albums available");
                        Component.goBack();
                        return;
                    case 5:
                        Component.goBack();
                        return;
                }
                return;
            }
        }
        super.handleCommand(commandType, commandId, data);
    }
    
    public final void onMessage(String label)
    {
        statusBar.setTitle(label);
        Component.goBack();
    }
}
