/*
 * Keeps a copy of the source's text truncated to fit a given width, redoing the truncation only
 * when the width changes but re-measuring the height on every resize.
 */
package unnamed;

final class BufferedText extends ItemLayout {

	private int cachedWidth;

	String text;

	private final StreamSource source;

	public BufferedText(StreamSource source) {
		super(-100, 0);
		this.source = source;
	}

	public final void onResize(int maxWidth) {
		if (maxWidth != this.cachedWidth) {
			// Sixteen pixels in total, plus the source's prefix length, are kept back from the
			// width before truncating.
			int maxSourceWidth = maxWidth - 4 - this.source.getPrefixLength() - 4 - 4;
			this.text = TextUtils.truncate(this.source.reader.text, maxSourceWidth, this.source.measurer, true);

			this.cachedWidth = maxWidth;
		}

		this.height = this.source.measure(maxWidth);
	}
}
