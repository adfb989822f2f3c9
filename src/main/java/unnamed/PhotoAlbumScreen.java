/*
 * onLoad builds the header, an empty grid titled "Loading..." and the back and optional upload
 * menus, then calls fill. fill returns at once until the grid exists and the album's photo array
 * is set. Each fill replaces the grid model, so a refill rebuilds the rows instead of appending to
 * them. handleCommand refills on the album events and then calls goBack; all other commands go to
 * BaseScreen.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.media.Photo;
import com.valrivel.shared.media.PhotoAlbum;

/**
 * The photos of one album as rows of three thumbnails. Each thumbnail gets the album menu with the
 * photo as the event data, so firing on it opens, shares or uploads that photo. The photos are
 * (re)laid out on event 8/5 (album details arrived) and 8/12.
 */
public final class PhotoAlbumScreen extends BaseScreen {
    private static final int COLUMNS = 3;
    private final PhotoAlbum album;
    private final CacheStore cache;
    private final MenuDescriptor[] menu;
    private ScrollableChatList grid;

    public PhotoAlbumScreen(PhotoAlbum album, CacheStore cache, MenuDescriptor[] menu) {
        super("PhotoAlbumScreen2", album.title);
        this.album = album;
        this.cache = cache;
        this.menu = menu;
    }

    public final void onLoad() {
        addHeader();
        grid = new ScrollableChatList((byte) 0);
        grid.setTitle("Loading...");
        addChild(grid);
        // The upload option, event 8/6, appears only when the album allows uploads.
        setMenu(MenuHelper.backMenu(), album.uploadAllowed ? CommandScreen.createOptionsWith(new MenuDescriptor[]{new MenuDescriptor("upload", 8, 6, null)}, false) : null);
        fill();
    }

    private void fill() {
        if (grid == null || album.photos == null) {
            return;
        }
        // A fresh ItemList model discards the rows from any earlier fill.
        grid.setModel(new ItemList());
        if (album.photos.length == 0) {
            grid.setTitle("No photos in this album");
        }
        SelectableContainer row = null;
        for (int i = 0; i < album.photos.length; i++) {
            // Every third photo starts a new 64-pixel row; for example, 7 photos make rows of 3, 3
            // and 1.
            if (i % COLUMNS == 0) {
                row = new SelectableContainer((byte) 0);
                row.setPosition(new SizedLayout(-100, 64));
                grid.addChild(row);
            }
            Photo photo = album.photos[i];
            PhotoScreen thumb = new PhotoScreen(cache, true, true);
            // Each thumbnail takes a third of the row width, given as -100 / 3, which is -33.
            thumb.setPosition(new SizedLayout(-100 / COLUMNS, 64));
            MenuDescriptor[] descriptors = null;
            if (menu != null) {
                descriptors = new MenuDescriptor[menu.length];
                for (int j = 0; j < menu.length; j++) {
                    // Copies each album menu entry with the photo as its event data, so the chosen
                    // action applies to that photo.
                    descriptors[j] = new MenuDescriptor(menu[j].label, menu[j].eventType, menu[j].eventCode, photo);
                }
            }
            thumb.setPhoto(photo, descriptors);
            row.addChild(thumb);
        }
        selectFirstFocusable();
    }

    public final void handleCommand(int type, int code, Object data) {
        if (type == 8 && (code == 5 || code == 12)) {
            fill();
            Component.goBack();
            return;
        }
        super.handleCommand(type, code, data);
    }
}
