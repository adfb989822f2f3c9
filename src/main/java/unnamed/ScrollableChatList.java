/*
 * Container that paints only the visible children around the selected one. It measures children
 * upward and downward from an anchor until the view height is filled, picks a vertical offset that
 * keeps the selection in view, and paints each child translated and clipped to its own box. A
 * selected child taller than the view scrolls inside itself in half-view steps on key codes 1 and
 * 2, using scrollOffset and scrollLimit set during paint. When no child is visible, a placeholder
 * shows the title, and an optional scrollbar thumb is drawn at the right edge.
 */
package unnamed;

import java.util.Vector;

public final class ScrollableChatList extends SelectableContainer {

    /**
     * Scroll position inside a selected item taller than the view, and its limit.
     */
    private int scrollOffset;

    private int scrollLimit;

    /**
     * Set during paint when the selected child is taller than the view; handleCommand reads it to
     * decide whether keys 1 and 2 scroll inside that child.
     */
    private boolean overflowing;

    /**
     * Whether a list shorter than the view is aligned to the bottom.
     */
    private boolean alignedToBottom;

    /**
     * Whether the list starts from its last child.
     */
    private boolean reverseOrder;

    /**
     * Fill and outline colors of the scrollbar thumb, loaded from resources 49 and 48.
     */
    private int highlightColor;

    private int lineColor;

    public ScrollableChatList(final byte lists) {
        super((byte) 0);
        loadColors();
        setVisible(true);
    }

    public ScrollableChatList(final ComponentList model) {
        super(model);
        loadColors();
        setVisible(true);
    }

    public ScrollableChatList() {
        loadColors();
        setVisible(true);
    }

    private void loadColors() {
        highlightColor = resources.getIntById(49);
        lineColor = resources.getIntById(48);
    }

    private boolean scrollbarVisible;

    /**
     * These two flags are copied to the placeholder's centered and selectable fields whenever the
     * list paints as empty.
     */
    private boolean placeholderCentered;

    private boolean placeholderWrapped;

    public final void setCentered() {
        placeholderCentered = true;
    }

    public final void setWrapped() {
        placeholderWrapped = true;
    }

    public final void showScrollbar() {
        scrollbarVisible = true;
    }

    /**
     * The thumb's x is w minus half of this width plus 8; for example, 8 gives w - 8 and 16 gives
     * w - 12.
     */
    private int scrollbarWidth = 8;

    public final void useWideScrollbar() {
        scrollbarWidth = 16;
    }

    public final void paint(final GraphicsContext pc, final int w, final int h) {
        final Vector items = new Vector();
        int viewOffset = 0, prevMarginTop = 0, itemY = 0, yStart = 0, offset = 0;
        boolean isVisible = false;
        // A list whose children are all hidden is treated as empty and gets the placeholder.
        for (int i = 0; i < children.size(); i++) {
            if (((Component) children.get(i)).isVisible()) {
                isVisible = true;
                break;
            }
        }
        if (isVisible) {
            // With no selection, the anchor is the last child in reverse order and the first child
            // otherwise.
            int anchor = getSelectedIndex();
            if (anchor == -1 && reverseOrder) {
                anchor = children.size() - 1;
            } else if (anchor == -1) {
                anchor = 0;
            }
            int preItems = 0;
            // Walks upward from the child above the anchor, prepending visible children and sizing
            // each to the width, until their heights reach h.
            for (int i = anchor - 1; i >= 0; --i) {
                final Component item;
                if ((item = (Component) children.get(i)).isVisible()) {
                    items.insertElementAt(item, 0);
                    final ItemLayout position = item.getPosition();
                    position.onResize(position.getWidth(w - position.getPreferredWidth()));
                    preItems += position.getMarginBottom(h) + position.getHeight(h)
                                + position.getMarginRight(h);
                    if (preItems >= h) {
                        break;
                    }
                }
            }
            int postItems = 0;
            // Walks downward starting at the anchor itself, so the anchor is always measured, and
            // stops once the added heights reach h.
            for (int i = anchor; i < children.size(); ++i) {
                final Component item;
                if ((item = (Component) children.get(i)).isVisible()) {
                    items.addElement(item);
                    final ItemLayout position = item.getPosition();
                    position.onResize(position.getWidth(w - position.getPreferredWidth()));
                    postItems += position.getMarginBottom(h) + position.getHeight(h)
                                 + position.getMarginRight(h);
                    if (postItems >= h) {
                        break;
                    }
                }
            }
        } else {
            String title = getTitle();
            if (title == null || title.length() <= 0) {
                title = "Empty List";
            }
            final ItemListPanel placeholder = new ItemListPanel(title);
            placeholder.centered = placeholderCentered;
            placeholder.selectable = placeholderWrapped;
            final ItemLayout position = placeholder.getPosition();
            position.onResize(w);
            // marginRight is added above each item in the layout sums, so here it centers the
            // placeholder; for example, h 100 and height 20 give 40, never below 0.
            position.marginRight = Math.max((h - position.getHeight(0)) / 2, 0);
            items.addElement(placeholder);
        }
        Component selected = getSelectedChild();
        // In reverse order with no selection, the last child counts as selected, matching the
        // anchor.
        if (isVisible && selected == null && reverseOrder) {
            selected = (Component) children.last();
        }
        for (int i = 0; i < items.size(); ++i) {
            final Component item = (Component) items.elementAt(i);
            final ItemLayout position = item.getPosition();
            if (item == selected) {
                yStart = viewOffset;
                final int maxHeight = position.getPreferredHeight(0);
                // A selected child taller than h scrolls in half-view steps. For example, height
                // 250 and h 100 give a step of 50 and scrollLimit 5, and scrollOffset 2 moves
                // yStart down by 100.
                overflowing = maxHeight > h;
                if (overflowing) {
                    final int maxVisibleHeight = h / 2;
                    scrollLimit = maxHeight / maxVisibleHeight;
                    yStart += scrollOffset * maxVisibleHeight;
                    offset = 0;
                } else {
                    // Otherwise the child is centered: offset is half the leftover space, and any
                    // inner scroll is reset.
                    offset = (h - maxHeight) / 2;
                    scrollOffset = 0;
                }
            }
            // Adjacent margins collapse: the gap above an item is the larger of its marginLeft and
            // the previous item's marginTop.
            viewOffset += Math.max(position.getMarginLeft(h), prevMarginTop) + position.getMarginRight(h)
                          + position.getHeight(h) + position.getMarginBottom(h);
            prevMarginTop = position.getMarginTop(0);
        }
        final int y;
        // Content shorter than h sits at the top, or against the bottom when alignedToBottom is
        // set. Otherwise the selection is centered and clamped to the content; for example, yStart
        // 150, offset 40, h 100 and content 300 give y 110.
        final int freeSpace = h - viewOffset;
        if (freeSpace > 0) {
            y = alignedToBottom && isVisible ? -freeSpace : 0;
        } else if (yStart - offset < 0) {
            y = 0;
        } else if (yStart + h - offset > viewOffset) {
            y = viewOffset - h;
        } else {
            y = yStart - offset;
        }
        int paintMarginTop = 0;
        // The outer clip is saved so it can be restored after each item's own clip.
        final int clipX = pc.graphics.getClipX();
        final int clipY = pc.graphics.getClipY();
        final int clipWidth = pc.graphics.getClipWidth();
        final int clipHeight = pc.graphics.getClipHeight();
        int itemsPaintedCount = 0;
        for (int i = 0; i < items.size(); ++i) {
            final Component item;
            if ((item = (Component) items.elementAt(i)).isVisible()) {
                final ItemLayout position = item.getPosition();
                final int itemHeight = position.getHeight(0);
                final int availableWidth = w - position.getPreferredWidth();
                final int paddingWidth = position.getPaddingLeft(availableWidth)
                                        + position.getPaddingRight(availableWidth);
                final int itemWidth = position.getWidth(availableWidth);
                final int itemTop = itemY + (Math.max(position.getMarginLeft(h), paintMarginTop)
                                             + position.getMarginRight(h));
                paintMarginTop = position.getMarginTop(h);
                final int paintingX = paddingWidth;
                final int paintingY = itemTop - y;
                // An item starting below the view ends the loop; one ending above the top is
                // skipped but still advances itemY.
                if (paintingY > h) {
                    break;
                }
                if (paintingY + itemHeight > 0) {
                    ++itemsPaintedCount;
                    pc.translate(paintingX, paintingY);
                    pc.setClip(itemWidth, itemHeight);
                    item.paint(pc, itemWidth, itemHeight);
                    // An item that requested a repaint receives its absolute y, taken after
                    // translation, as its menu position.
                    if (item.isRepaintRequested()) {
                        pc.graphics.getTranslateX();
                        int translateY = pc.graphics.getTranslateY();
                        item.setMenuY(translateY);
                    }
                    pc.translate(-paintingX, -paintingY);
                    pc.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                itemY = itemTop + (itemHeight + position.getMarginBottom(0));
            }
        }
        if (scrollbarVisible && viewOffset > h) {
            int thumbHeight = (h * itemsPaintedCount) / itemsPaintedCount;
            if (itemsPaintedCount == itemsPaintedCount) {
                // The thumb is h scaled by the visible share of the content, for example 25 for h
                // 100 and content 400, and never shorter than 8.
                thumbHeight = (h * h) / viewOffset;
            }
            if (thumbHeight < 8) {
                thumbHeight = 8;
            }
            final int sIndex = getSelectedIndex() == -1 ? 0 : getSelectedIndex();
            final int maxY = h - thumbHeight;
            int scrolled = 0;
            // The thumb position follows the selected index, not the pixel offset; for example,
            // maxY 75 and index 2 of 4 children give 50.
            if (children.size() > 1) {
                scrolled = (maxY * sIndex) / (children.size() - 1);
            }
            final int scrollLeft = w - ((scrollbarWidth + 8) / 2);
            pc.setColor(highlightColor);
            pc.fillRect(scrollLeft, scrolled, 8, thumbHeight);
            pc.setColor(lineColor);
            pc.drawRect(scrollLeft, scrolled, 7, thumbHeight - 1);
        }
    }

    public final void handleCommand(final int evtType, final int evtCode, final Object context) {
        switch (evtType) {
            case 4: {
                // Keys 1 and 2 scroll inside an overflowing selected child. Past either end the
                // offset resets to 0 and the key falls through to normal handling, which moves the
                // selection.
                if (overflowing) {
                    switch (evtCode) {
                        case 1:
                            --scrollOffset;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                                break;
                            }
                            goBack();
                            return;

                        case 2:
                            ++scrollOffset;
                            if (scrollOffset >= scrollLimit) {
                                scrollOffset = 0;
                                break;
                            }
                            goBack();
                            return;
                    }
                }
                super_handleCommand(4, evtCode, context);
                break;
            }

            default:
                super.handleCommand(evtType, evtCode, context);
                break;
        }
    }

    public final void addChild(final Component ml) {
        // Every child must report a non-zero preferred height; a height of 0 throws.
        if (ml.getPosition().getPreferredHeight(0) == 0) {
            throw new IllegalArgumentException("Height is specified as a percentage");
        }
        super.addChild(ml);
    }

    public final void selectChildWidget(final Component li) {
        super.selectChild(li);
        goBack();
    }

    public final void enableReverse() {
        reverseOrder = true;
    }

    public final void alignToBottom() {
        alignedToBottom = true;
    }

    /**
     * Selects the first focusable child, searching from the end when reversed.
     */
    public final void selectFirstFocusable() {
        int i = reverseOrder ? children.size() - 1 : 0;
        final int end = reverseOrder ? -1 : children.size();
        final int step = reverseOrder ? -1 : 1;
        while (i != end) {
            final Component ml;
            // The first child with a focused descendant wins; a nested container first selects its
            // own first focusable child.
            if ((ml = (Component) children.get(i)).hasFocusedChild()) {
                if (ml instanceof SelectableContainer) {
                    final SelectableContainer container;
                    (container = (SelectableContainer) ml).selectFirstFocusable();
                    selectChildWidget(container);
                } else {
                    selectChild(ml);
                }
                break;
            }
            i += step;
        }
    }

    private void super_handleCommand(final int evtType, final int evtCode, final Object context) {
        super.handleCommand(evtType, evtCode, context);
    }
}
