/*
 * Lays out a wall-post row: it computes a one-line title and the wrapped body of the post message,
 * plus the contact name label on request, each sized to the text width left after fixed margins
 * and the avatar. Text is recomputed only when the width changes, while the row height is asked of
 * the gadget on every resize.
 */
package unnamed;

final class TextRowItem extends ItemLayout {
    private int lastWidth;
    String title;
    String[] details;
    private final WallPostGadget gadget;

    public TextRowItem(final WallPostGadget gadget) {
        super(-100, 0);
        this.gadget = gadget;
        marginLeft = 8;
        marginTop = 8;
        paddingLeft = 16;
        paddingTop = 16;
    }

    /**
     * `lastWidth` starts at 0, so a first resize to width 0 never loads text, and `title` and
     * `details` stay null until a nonzero width arrives.
     */
    public final void onResize(int width) {
        if (width != lastWidth) {
            loadText(width);
            lastWidth = width;
        }
        height = gadget.getRowHeight(width);
    }

    public final void loadText(int width) {
        width = offsetFor(width);
        // `title` is the message cut to a single line, and `details` is the same message wrapped
        // over as many lines as needed, both in the body font.
        title = TextUtils.truncate(gadget.post.message, width, WallPostGadget.fontBody, true);
        details = TextUtils.wrapText(gadget.post.message, WallPostGadget.fontBody, width);
    }

    public final String readLabel(int width) {
        width = offsetFor(width);
        // Without a contact the label is empty; otherwise the contact name is cut to the width in
        // the title font.
        return gadget.contact == null ? "" : TextUtils.truncate(gadget.contact.getName(), width, WallPostGadget.fontTitle, true);
    }

    /**
     * Removes 52 pixels of fixed spacing plus the avatar size. For example, width 240 with a
     * 48-pixel avatar leaves 140.
     */
    public static int offsetFor(int width) {
        width -= 16;
        width -= 4;
        width -= 4;
        width -= AvatarLoader.getAvatarSize();
        width -= 4;
        width -= 4;
        width -= 4;
        width -= 16;
        return width;
    }
}
