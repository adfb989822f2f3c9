/*
 * Wraps the owner's current text to the item width and, when autoHeight is set, sizes the item to
 * the wrapped lines.
 */
package unnamed;

final class WrappedTextItem extends ItemLayout {
    private final boolean autoHeight;
    private final TextInputComponent owner;
    String[] lines;

    WrappedTextItem(TextInputComponent owner, int width, boolean autoHeight) {
        super(width, 0);
        this.owner = owner;
        this.autoHeight = autoHeight;
        if( autoHeight )
			height = measureHeight();
	}
	public final void onResize(int width) {
        // While the owner is repainting, only the height is recomputed and lines are kept.
        if (owner.repaintRequested) {
            if (autoHeight) {
                height = measureHeight();
            }
        } else {
            String value = owner.text;
            // The edit buffer, up to owner.length chars, takes the place of owner.text when
            // present.
            if (owner.buffer != null) {
                value = new String(owner.buffer, 0,
                                   owner.length);
            }
            lines = TextUtils.wrapText(value, owner.measurer,
                                       width);
            if (autoHeight) {
                if (lines.length == 1)
					height = measureHeight();
				else
					height = 2 + lines.length *
						owner.measurer.font.getHeight() +
						2;
            }
        }
    }
	private int measureHeight() {
        // Ascent plus twice the descent plus padding: ascent 10 and descent 3 give 20.
        return 2 + TextMetrics.getAscent(owner.measurer) +
			(TextMetrics.getDescent(owner.measurer)
             << 1) + 2;
    }
}
