/*
 * Lays out a text item's rows. reload sets one unwrapped line, widens fixed-width items to text
 * plus padding, and gives left-aligned items one row height. onResize wraps selectable
 * left-aligned text to the available width, or truncates other left-aligned text to one line.
 */
package unnamed;

final class WrappedTextRow extends ItemLayout {

    private final TextItem item;
    String[] lines;

    WrappedTextRow(TextItem item, int width, int height) {
        super(width, height);
        this.item = item;
        reload();
    }

    public final void reload() {
        if (item.fixedWidth) {
            width = item.font.stringWidth(item.text) + item.paddingLeft + item.paddingRight;
        }
        if (item.leftAligned) {
            height = getRowHeight();
            getRowHeight();
        }
        lines = new String[] { item.text };
    }

    public final void onResize(int availableWidth) {
        if (item.leftAligned) {
            if (item.selectable) {
                lines = TextUtils.wrapText(item.text, item.font, availableWidth - item.paddingLeft - item.paddingRight);
                height = lines.length * getRowHeight();
                return;
            }
            lines = new String[] { TextUtils.truncate(item.text, availableWidth - item.paddingLeft - item.paddingRight, item.font, true) };
            height = getRowHeight();
        }
    }

    /**
     * Font height plus 2; with a font 14 high, three wrapped lines give 3 * 16 = 48.
     */
    public final int getRowHeight() {
        return item.font.font.getHeight() + 2 /* spacing */;
    }
}
