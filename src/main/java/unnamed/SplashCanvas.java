package unnamed;

import com.valrivel.client.system.cache.CachedImage;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas {
	private final String version;
	final long startTime;
	private Image logoImage;
	private Image softKeyBarImage;
	boolean skipRequested;
	Thread loaderThread;
	
	public SplashCanvas(String version) {
		this.version = version;
		this.startTime = System.currentTimeMillis();
		this.setFullScreenMode(true);
	}
	
	public final void paint(Graphics g) {
		int canvasWidth = this.getWidth();
		int canvasHeight = this.getHeight();

		// The larger logo is used when the canvas is taller than 200 pixels.
		if (this.logoImage == null) {
			if (canvasHeight > 200) {
				// Large logo
				try {
					this.logoImage = Image.createImage(this.getClass().getResourceAsStream("/logo-200x93x8.png"));
				} catch (IOException e) {}
			} else {
				// Small logo
				try {
					this.logoImage = Image.createImage(this.getClass().getResourceAsStream("/logo-128x40x8.png"));
				} catch (IOException e) {}
			}
		}
		if (this.softKeyBarImage == null) {
			try {
				softKeyBarImage = Image.createImage(getClass().getResourceAsStream("/softKeyBarBackground.png"));

				Font f = g.getFont();
				int barHeight = f.getHeight() + 4;
				
				// The bar image is scaled to 16 pixels wide and one font height plus 4 tall, then
				// tiled every 16 pixels along the bottom.
				softKeyBarImage = (Image) MediaFactory.getInstance().scaleImage(new LcdImage(softKeyBarImage),
						16, barHeight).getHandle();
			} catch (IOException e) {}
		}

		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.drawImage(logoImage, canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

		for (int x = 0, y = canvasHeight - softKeyBarImage.getHeight(); x < canvasWidth; x += 16) {
			g.drawImage(softKeyBarImage, x, y, 0);
		}

		final int yStart = logoImage.getHeight();
		int y = yStart;

		final int freeSpace = canvasHeight - yStart - softKeyBarImage.getHeight();

		final Font font = g.getFont();

		String desc = "Invite friends to Chatterly, share the fun";
		TextMeasurer measurer = new TextMeasurer(font);
		int paddingX = 2;
		int width = canvasWidth - paddingX * 2;
		String[] lines = TextUtils.wrapText(desc, measurer, width);
		int totalLines = lines.length + 3;
		int descriptionHeight = font.getHeight() * totalLines;
		int remainingSpace = freeSpace - descriptionHeight;
		int spacing;
		int textHeight = font.getHeight();

		g.setColor(0x777777);
		
		// Example: a canvas 160 high with a logo of 40 and a bar of 18 gives 102 free. A font of
		// 14 with 2 wrapped lines needs 70, leaving 32 and a spacing of 8, so the lines start at
		// 48 and Loading sits at 84.
		if (remainingSpace >= 0) {
			// Have enough space: split the rest over four gaps
			spacing = remainingSpace / 4;
			y = yStart + spacing;
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				g.drawString(line, paddingX + ((canvasWidth - paddingX * 2) / 2), y, Graphics.HCENTER | Graphics.TOP);
				y += font.getHeight();
			}
		} else {
			int usedSpace = descriptionHeight;
			int extraLinesHeight = descriptionHeight - lines.length * font.getHeight();
			spacing = (remainingSpace + usedSpace - extraLinesHeight) / 3;
		}
		
		y += spacing;
		g.drawString("Loading...", canvasWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
		
		y += textHeight + spacing;
		g.drawString("(c) Chatterly Inc. 2009", canvasWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
		
		y += textHeight + spacing / 2;
		g.drawString("version " + this.version, canvasWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
	}


	protected final void keyPressed(int keyCode) {
		this.skipRequested = true;
		
		if (this.loaderThread != null) {
			this.loaderThread.interrupt();
		}
	}
}
