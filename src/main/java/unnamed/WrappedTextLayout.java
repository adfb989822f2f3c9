/*
 * Lays out a channel row by truncating the channel name to the width left beside the owner's
 * header, redone only when the width changes, and takes its height from the owner's row height.
 */
package unnamed;

final class WrappedTextLayout extends ItemLayout {
    private final ChannelView owner;
    private int lastWidth;
    String text;

    public WrappedTextLayout(ChannelView owner) {
        super(-100, 0);
        this.owner = owner;
    }

    public final void onResize(final int maxWidth) {
        // lastWidth starts at 0, so a first call with width 0 leaves text null.
        if (maxWidth != lastWidth) {
            // e.g. maxWidth 176 with a 30-wide header gives 34 here, leaving 176 - 34 - 8 = 134
            // for the name.
            final int headerWidth = (owner.header != null) ? (owner.header.getWidth() + 4) : 0;

            text = TextUtils.truncate(owner.channel.getName(), maxWidth - headerWidth - 4 - 4, owner.font, true);
            lastWidth = maxWidth;
        }
        height = owner.getRowHeight(maxWidth);
    }
}
