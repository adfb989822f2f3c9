package unnamed;

final class ListRowBinder extends ItemLayout {
    private final MessageGadget panel;

    public ListRowBinder(final MessageGadget panel) {
        super(-100, 0);
        this.panel = panel;
    }

    public final void onResize(int width) {
        if (panel.avatars != null && MessageGadget.isImageLoadingEnabled()) {
            final MessageGadget target = panel;
            final ListRowBinder binder = this;
            final int unread = MessageGadget.getImageSize();
            NativeImage unreadAvatar;
            if ((unreadAvatar = AvatarLoader.findAvatar(binder.panel.avatars, new Integer(unread))) == null) unreadAvatar = binder.panel.resources.getImageById(10);
            target.avatar = unreadAvatar;
        }
        height = panel.getRowHeight(width);
    }
}
