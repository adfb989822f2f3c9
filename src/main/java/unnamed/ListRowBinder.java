/*
 * Lays out a message row for a `MessageGadget`: on each resize it picks the avatar image matching
 * the current image size, when image loading is on and avatars exist, then takes the row height
 * for the new width from the panel.
 */
package unnamed;

final class ListRowBinder extends ItemLayout {
    private final MessageGadget panel;

    public ListRowBinder(final MessageGadget panel) {
        super(-100, 0);
        this.panel = panel;
    }

    public final void onResize(int width) {
        if (panel.avatars != null && MessageGadget.isImageLoadingEnabled()) {
            final int imageSize = MessageGadget.getImageSize();
            NativeImage avatar;
            // When no avatar of this size is found, resource image 10 from the panel is used
            // instead.
            if ((avatar = AvatarLoader.findAvatar(panel.avatars, new Integer(imageSize))) == null) avatar = panel.resources.getImageById(10);
            panel.avatar = avatar;
        }
        height = panel.getRowHeight(width);
    }
}
