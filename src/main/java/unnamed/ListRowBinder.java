package unnamed;

final class ListRowBinder extends ItemLayout {
    private final MessageGadget panel;

    public ListRowBinder(final MessageGadget panel) {
        super(-100, 0);
        this.panel = panel;
    }

    public final void onResize(int width) {
        if (MessageGadget.getItemOf(panel).avatars != null && MessageGadget.hasUnread()) {
            final MessageGadget target = panel;
            final ListRowBinder binder = this;
            final int unread = MessageGadget.unreadCount();
            NativeImage unreadAvatar;
            if ((unreadAvatar = AvatarLoader.findAvatar(MessageGadget.getItemOf(binder.panel).avatars, new Integer(unread))) == null) unreadAvatar = MessageGadget.getThemeOf(binder.panel).getImage(10);
            MessageGadget.setAvatarOf(target, unreadAvatar);
        }
        height = panel.getRowHeight(width);
    }
}
