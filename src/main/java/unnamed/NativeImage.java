package unnamed;

/**
 * Image handle drawn through GraphicsContext, with its own width and height.
 */
public interface NativeImage {

  Object getHandle();

  GraphicsContext getGraphics();

  int getHeight();

  void fillPixels(int[] rgb, int scanline, int x, int y, int width, int height);

  int getWidth();

 
}
