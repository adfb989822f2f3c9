package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The info bar form displays the current album name and the navigation
 * arrows.
 */
public final class InfoBarForm extends Component {

    /**
     * Arrow image index used when {@code repaintRequested} is not set
     */
    private final int leftIndex;

    /**
     * Arrow image index used when {@code repaintRequested} is set
     */
    private final int rightIndex;

    /**
     * Album whose title is displayed in the info bar
     */
    public final int albumId;

    /**
     * Text that will be displayed in the info bar
     */
    private final String title;

    /**
     * Font used to paint album name
     */
    private final TextMeasurer font;

    /**
     * Form's max height
     */
    private int maxHeight;

    public InfoBarForm(int leftIndex, int rightIndex, int albumId, int height) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
        this.albumId = albumId;
        this.title = resources.getStringAt(this.albumId);
        this.font = App.getInstance().getStyles().getFontById(3);

        // Lower clamp for the height: the font height plus a 2 pixel margin above and below, so
        // a 12 pixel font gives 16.
        final int minHeight = 2 + font.font.getHeight() + 2;
        NativeImage image = resources.getImage(28, -1, true);
        maxHeight = image.getHeight();

        // Calculate and set the current height
        if (height < minHeight) {
            height = minHeight;
        } else if (height > maxHeight) {
            height = maxHeight;
        }
        // The requested height has been clamped into [minHeight, maxHeight]; with minHeight 16
        // and maxHeight 40, a request of 10 becomes 16 and 50 becomes 40.
        setPosition(new SizedLayout(-100, height));
    }

    public final void handleCommand(int type, int param, Object object) {
        switch (type) {
        // Type 4 with param 1 or 2 sends event 5 with 1 or 0; any other param under type 4 is
        // dropped without reaching super.
        case 4:
            switch (param) {
            case 1:
                Component.sendEvent(5, 1, null);
                break;
            case 2:
                Component.sendEvent(5, 0, null);
                break;
            }
            break;

        default:
            super.handleCommand(type, param, object);
            break;
        }
    }

    public final void paint(GraphicsContext g, int w, int h) {
        // Set the default font
        g.setFont(font);

        // Paint the background
        final int type = repaintRequested ? 27 : 28;
        NativeImage back = resources.loadImage(type, 16, h, false, true);
        // Background tiles are 16 pixels wide; a width of 40 draws tiles at 0, 16 and 32.
        for (int dx = 0; dx < w; dx += 16) {
            g.drawImage(back, dx, 0, 0);
        }

        NativeImage arrow = resources.getImageById(29);
        g.setColor(48, 128, 240);
        // Both side strips take the width of icon 29, whichever arrow image is drawn later.
        g.fillRect(0, 0, arrow.getWidth(), h);
        g.fillRect(w - arrow.getWidth(), 0, arrow.getWidth(), h);

        // Draw properly oriented arrow icons; the opposite arrow is loaded as well
        int x = 0;
        if (repaintRequested) {
            arrow = resources.getImage(rightIndex, h, true);
            if (arrow != null) {
                resources.getImage(leftIndex, h, true);
            }
        } else {
            arrow = resources.getImage(leftIndex, h, true);
            if (arrow != null) {
                resources.getImage(rightIndex, h, true);
            }
        }
        // If no arrow image is available, x stays 0 and the text starts 10 pixels from the left.
        if (arrow != null) {
            g.drawImage(arrow, 7, h / 2, Graphics.VCENTER | Graphics.LEFT);
            x = arrow.getWidth();
        }

        // Draw the text
        g.setColor(repaintRequested ? resources.getIntById(53) : 0);
        // Text starts 10 pixels right of the arrow and keeps 6 pixels free on the right; with w
        // 176 and an arrow 12 wide it starts at 22 and gets 148 pixels.
        g.drawString(TextUtils.truncate(title, w - 7 - x - 3 - 6, font, true), x + 7 + 3, h, Graphics.LEFT);
    }

    public final boolean hasFocusedChild() {
        return true;
    }
}
