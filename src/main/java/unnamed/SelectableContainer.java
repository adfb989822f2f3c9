/*
 * Holds an ordered list of child components, lays them out left to right in paint, and keeps one
 * selected child per level, so nested containers form a selection path down to a leaf. The
 * repaintRequested flag acts as the selection mark: selection methods set it along the path, and
 * clearRepaint or unfocusAll clear it. handleCommand passes commands to the selected child.
 * scanForward and scanBackward walk the tree as one flat sequence to move the selection past a
 * target, and selectChild records the path to a given component at every level.
 */
package unnamed;

public class SelectableContainer extends Component {
    protected String containerName;
    public ComponentList children;
    /**
     * Set by markLocked. During a scan with skip on, entering a locked container after the target
     * lifts the skip for that container's subtree.
     */
    private boolean selectionLocked = false;
    /**
     * Index into children of the selected child, or -1 for none. After setModel swaps in a shorter
     * model it can point past the end, which getSelectedChild and getDeepSelectedChildInner check
     * for.
     */
    private int selectedIndex = -1;
    private Component selectedChild;
    public int layoutPriority;
    private String title = null;
    /**
     * Shared by all instances and incremented once per construction, so each containerName gets a
     * distinct number.
     */
    private static int containerCount;

    public SelectableContainer(byte type) {
        setPosition(new SizedLayout());
        children = new ItemList();
        containerName = "Container:" + (containerCount++);
        setVisible(true);
    }

    public SelectableContainer(ComponentList fallbackModel) {
        setPosition(new SizedLayout());
        children = fallbackModel;
        containerName = "Container:" + (containerCount++);
        setVisible(true);
    }

    public SelectableContainer() {
        setPosition(new SizedLayout(-100, -100));
        children = new ItemList();
        containerName = "Container:" + (containerCount++);
        setVisible(true);
    }

    /**
     * Selection state is kept, so selectedIndex may now name a different child or lie past the end
     * of the new model.
     */
    public void setModel(ComponentList model) {
        children = model;
    }

    public final String getContainerName() {
        return containerName;
    }

    public final boolean isEmpty() {
        if (children.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final int getChildCount() {
        return children.size();
    }

    public final Component getChild(int index) {
        return children.get(index);
    }

    public void addChild(Component w) {
        // A child is listed once, as GroupList and ContactList add (GroupsScreen adds its list on
        // every paint, which would otherwise request a paint from each paint).
        if (children.indexOf(w) >= 0) return;
        children.add(w);
        UiEvents.dismissDialog();
    }

    /**
     * Compares with equals and replaces only the first match; nothing happens if oldW is absent.
     * selectedIndex is left unchanged, so if oldW was selected, getSelectedChild now returns newW.
     */
    public final void replaceChild(Component oldW, Component newW) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).equals(oldW)) {
                children.set(i, newW);
                return;
            }
        }
    }

    public void paint(GraphicsContext g, int w, int h) {
        int fixedWidth = 0;
        int lastInset = 0;
        int marginLeft = 0;
        int x = 0;

        // first pass: space taken by fixed widths, then the overlap of adjacent gaps
        for (int i = 0; i < children.size(); ++i) {
            Component s;
            if ((s = children.get(i)).isVisible()) {
                fixedWidth += s.getPosition().getPreferredWidth();
            }
        }

        // Width left after the preferred widths: for w 240 and preferred widths 100 and 60 it is
        // 80.
        int freeWidth = w - fixedWidth;

        for (int i = 0; i < children.size(); ++i) {
            Component s;
            if ((s = children.get(i)).isVisible()) {
                ItemLayout coords;
                // Each visible child adds the smaller of its left padding and the previous visible
                // child's paddingTop, which is the gap the third pass collapses. For example, a
                // left padding of 4 after a paddingTop of 6 adds 4. The first visible child is
                // compared with 0.
                marginLeft += Math.min((coords = s.getPosition()).getPaddingLeft(w), lastInset);
                lastInset = coords.getPaddingTop(w);
            }
        }

        int previousInset = 0;
        // The collapsed overlap is given back to the children as extra width.
        int availableWidth = freeWidth + marginLeft;
        // Saved so each child's clip can be undone after it paints.
        int clipX = g.graphics.getClipX();
        int clipY = g.graphics.getClipY();
        int clipWidth = g.graphics.getClipWidth();
        int clipHeight = g.graphics.getClipHeight();

        for (int i = 0; i < children.size(); ++i) {
            Component child;
            if ((child = children.get(i)).isVisible()) {
                ItemLayout coords;
                int childWidth = (coords = child.getPosition()).getWidth(availableWidth);
                int innerHeight = h - coords.getPreferredHeight(0);
                int childY = coords.getMarginLeft(innerHeight) + coords.getMarginRight(innerHeight);
                int childHeight = coords.getHeight(innerHeight);
                // The gap before a child is the larger of its left padding and the previous
                // child's paddingTop, plus its paddingRight. With 4 and 6 and a paddingRight of 0,
                // the gap is 6, not 10.
                int childX = x + (Math.max(coords.getPaddingLeft(availableWidth), previousInset)
                        + coords.getPaddingRight(availableWidth));
                previousInset = coords.getPaddingTop(availableWidth);
                // Translating first makes the clip and the child's own drawing relative to the
                // child's top-left corner.
                g.translate(childX, childY);
                g.setClip(childWidth, childHeight);
                child.paint(g, childWidth, childHeight);
                // Only a marked child gets a menu offset, measured from the right: w minus the
                // current translation minus (childWidth - 10).
                if (child.repaintRequested) {
                    child.setMenuOffset(w - g.graphics.getTranslateX() - (childWidth - 10));
                }

                // Translation is undone before the clip is restored, because the saved clip was
                // read in the outer coordinates.
                g.translate(-childX, -childY);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // The next child starts after this child's width and its paddingBottom.
                x = childX + (childWidth + coords.getPaddingBottom(availableWidth));
            }
        }

    }

    public void handleCommand(int group, int eventCode, Object payload) {
        // getSelectedChild passes over an index that a shorter model no longer holds.
        Component selected = this.getSelectedChild();
        if (selected != null) {
            selected.handleCommand(group, eventCode, payload);
        }

    }

    public final void selectNextFocusable() {
        Component previous;
        // Takes the leaf at the end of the current path; this call also resets any level whose
        // index is missing or out of range. A leaf that cannot take focus counts as no selection.
        if ((previous = this.getDeepSelectedChildInner()) != null && !previous.hasFocusedChild()) {
            previous = null;
        }

        // Clears marks across the whole tree but keeps every selectedIndex, so the old path can be
        // marked again below.
        this.unfocusAll();
        if (previous == null) {
            this.onDeselect();
        } else {
            SelectableContainer container = this;

            // Walks the kept indices down from this container, marking each container and finally
            // the leaf, so only the previous selection path ends up marked.
            while (true) {
                container.setRepaintRequested(true);
                if (container.selectedIndex == -1) {
                    break;
                }

                if (!((previous = container.children.get(container.selectedIndex)) instanceof SelectableContainer)) {
                    previous.setRepaintRequested(true);
                    break;
                }

                container = (SelectableContainer) previous;
            }

        }
    }

    /**
     * Overridable hook; by default it selects the first focusable child.
     */
    public void onDeselect() {
        this.selectFirstFocusable();
    }

    public void setSelection(Component child) {
        Component current = this.getSelectedChild();
        if (child != current) {
            if (current != null) {
                // clearRepaint clears this container's own mark and the old path and resets
                // selectedIndex, so a null child leaves the container with no selection.
                this.clearRepaint();
            }
            if (child != null) {
                child.setRepaintRequested(true);
                this.selectedIndex = this.children.indexOf(child);
                this.selectedChild = child;
            }
        }
    }

    public void selectFirstFocusable() {
        // Cleared first, so the selection stays empty when no child reports hasFocusedChild.
        this.selectedIndex = -1;
        this.selectedChild = null;

        for (int i = 0; i < this.children.size(); ++i) {
            Component childWindow;
            if ((childWindow = this.children.get(i)).hasFocusedChild()) {
                // A nested container also selects its own first focusable child, so the path
                // reaches a leaf. In either case the chosen child is marked, and the loop stops at
                // the first hit.
                if (childWindow instanceof SelectableContainer) {
                    ((SelectableContainer) childWindow).selectFirstFocusable();
                    this.selectedIndex = i;
                    this.selectedChild = childWindow;
                    childWindow.setRepaintRequested(true);
                } else {
                    this.selectedIndex = i;
                    this.selectedChild = childWindow;
                    childWindow.setRepaintRequested(true);
                }

                return;
            }
        }

    }

    public final void clearRepaint() {
        this.setRepaintRequested(false);
        // Follows only the selected path, not every child; unfocusAll is the full-tree form.
        if (this.selectedIndex != -1) {
            Component selected = this.getSelectedChild();
            if (selected != null) selected.clearRepaint();
            this.selectedIndex = -1;
            this.selectedChild = null;
        }

    }

    public final void resetSelection() {
        // Resets the index in this container and in every nested one, but leaves the repaint marks
        // as they are.
        this.selectedIndex = -1;
        this.selectedChild = null;

        for (int i = 0; i < this.children.size(); ++i) {
            Component child;
            if ((child = this.children.get(i)) instanceof SelectableContainer) {
                ((SelectableContainer) child).resetSelection();
            }
        }

    }

    public final void unfocusAll() {
        // Recurses into all nested containers; leaf children only lose their mark.
        this.setRepaintRequested(false);

        for (int i = 0; i < this.children.size(); ++i) {
            Component child;
            if ((child = this.children.get(i)) instanceof SelectableContainer) {
                ((SelectableContainer) child).unfocusAll();
            } else {
                child.setRepaintRequested(false);
            }
        }

    }

    public boolean hasFocusedChild() {
        // A hidden container is never focusable, whatever its children report, and a visible one
        // with no children is not focusable either.
        if (!isVisible()) {
            return false;
        } else {
            boolean hasFocus = false;

            for (int i = 0; i < this.children.size(); ++i) {
                if (this.children.get(i).hasFocusedChild()) {
                    hasFocus = true;
                    break;
                }
            }

            return hasFocus;
        }
    }

    protected final int scanForward(SelectableContainer container, Component target, int index, boolean skip, boolean wrap) {
        // Passes the scan state through each child in order and recurses into nested containers in
        // the same direction, so the tree is walked as one flat sequence.
        for (int i = 0; i < container.children.size(); ++i) {
            index = this.scanChild(container, target, index, skip, wrap, true, i);
        }

        // A non-negative result means the target was found but no focusable child followed it; -1
        // means either a child was selected or the target was never reached.
        return index;
    }

    protected final int scanBackward(SelectableContainer container, Component target, int index, boolean skip, boolean wrap) {
        // Same as scanForward, but from the last child to the first.
        for (int i = container.children.size() - 1; i >= 0; --i) {
            index = this.scanChild(container, target, index, skip, wrap, false, i);
        }

        return index;
    }

    // A negative index means the target has not been passed yet; after it, the next focusable child is selected.
    private int scanChild(SelectableContainer container, Component target, int index, boolean skip, boolean wrap,
                          boolean forward, int position) {
        Component child;
        if ((child = container.children.get(position)) instanceof SelectableContainer) {
            // A container that cannot take focus is passed over and the scan state kept.
            if (!child.hasFocusedChild()) {
                return index;
            }

            // skip is a local copy, so lifting it applies only to this locked container's subtree,
            // and the caller's skip is still on after the call returns. It is lifted only once the
            // target has been passed.
            if (skip && index >= 0 && ((SelectableContainer) child).selectionLocked) {
                skip = false;
            }

            if (forward) {
                index = this.scanForward((SelectableContainer) child, target, index, skip, wrap);
            } else {
                index = this.scanBackward((SelectableContainer) child, target, index, skip, wrap);
            }
        } else if (index < 0) {
            // Before the target, a match stores its position, which is non-negative and enables
            // the branch below; any other child leaves the state at -1. Example: with children A,
            // B, C and target A, A gives 0, B is focusable and gets selected, the state drops back
            // to -1, and C is not selected.
            index = child == target ? position : -1;
        } else if (child.hasFocusedChild() && !skip) {
            // With wrap, the child at the stored index is used instead when that index is below
            // the size, and the first child when the index equals the size; an index above the
            // size keeps this child.
            if (wrap) {
                child = container.children.size() < index ? child
                        : (index < container.children.size() ? container.children.get(index) : container.children.get(0));
            }

            // this is the container on which the scan started, so selectChild sets the path at
            // every level from the top. Returning -1 ends the run.
            this.selectChild(child);
            return -1;
        }

        return index;
    }

    public final boolean selectChild(Component w) {
        // A component that cannot take focus is refused before any state changes.
        if (!w.hasFocusedChild()) {
            return false;
        } else {
            for (int i = 0; i < this.children.size(); ++i) {
                Component child;
                if ((child = this.children.get(i)) instanceof SelectableContainer) {
                    // A nested container matches if it is w itself or holds w at any depth. The
                    // recursive call sets the inner levels and this level records and marks the
                    // container, so the whole path to w is selected. Marks on an earlier path are
                    // not cleared here.
                    if (w == child || ((SelectableContainer) child).selectChild(w)) {
                        this.selectedIndex = i;
                        this.selectedChild = child;
                        child.setRepaintRequested(true);
                        return true;
                    }
                } else if (child == w) {
                    this.selectedIndex = i;
                    this.selectedChild = child;
                    child.setRepaintRequested(true);
                    return true;
                }
            }

            return false;
        }
    }

    public final boolean selectChildAt(int index) {
        return this.selectChild(this.children.get(index));
    }

    public final Component getSelectedChild() {
        // Null both when nothing is selected and when the index lies past the end of the current
        // model.
        return this.selectedIndex == -1 || this.selectedIndex >= this.children.size() ? null : this.children.get(this.selectedIndex);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final Component getDeepSelectedChild() {
        Component result = null;
        // Follows the selection into nested containers down to a leaf; a nested container without
        // a valid selection gives null.
        if (this.selectedIndex != -1 && this.selectedIndex < this.children.size()) {
            Component child;
            if ((child = this.children.get(this.selectedIndex)) instanceof SelectableContainer) {
                result = ((SelectableContainer) child).getDeepSelectedChild();
            } else {
                result = child;
            }
        }

        return result;
    }

    public final Component getDeepSelectedChildInner() {
        Component result = null;
        // Same walk as getDeepSelectedChild, except that a level with no valid index has its
        // selection reset, so this call can change state.
        if (this.selectedIndex != -1 && this.selectedIndex < this.children.size()) {
            if ((result = this.children.get(this.selectedIndex)) instanceof SelectableContainer) {
                result = ((SelectableContainer) result).getDeepSelectedChildInner();
            }
        } else {
            this.selectedIndex = -1;
            this.selectedChild = null;
        }

        return result;
    }

    public boolean hasAnyChildFocus() {
        // Unlike hasFocusedChild, visibility is not checked here; the loop ends at the first child
        // that reports true.
        for (int i = 0; i < this.children.size(); ++i) {
            if (this.children.get(i).hasAnyChildFocus()) {
                return true;
            }
        }

        return false;
    }

    public final void markLocked() {
        this.selectionLocked = true;
    }

    public final void setTitle(String string) {
        title = string;
    }

    public final String getTitle() {
        return title;
    }
}
