/*
 * Replacement (stand-in) of the program's backend server: its image store. Seeded images are tiny
 * generated pictures in one colour; uploads keep their bytes. Requests are scaled to fit the asked
 * size and written in the asked format.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

final class Images {
	static final int SIZE = 96;

	/** Key to byte[] (stored image) or Integer (colour of a picture generated on each use). */
	private final Hashtable store = new Hashtable();

	void put(String key, Object value) {
		store.put(key, value);
	}

	/** Returns {bytes, Integer original width, Integer original height}, or null for an unknown key. */
	Object[] get(String key, int w, int h, String format) {
		Object v = store.get(key);
		if (v == null && key.startsWith("avatar/")) v = new Integer(key.hashCode());
		if (v == null) return null;
		try {
			BufferedImage img;
			if (v instanceof Integer) {
				img = generate(((Integer) v).intValue(), key.startsWith("community/") ? 16 : SIZE);
			} else {
				img = ImageIO.read(new ByteArrayInputStream((byte[]) v));
				if (img == null) return new Object[] {v, new Integer(0), new Integer(0)};
			}
			Integer ow = new Integer(img.getWidth());
			Integer oh = new Integer(img.getHeight());
			if (w > 0 && h > 0) img = scale(img, w, h);
			return new Object[] {encode(img, format), ow, oh};
		} catch (IOException e) {
			return null;
		}
	}

	private static BufferedImage generate(int colour, int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = new Color(colour & 0xFFFFFF);
		g.setColor(c);
		g.fillRect(0, 0, size, size);
		g.setColor(c.brighter());
		g.fillOval(size / 4, size / 4, size / 2, size / 2);
		g.dispose();
		return img;
	}

	/** Keeps the aspect ratio: the result fits inside w x h. */
	private static BufferedImage scale(BufferedImage src, int w, int h) {
		double f = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
		int nw = Math.max(1, (int) Math.round(src.getWidth() * f));
		int nh = Math.max(1, (int) Math.round(src.getHeight() * f));
		BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, nw, nh, null);
		g.dispose();
		return out;
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		String f = format != null && format.toUpperCase().startsWith("JP") ? "jpg" : "png";
		if (f.equals("jpg") && img.getType() != BufferedImage.TYPE_INT_RGB) {
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			img = rgb;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, f, out);
		return out.toByteArray();
	}
}
