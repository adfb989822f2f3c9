package unnamed;

/**
 * Image handle drawn through Graphics2, with its own width and height.
 */
public interface NativeImage {

  Object getHandle();

  Graphics2 getGraphics();

  int getHeight();

  void fillPixels(int[] dstPixels, int dstX, int dstY, int x, int y, int width);

  int getWidth();

 
}
