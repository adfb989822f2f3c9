package unnamed;

/**
 * Layout that wraps the owner's text to the available width
 * (the width minus 2 times the 10 pixel margin, minus 2).
 */
final class CheckBoxLayout extends ItemLayout
{
	/**
	 * Broken lines of the text, the text is broken based on the width of the control
	 */
	String[] lines;

	/**
	 * Owner of the text and its font
	 */
	private final CheckBoxItem owner;

	/**
	 * Creates a new Layout of the text within the checkbox
	 * @param owner compound checkbox
	 */
	CheckBoxLayout(CheckBoxItem owner)
	{
		// The height is the font height, but never below 14.
		super(-100, Math.max(owner.labelFont.font.getHeight(), 14)); //minimum height for checkbox
		this.owner = owner;
	}

	/**
	 * it is in resize where the text is wrapped using TextUtils to fill the complete width and a height
	 * @param width Width given to the layout to base the height calculation
	 */
	public final void onResize(int width)	{
		// A ten pixel margin on each side plus 2, so a width of 200 leaves 178 for text.
		int contentWidth = width - 10 * 2 /*text*/ - 2;

		this.lines = TextUtils.wrapText(owner.text, owner.labelFont, contentWidth, 1);
		// For example, three lines of a 12 px font give 36. An empty result still keeps 14.
		this.height = Math.max(this.lines.length * owner.labelFont.font.getHeight(), 14);
	}
}
