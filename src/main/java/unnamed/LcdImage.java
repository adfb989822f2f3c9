/*
 * Wraps an LCDUI Image as a NativeImage: size queries are forwarded to it, the Image itself is
 * returned as the handle, and getGraphics draws onto it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LcdImage implements NativeImage {
    private Image image;
    
    public LcdImage(Image img) {
        this.image = img;
    }
    
    
    public final int getHeight() {
        return image.getHeight();
    }
    
    public final int getWidth() {
        return image.getWidth();
    }
    
    public final GraphicsContext getGraphics() {
        // A new GraphicsContext is created on each call.
        return new GraphicsContext(this.image);
    }
    
    public final Object getHandle() {
        return this.image;
    }
    
    public final void fillPixels(int[] rgb, int scanline, int x, int y, int w, int h) {
        // Copies the w-by-h region at (x, y) into rgb starting at index 0, with scanline as the
        // row stride.
        image.getRGB(rgb, 0, scanline, x, y, w, h);
    }
}
