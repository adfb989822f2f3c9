package unnamed;

/**
 * Owner of a BufferedText layout: a row that shows its reader's text, truncated to the width
 * left after its prefix, in its measurer's font.
 */
abstract class StreamSource
{
	TextItem reader;
	TextMeasurer measurer;

	/** width taken before the text */
	abstract int getPrefixLength();

	/** row height at the given width */
	abstract int measure(int width);
}
