/*
 * Platform abstraction for fonts and images, held in one static instance. A subclass sets it
 * through the protected field, and getInstance returns null until one does.
 */
package unnamed;

import java.io.InputStream;

public abstract class MediaFactory {
   protected static MediaFactory instance;

   public static MediaFactory getInstance() {
      return instance;
   }

   public abstract TextMeasurer createFont(int face, int style, int size);

   public abstract NativeImage decodeImage(byte[] data, int length);

   public abstract NativeImage loadImage(InputStream input);

   public abstract NativeImage createBlankImage(int width, int height);

   public abstract NativeImage loadImageResource(String path);

   public abstract NativeImage scaleImage(NativeImage image, int width, int height);
}
