package unnamed;

/**
 * Placeholder row a ScrollableChatList shows while it has no items: its title, centred.
 */
public final class ItemListPanel extends TextItem {
    public ItemListPanel(String title) {
        super(title, -100, 0, false);
        centered = true;
    }
}
