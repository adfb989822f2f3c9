package unnamed;

/**
 * Image handle drawn through GraphicsContext, with its own width and height.
 */
public interface NativeImage {

  Object getHandle();

  GraphicsContext getGraphics();

  int getHeight();

  void fillPixels(int[] dstPixels, int dstX, int dstY, int x, int y, int width);

  int getWidth();

 
}
