package unnamed;

/**
 * Placeholder row a ScrollableChatList shows while it has no items: its title on one row, or
 * centred and wrapped as the list asks.
 */
public final class ItemListPanel extends TextItem {
    public ItemListPanel(String title) {
        super(title, -100, 0, false);
    }
}
