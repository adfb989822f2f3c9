/*
 * Read-only scrolling text view. When painted at a new width, it word-wraps every item with that
 * item's font into one flat list of lines, recording each line's pixel offset and each item's
 * first line. It then draws from the current top line downward and adds a proportional scrollbar
 * when the content is taller than the view. Scroll commands move the top line by one.
 */
package unnamed;

import java.util.Vector;

public final class ListView extends Component {
    /**
     * The width the lines were last wrapped for; it starts at 0, so the first paint at any
     * non-zero width wraps.
     */
    private int cachedWidth;
    private int viewHeight;
    private String[] items;
    private TextMeasurer[] itemFonts;
    /**
     * lines, lineFonts and lineOffsets run in parallel: the same index describes one line's text,
     * font and top pixel.
     */
    private Vector lines;
    private Vector lineFonts;
    private Vector lineOffsets;
    /**
     * Index of the item to bring to the top on the next paint, or -1 once applied.
     */
    private int scrollTarget;
    /**
     * For each item, the index of its first line in lines.
     */
    private int[] itemOffsets;
    private int totalHeight;
    /**
     * Index of the first line shown, counted in lines rather than pixels.
     */
    private int scrollOffset;
    private int scrollbarHeight;
    private int backgroundColor;
    private int textColor;
    private int scrollbarColor;

    public ListView(String[] items, TextMeasurer[] itemFonts) {
        this.items = items;
        this.itemFonts = itemFonts;
        itemOffsets = new int[this.items.length];
        backgroundColor = Resources.getColor(53);
        textColor = Resources.getColor(50);
        scrollbarColor = Resources.getColor(49);
        lines = new Vector();
        lineFonts = new Vector();
        lineOffsets = new Vector();
        setPosition(new SizedLayout(-100, -100));
    }

    public final void setScrollTarget(int index) {
        this.scrollTarget = index;
    }

    public final void paint(GraphicsContext g, int width, int height) {
        if (width != cachedWidth) {
            cachedWidth = width;
            viewHeight = height;
            lines.removeAllElements();
            lineFonts.removeAllElements();
            lineOffsets.removeAllElements();
            totalHeight = 0;

            for (int i = 0; i < items.length; i++) {
                String[] wrapped = TextUtils.wrapText(items[i], itemFonts[i],
                        width - 7 - 5 - 1 - 1);
                int fontH = itemFonts[i].font.getHeight();
                itemOffsets[i] = lines.size();
                for (int j = 0; j < wrapped.length; j++) {
                    lines.addElement(wrapped[j]);
                    lineFonts.addElement(itemFonts[i]);
                    lineOffsets.addElement(new Integer(totalHeight));
                    totalHeight += fontH;
                }
                // A blank line in the item's font separates it from the next item and adds to
                // totalHeight.
                lines.addElement("");
                lineFonts.addElement(itemFonts[i]);
                lineOffsets.addElement(new Integer(totalHeight));
                totalHeight += fontH;
            }
            scrollOffset = 0;
            // The bar is as much of the view as the view is of the content: a 200 px view over 800
            // px of content gives a 50 px bar.
            scrollbarHeight = totalHeight == 0 ? 0 : viewHeight * viewHeight / totalHeight;
        }

        // scrollTarget starts at 0, so the first paint scrolls to item 0. A value of -1 means no
        // pending jump; an empty list has no item to jump to.
        if (scrollTarget > -1 && scrollTarget < itemOffsets.length) {
            scrollOffset = itemOffsets[scrollTarget];
            scrollTarget = -1;
        }

        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        paintItems(g, width, height);
    }

    private void paintItems(GraphicsContext g, int width, int height) {
        g.setColor(textColor);
        int y = 0;
        for (int i = scrollOffset; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            TextMeasurer font = (TextMeasurer) lineFonts.elementAt(i);
            // Stops after the first line that starts below the view, so at most one line is drawn
            // partly cut off.
            if (y > height) {
                break;
            }
            g.setFont(font);
            g.drawString(line, 5, y, 0);
            y += font.font.getHeight();
        }
        if (totalHeight > height) {
            int scrollTop;
            if (scrollOffset == 0) {
                scrollTop = 0;
            } else {
                scrollTop = ((Integer) lineOffsets.elementAt(scrollOffset)).intValue();
                // Maps the top line's pixel offset onto the free track. With a height of 200, a 50
                // px bar, 800 px of content and a top line at 300, the bar starts at 150 * 300 /
                // 600 = 75.
                scrollTop = (height - scrollbarHeight) * scrollTop / (totalHeight - height);
            }
            g.setColor(scrollbarColor);
            g.fillRect(width - 7 - 1, scrollTop, 7, scrollbarHeight);
        }
    }

    public final boolean hasFocusedChild() {
        return isVisible();
    }

    /**
     * Only type 4 is handled: code 1 moves up one line and code 2 down one line, and other type 4
     * codes go to the superclass. Other types are ignored.
     */
    public final void handleCommand(int type, int code, Object data) {
        switch (type) {
            case 4:
                switch (code) {
                    case 1:
                        if (scrollOffset > 0) {
                            scrollOffset--;
                        }
                        Component.goBack();
                        return;
                    case 2:
                        int scroll = ((Integer) lineOffsets.elementAt(scrollOffset)).intValue();
                        int bottom = ((Integer) lineOffsets.lastElement()).intValue() +
                                ((TextMeasurer) lineFonts.lastElement()).font.getHeight();
                        // Moves down only while the content from the top line to the end is taller
                        // than the view. For example, with a top line at 600, content ending at
                        // 800 and a 200 px view, it stops.
                        if (bottom - scroll > viewHeight) {
                            scrollOffset++;
                        }
                        Component.goBack();
                        return;
                }
                super.handleCommand(type, code, data);
                return;
        }
    }
}
