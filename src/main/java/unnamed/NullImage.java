/*
 * Shared empty image with zero width and height, no graphics context or handle, and pixel fills
 * that are ignored, for places that need an image object.
 */
package unnamed;

public final class NullImage implements NativeImage
{
    public static final NullImage INSTANCE = new NullImage();
    
    private NullImage()
    {
    }
    
    public final GraphicsContext getGraphics()
    {
        return null;
    }
    
    public final int getHeight()
    {
        return 0;
    }
    
    public final void fillPixels(int[] rgb, int scanline, int x, int y, int width, int height)
    {
    }
    
    public final Object getHandle()
    {
        return null;
    }
    
    public final int getWidth()
    {
        return 0;
    }
}
