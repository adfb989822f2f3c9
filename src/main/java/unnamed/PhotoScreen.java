/*
 * Shows one Photo as a framed image fetched from a CacheStore, sized to fit inside the device
 * area, and falls back to a style image when the cache returns none. Setting a photo, through the
 * constructor or setPhoto, also calls linkAliases on the store with the photo's title and id. In
 * action 4, the data values 1 to 4 are mapped to type 5 events with subtypes 0 to 3.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.media.Photo;

public final class PhotoScreen extends Component {
	private final boolean thumbnail;
	private final boolean selectable;
	private final CacheStore cache;
	private Photo photo;
	private boolean pressed;
	
	public PhotoScreen(CacheStore cache, boolean thumbnail, boolean selectable) {
		this.cache = cache;
        this.thumbnail = thumbnail;
        this.selectable = selectable;
		setPosition(new SizedLayout(-100, -100));
        setVisible(true);
	}
	public PhotoScreen(Photo photo, CacheStore loader) {
		this(loader, false, false);
        setMenuDescriptors(null);
        this.photo = photo;
        // Makes the same linkAliases call as setPhoto, so both ways of setting a photo leave the
        // store in the same state.
        loader.linkAliases(photo.title, photo.id, 1);
        setVisible(true);
	}
	
    public final void setPhoto(Photo photo, MenuDescriptor[] descriptors) {
    	setMenuDescriptors(descriptors);
        this.photo = photo;
        // photo is dereferenced here, so a null photo fails.
        cache.linkAliases(this.photo.title, this.photo.id, 1);
    }
    
    public final Photo getPhoto() {
        return photo;
    }

    public final void paint(GraphicsContext g, int deviceWidth, int deviceHeight) {
        // A 4-pixel margin is kept on each side and a 2-pixel border inside the frame. For a
        // 100x80 device: frame 92x72, inner 88x68; a 40x30 image gives x 24, y 19, and a 44x34
        // frame drawn at (28,23).
        int w = deviceWidth - 8;
        int h = deviceHeight - 8;
        int outerWidth = w -
                     4;
        int outerHeight = h -
                      4;
        int x = 0;
        int y = 0;
        NativeImage image = null;
        if (photo != null) {
            // Thumbnails are looked up by photo.title, full views by photo.id.
            image =  cache.getImage(thumbnail
                                         ? photo.title
                                         : photo.id, outerWidth,
                                         outerHeight, "JPG",
                                         1);
        }
        if (image != null) {
            // center the image inside the frame and shrink the frame around it
            x = (outerWidth - image.getWidth()) / 2;
            y = (outerHeight - image.getHeight()) / 2;
            w = (outerWidth = image.getWidth()) + 4;
            h = (outerHeight = image.getHeight()) + 4;
        }
        if (repaintRequested) {
            g.setColor(Resources.getColor(52));
        } else {
            g.setColor(Resources.getColor(90));
        }
        g.fillRect(x + 4, y + 4, w, h);
        g.setColor(Resources.getColor(53));
        g.fillRect(x + 4 + 2, y + 4 + 2, outerWidth,
                   outerHeight);
        // The fallback image depends on pressed: image 5 after press, image 10 before it.
        if (image == null) {
            ResourceProvider res = App.getInstance().
                                   getStyles();
            if (pressed) {
                image = res.getImageById(5);
            } else {
                image = res.getImageById(10);
            }
        }
        g.drawImage(image, deviceWidth / 2, deviceHeight / 2,
                    3);
        if (repaintRequested) {
            // While repaintRequested is set, the current vertical translation is stored as the
            // menu position.
            setMenuY(g.graphics.getTranslateY());
        }
    }
    
    public final void handleCommand(int action, int data, Object e) {
        // Actions other than 4 are ignored without reaching the superclass; data values other than
        // 1 to 4 go to super.
        switch (action) {
        case 4:
            switch (data) {
            case 4:
                Component.sendEventWithArg(5, 0x0, null, 10);
                break;
            case 3:
                Component.sendEventWithArg(5, 0x1, null, 10);
                break;
            case 1:
                Component.sendEventWithArg(5, 0x2, null, 10);
                break;
            case 2:
            	Component.sendEventWithArg(5, 0x3, null, 10);
                break;
            default:
                super.handleCommand(action, data, e);
            }
            break;
        }
    }
    public final void press() {
    	// Changes the fallback image on later paints, then leaves the screen.
    	pressed = true;
        goBack();
    }
    public final boolean hasFocusedChild() {
        // True only for a selectable screen that is visible.
        return selectable && isVisible();
    }
}
