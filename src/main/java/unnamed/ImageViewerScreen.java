/*
 * Shows one photo full-screen through a `PhotoScreen` child built from the photo and a cache.
 * `onLoad` sets the header title to the caption and adds the header before the child. It then
 * installs a back menu and an options menu holding a single share entry, and finally calls
 * `finish`. Command 1 with internal id 1, and any incoming message, both make the child handle a
 * press.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.media.Photo;

public final class ImageViewerScreen extends BaseScreen {
    private final Photo photo;
    private final PhotoScreen controller;

    public ImageViewerScreen(final Photo item, CacheStore cache) {
        super("ImageViewerScreen");
        this.photo = item;
        this.controller = new PhotoScreen(photo, cache);
    }

    public final void onLoad() {
        setHeaderTitle(photo.caption);
        addHeader();
        addChild(controller);
        final MenuDescriptor[] menu = new MenuDescriptor[] {
            PhotoGadget.createShareDescriptor(photo)
        };
        setMenu(MenuHelper.getInstance().backMenu(), CommandScreen.createOptionsWith(menu, false));
        finish();
    }

    /**
     * Native id 1 is consumed here whatever the internal id. Only internal id 1 acts, and other
     * internal ids under native id 1 never reach `super`.
     */
    public final void handleCommand(int nativeControllerId, final int internalControllerId, Object nativeComponent) {
        switch(nativeControllerId) {
            case 1:
                if (internalControllerId == 1) controller.press();
                break;
            default:
                super.handleCommand(nativeControllerId, internalControllerId, nativeComponent);
                break;
        }
    }

    /**
     * Every message id causes a press; `msgId` is not inspected.
     */
    public final void onMessage(String msgId) {
        controller.press();
    }
}
