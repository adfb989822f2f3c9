package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font with the width measures the text layout uses.
 */
public final class TextMeasurer
{
	public final Font font;

	public TextMeasurer(Font font)
	{
		this.font = font;
	}

	public final int stringWidth(String text)
	{
		return font.stringWidth(text);
	}

	public final int charWidth(char c)
	{
		return font.charWidth(c);
	}

	/**
	 * Width of the first length characters of text.
	 */
	public final int substringWidth(String text, int length)
	{
		return font.substringWidth(text, 0, length);
	}

	/**
	 * Width of the first length characters of data.
	 */
	public final int charsWidth(char[] data, int length)
	{
		return font.charsWidth(data, 0, length);
	}

	/**
	 * Face, style and size in one int; equal for equal fonts.
	 */
	public final int getFontFlags()
	{
		return font.getFace() | font.getStyle() | font.getSize();
	}
}
