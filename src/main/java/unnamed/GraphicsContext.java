package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing surface over an LCDUI Graphics, for the main canvas or for a mutable image; draws
 * NativeImages, and text in the font set with setFont.
 */
public final class GraphicsContext
{
	public final Graphics graphics;
	/** null when drawing into an image */
	public final MidletCanvas canvas;

	public GraphicsContext(MidletCanvas canvas, Graphics graphics)
	{
		this.canvas = canvas;
		this.graphics = graphics;
	}

	public GraphicsContext(Image image)
	{
		this(null, image.getGraphics());
	}

	public final void setColor(int rgb)
	{
		graphics.setColor(rgb);
	}

	public final void setColor(int red, int green, int blue)
	{
		graphics.setColor(red, green, blue);
	}

	public final void setFont(TextMeasurer measurer)
	{
		graphics.setFont(measurer.font);
	}

	public final void translate(int x, int y)
	{
		graphics.translate(x, y);
	}

	public final void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
	}

	/**
	 * Narrows the clip to width x height at the current origin.
	 */
	public final void setClip(int width, int height)
	{
		graphics.clipRect(0, 0, width, height);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}

	public final void drawRect(int x, int y, int width, int height)
	{
		graphics.drawRect(x, y, width, height);
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	/**
	 * Top of a line of the current font centred vertically in height.
	 */
	private int centred(int height)
	{
		return (height - graphics.getFont().getHeight()) / 2;
	}

	/**
	 * An anchor with a horizontal part only takes y as the height of a box to centre the line
	 * in; 0 is TOP | LEFT.
	 */
	public final void drawString(String text, int x, int y, int anchor)
	{
		if (anchor != 0 && (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
		{
			y = centred(y);
			anchor |= Graphics.TOP;
		}
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * The first length characters, from x, centred vertically in height.
	 */
	public final void drawChars(char[] data, int length, int x, int height)
	{
		graphics.drawChars(data, 0, length, x, centred(height), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One line from x, centred vertically in height, underlined at its baseline when asked.
	 */
	public final void drawLabel(String text, int x, int height, boolean underlined)
	{
		int y = centred(height);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		if (underlined)
		{
			Font font = graphics.getFont();
			int baseline = y + font.getBaselinePosition();
			graphics.drawLine(x, baseline, x + font.stringWidth(text), baseline);
		}
	}

	public final void drawImage(NativeImage image, int x, int y, int anchor)
	{
		graphics.drawImage((Image) image.getHandle(), x, y, anchor);
	}

	/**
	 * Draws the part of a horizontal strip that starts at srcX.
	 */
	public final void drawRegion(NativeImage image, int srcX, int srcWidth, int srcHeight, int x, int y, int anchor)
	{
		graphics.drawRegion((Image) image.getHandle(), srcX, 0, srcWidth, srcHeight, Sprite.TRANS_NONE, x, y, anchor);
	}

	/**
	 * Draws ARGB pixels taken from offset 0 of rgb at (0, y).
	 */
	public final void drawPixels(int[] rgb, int scanlength, int y, int width, int height)
	{
		graphics.drawRGB(rgb, 0, scanlength, 0, y, width, height, true);
	}
}
