package unnamed;

/**
 * Owner of a MessageBlock layout: a row that shows its message's header and footer on one line
 * and up to two lines of body, each in its own font.
 */
abstract class MessageSource
{
	/** the three parts of the shown message */
	interface Parts
	{
		String getHeader();

		String getBody();

		String getFooter();
	}

	Parts message;
	TextMeasurer headerFont;
	TextMeasurer bodyFont;
	TextMeasurer footerFont;

	/** row height at the given width */
	abstract int computeHeight(int width);
}
