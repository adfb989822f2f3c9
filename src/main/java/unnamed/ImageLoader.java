/*
 * Static image helpers: readImage pulls a thumbnail from a file resource, and scaleImage resizes
 * an image through MediaFactory.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoader {
	private static ImageLoader instance = null;
	
	public static ImageLoader getInstance() {
		if (ImageLoader.instance == null) {
			ImageLoader.instance = new ImageLoader();
		}
		
		return ImageLoader.instance;
	}
	
	/**
	 * Returns null when opening or reading fails; the stream is closed in every case.
	 */
	public static NativeImage readImage(FileResource file) {
		NativeImage image = null;
		InputStream stream = null;
		
		try {
			image = ThumbnailExtractor.readThumbnail(stream = file.openStream());
		} catch (IOException e) {
			return image;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				// Ignored
			}
		}
		
		return image;
	}
	
	public static NativeImage scaleImage(NativeImage image, int newWidth, int newHeight, boolean keepAspect) {
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			
			// Fits the image inside newWidth x newHeight. Example: 200x100 into 100x80 gives
			// 100x50, and 100x200 into 100x80 gives 40x80.
			if (keepAspect) {
				int finalWidth = height * newWidth / width;
				
				if (finalWidth > newHeight) {
					newWidth = width * newHeight / height;
				} else {
					newHeight = finalWidth;
				}
			}

			image = MediaFactory.getInstance().scaleImage(image, newWidth, newHeight);
		}
		
		return image;
	}
}
