/*
 * Text item whose background is a rounded rectangle twice the item height. It is placed so the
 * rounded corners sit on the top edge when arrowUp, else on the bottom edge, and it uses the focus
 * colour while repaintRequested.
 */
package unnamed;

public final class ArrowItem extends TextItem {

    private boolean arrowUp = true;

    public ArrowItem(String text) {
        super(text, -100, 0, false);
    }

    protected final void paintBackground(GraphicsContext g, int width, int height) {
        if (repaintRequested) {
            g.setColor(focusBackground);
        } else {
            g.setColor(normalBackground);
        }
        if (arrowUp) {
            g.fillRoundRect(0, 0, width, height << 1, height, height);
            return;
        }
        g.fillRoundRect(0, -height, width, height << 1, height, height);
    }
}
