/*
 * Base class for full-screen views that stacks child components vertically, paints them top to
 * bottom and routes menu and key commands to the menu bar, the focused child or focus navigation.
 * Subclasses supply onLoad, which ensureLoaded runs only until it has completed once. The add and
 * set helpers append children and keep a reference to the newest header, list, label or menu bar.
 * ensureLoaded also stamps the time that checkTimeout measures from, so a loading overlay still
 * showing its loading title after ten seconds gets an error message, until finish is called.
 * setActive adds the screen to the application's action providers or removes it, and invokeAction
 * answers two named actions.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.ScreenCommands;

/**
 * Base for full screens. Children are stacked top to bottom by paint, and commands are
 * routed by handleCommand. headerTitle is kept so the header can be created after the title is set.
 */
public abstract class BaseScreen extends SelectableContainer implements ActionHandler, Resources2 {
    public HeaderBarItem header;
    public ChannelStrip listItem;
    public Label labelItem;
    /**
     * Newest bar added by setCommands, setMenu or setMenuBar; handleCommand sends menu ids 18 and
     * 19 to it.
     */
    public CommandScreen menuBar;
    /**
     * Set only by setCommands; its action answers menu id 5 in handleCommand.
     */
    public ScreenCommands commands;
    /**
     * Becomes true only after onLoad returns normally, so an onLoad that throws runs again on the
     * next ensureLoaded.
     */
    private boolean loaded;
    private String headerTitle;
    /**
     * Time of the latest ensureLoaded call in the platform's milliseconds; checkTimeout measures
     * from it.
     */
    private long timestamp;

    public BaseScreen(String name) {
        this(name, "");
    }

    public BaseScreen(String name, String title) {
        super((byte) 0);
        this.containerName = name;
        this.headerTitle = title;
    }

    /**
     * Updates a header that already exists. Otherwise the new title is used when addHeader
     * creates the header.
     */
    public final void setHeaderTitle(String title) {
        this.headerTitle = title;
        if (header != null) {
            header.title = title;
        }
    }

    public final void ensureLoaded() {
        if (!loaded) {
            onLoad();
            loaded = true;
        }
        // Refreshed on every call, not just the first, so each call restarts the checkTimeout
        // window.
        timestamp = App.getInstance().getPlatform().currentTimeMillis();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public Payload getMenu() {
        return null;
    }

    /**
     * Registers the screen with the application's actions chain while it is active, and deregisters it
     * when it is not.
     */
    public void setActive(boolean active) {
        if (active) {
            App.getInstance().actions.addProvider(this);
        } else {
            App.getInstance().actions.removeProvider(this);
        }
    }

    public abstract void onLoad();

    public final void addHeader() {
        addHeader(false);
    }

    /**
     * Uses the title held at this moment. Each call appends another header, and only the newest is
     * kept in header.
     */
    public final void addHeader(boolean showDivider) {
        header = new HeaderBarItem(headerTitle, showDivider);
        addChild(header);
    }

    /**
     * Each call appends a new child. listItem, like labelItem below, points only at the newest
     * one, and earlier ones stay among the children.
     */
    public final void addList(String[] items, int select) {
        listItem = new ChannelStrip(items, select);
        addChild(listItem);
    }

    public final void addLabel(String text) {
        labelItem = new Label(text);
        addChild(labelItem);
    }

    public final void addPlainLabel(String text) {
        labelItem = new Label(text, false, true);
        addChild(labelItem);
    }

    /**
     * The commands send their events to the application's actions chain, not to this screen.
     */
    public final void setCommands(String name) {
        // Throws ClassCastException if the named resource is not a ScreenCommands.
        commands = (ScreenCommands) Resources.getCommands(name);
        commands.setListener(App.getInstance().actions);
        menuBar = new CommandScreen(commands);
        addChild(menuBar);
    }

    /**
     * Replaces the menuBar reference without removing any bar added before.
     */
    public final void setMenu(MenuDescriptor right, MenuDescriptor left) {
        menuBar = new CommandScreen(right, left);
        addChild(menuBar);
    }

    public final void setMenuBar(CommandScreen bar) {
        menuBar = bar;
        addChild(bar);
    }

    /**
     * Lays out visible children in three passes: sum their preferred heights, adjust the spare
     * height by shared margins, then place and paint each child with its own translation and clip.
     * Invisible children are skipped in every pass and leave no margin for the next child.
     */
    public void paint(GraphicsContext g, int w, int h) {
        int prefHeight = 0;
        int prevMarginBottom = 0;
        int topMarginMinusBottomMargin = 0;
        int yOffset = 0;
        int i, n;
        for (i = 0, n = children.size(); i < n; ++i) {
            final Component child = children.get(i);
            if (child.isVisible()) {
                final ItemLayout pos = child.getPosition();
                // The width passed in, getWidth of w minus the preferred width, is the same one
                // the third pass paints with.
                pos.onResize(pos.getWidth(w - pos.getPreferredWidth()));
                prefHeight += pos.getPreferredHeight(0);
            }
        }
        // Space left after all preferred heights; e.g. h=320 with preferred heights 40, 200 and 30
        // gives 50.
        int childHeight = h - prefHeight;
        for (i = 0, n = children.size(); i < n; ++i) {
            final Component child = children.get(i);
            if (child.isVisible()) {
                final ItemLayout pos = child.getPosition();
                // For each child, the smaller of its getMarginLeft(h) and the previous visible
                // child's getMarginTop(h) is summed; with non-negative margins the first child
                // adds nothing, since it pairs with 0.
                topMarginMinusBottomMargin += Math.min(pos.getMarginLeft(h), prevMarginBottom);
                prevMarginBottom = pos.getMarginTop(h);
            }
        }
        // The summed margins are added back to the spare height that each child's getHeight
        // receives.
        childHeight += topMarginMinusBottomMargin;
        int prevMargin = 0;
        // The clip is saved once so it can be restored after each child's narrowed clip.
        final int clipX = g.graphics.getClipX(), clipY = g.graphics.getClipY(), clipWidth = g.graphics.getClipWidth(), clipHeight = g.graphics.getClipHeight();
        // n is the last index, used below to pin the last child to the bottom.
        for (i = 0, n = children.size() - 1; i < children.size(); ++i) {
            final Component child = children.get(i);
            if (child.isVisible()) {
                final ItemLayout pos = child.getPosition();
                final int childH = pos.getHeight(childHeight);
                final int marginConstraint = w - pos.getPreferredWidth();
                final int marginX = pos.getPaddingLeft(marginConstraint) + pos.getPaddingRight(marginConstraint);
                final int childW = pos.getWidth(marginConstraint);
                // The gap before the child is the larger of its getMarginLeft and the previous
                // visible child's getMarginTop, plus its getMarginRight.
                yOffset += Math.max(pos.getMarginLeft(childHeight), prevMargin) + pos.getMarginRight(childHeight);
                prevMargin = pos.getMarginTop(childHeight);
                // Pushes the last child down so it ends exactly at h. For example, h=320,
                // childH=40 and yOffset=200 give yOffset=280.
                if (i == n && yOffset + childH < h)
                    yOffset = h - childH;
                // The x shift is the sum of left and right padding. Translation and clip are
                // undone after painting, so every child starts from the screen's own origin and
                // clip.
                g.translate(marginX, yOffset);
                g.setClip(childW, childH);
                child.paint(g, childW, childH);
                g.translate(-marginX, -yOffset);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // Moves past the child and its bottom margin; the next child's top gap is added in
                // its own step.
                yOffset += childH + pos.getMarginBottom(childHeight);
            }
        }
    }

    /**
     * Type 4 ids 18 and 19 go only to the menu bar and are dropped when there is none. Id 5 runs
     * the commands' action through the actions chain when one is set, and otherwise, like every
     * other type 4 id, goes to the selected child. Type 5 ids 0 and 1 move forward and back
     * vertically, 3 and 2 forward and back horizontally, 6 moves to the next focusable and 11
     * calls onExit. Other ids and types are ignored.
     */
    public void handleCommand(final int type, final int id, final Object data) {
        // type 4: menu commands, type 5: key presses
        switch (type) {
            case 4:
                switch (id) {
                    case 5:
                        if (commands != null && commands.action != null) {
                            App.getInstance().actions.invokeAction(commands.action, null);
                            return;
                        }
                        break;
                    case 18:
                    case 19:
                        if (menuBar != null) {
                            menuBar.handleCommand(4, id, data);
                        }
                        return;
                    default:
                        break;
                }
                final Component selectedChild = getSelectedChild();

                // With nothing selected, the command is dropped.
                if (selectedChild != null)
                    selectedChild.handleCommand(type, id, data);
                break;
            case 5:
                switch (id) {
                    case 0:
                        navigate(true, false);
                        break;
                    case 1:
                        navigate(false, false);
                        break;
                    case 2:
                        navigate(false, true);
                        break;
                    case 3:
                        navigate(true, true);
                        break;
                    case 6:
                        selectNextFocusable();
                        break;
                    case 11:
                        onExit();
                        break;
                }
        }
    }

    public void onExit() {
    }

    /**
     * The scan starts at the deepest selected component. If it leaves nothing selected, that
     * component is selected again, so focus is kept when no target is found.
     */
    private void navigate(final boolean next, final boolean horizontal) {
        final Component selectedChild = getDeepSelectedChildInner();

        clearRepaint();
        if (next) {
            scanForward(this, selectedChild, -1, horizontal, horizontal);
        } else {
            scanBackward(this, selectedChild, -1, horizontal, horizontal);
        }
        if (getSelectedChild() == null)
            selectChild(selectedChild);
        Component.goBack();
    }

    public boolean isDialog() {
        return false;
    }

    public void onMessage(final String message) {
    }

    /**
     * Does nothing once finish has been called. After more than 10000 ms since the last
     * ensureLoaded it acts: stamp 1000 and now 11001 qualify, but now 11000 does not. Even then it
     * replaces the overlay title only while it is one of the two loading texts, so any other title
     * set meanwhile stays.
     */
    public final void checkTimeout(final SelectableContainer overlay) {
        if (!finished)
            if (App.getInstance().getPlatform().currentTimeMillis() - timestamp > 10000L) {
                final String title = overlay.getTitle();

                if (("Loading...".equals(title)) || ("Retrieving albums...".equals(title))) {
                    overlay.setTitle("Xumii could not retrieve the requested information. Please check back again soon");
                }
            }
    }

    /**
     * Set by finish and never cleared here.
     */
    private boolean finished;

    public final boolean isFinished() {
        return finished;
    }

    public final void finish() {
        finished = true;
    }

    /**
     * Handles two action names. Any other name throws IllegalArgumentException, and a null name
     * throws NullPointerException from equals.
     */
    public Object invokeAction(final String action, final Object[] params) {
        if (action.equals("GetFocusedLeafComponent")) {
            return getDeepSelectedChildInner();
        }
        if (action.equals("ShowHelp")) {
            // Posts a request for the help screen and returns null.
            UiEvents.postScreen("help", new Object[]{"HelpScreen"});
            return null;
        }
        throw new IllegalArgumentException(getClass().getName() + ".runObjMethod: no method of name " + action + " exists");
    }
}
