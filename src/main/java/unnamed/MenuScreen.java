/*
 * Builds a menu of bordered command buttons and spacers, either from an array of menu descriptors
 * or from a set of screen commands, and sizes a content container to fit them at paint time. The
 * descriptor constructor keeps one slot per descriptor, leaving a slot null when the descriptor is
 * null or is hidden by a permission or style check. The command constructor takes the right or
 * left command list and inserts a separator after any item that asks for one. At paint time the
 * content container gets the widest text item's width and the summed item heights, clamped to the
 * room the other children leave, before the base layout runs.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.MenuItem;
import com.valrivel.client.framework.model.menu.ScreenCommands;

import java.util.Vector;

public abstract class MenuScreen extends BaseScreen {
    protected SelectableContainer content;
    /**
     * One entry per descriptor in the first constructor. In the second it can be longer, because
     * separators are added. Null entries mark null or hidden items.
     */
    protected final Component[] items;
    private ScreenCommands menuCommands;
    protected MenuItem[] menuItems;
    protected MenuDescriptor[] descriptors;
    /**
     * Extra space on the aligned side, used in paint; the second constructor stores its width
     * argument here.
     */
    private int offset;
    private boolean alignRight;

    public MenuScreen(final String name, final MenuDescriptor[] container, final int offset, final boolean alignRight) {
        super(name);
        descriptors = container;
        items = new Component[container.length];

        boolean includeItem;
        MenuDescriptor item;

        for (int i = 0; i < container.length; ++i) {
            item = container[i];
            // A null descriptor (an entry a caller could not build) stays a null item.
            if (item == null) continue;

            // Only event type 3 with code 4 and event type 8 with code 6 are checked; every other
            // descriptor is kept.
            switch (item.eventType) {
                case 3:
                    // hidden when contact reading is denied
                    includeItem = !(item.eventCode == 4 && App.getInstance().getPlatform().getPermission("javax.microedition.pim.ContactList.read") == 0);
                    break;

                case 8:
                    if (item.eventCode == 6) {
                        boolean canUpload;

                        final App app = App.getInstance();

                        // Shown only when style flag (0, 23) is set and file-read permission is
                        // not 0; the permission is not queried when the flag is off.
                        if (!app.getStyles().getBoolean(0, 23))
                            canUpload = false;
                        else {
                            final Platform platform = app.getPlatform();

                            canUpload = ((platform.getPermission("javax.microedition.io.Connector.file.read") == 0) ? false : true);
                        }
                        includeItem = canUpload;
                    } else {

                        includeItem = true;
                    }
                    break;

                default:
                    includeItem = true;
            }
            // A hidden descriptor still takes its slot, as a null item, so indices match
            // descriptors.
            items[i] = createItem((!includeItem) ? null : item);
        }
        this.offset = offset;
        this.alignRight = alignRight;
    }

    public MenuScreen(final String title, final ScreenCommands commands, final int width, final boolean alignRight) {
        super(title);
        menuCommands = commands;
        // alignRight picks items, otherwise leftItems.
        menuItems = ScreenCommands.toMenuItems(alignRight ? menuCommands.items : menuCommands.leftItems);

        int i;
        Component child;
        // One spare slot for a separator; the Vector grows when more are needed.
        final Vector items = new Vector(menuItems.length + 1);

        for (i = 0; i < menuItems.length; ++i) {
            final MenuItem item = menuItems[i];

            if (item == null) {
                child = null;
            } else {
                TextItem button;

                final ResourceProvider provider = App.getInstance().getStyles();

                if (item.label != null) {
                    (button = new CommandButton(item)).bordered = true;
                    button.borderColor = provider.getIntById(0x43);
                    button.disabledColor = provider.getIntById(0x54);

                    button.setLeftPadding();
                    button.setRightPadding();
                    child = button;
                } else
                    child = new Spacer(App.getInstance().getStyles().getIntById(0x31), 1, false);
            }
            items.addElement(child);
            if (item != null && item.separatorAfter) {
                // The separator goes right after its item and shifts later indices; e.g. three
                // items with a separator after the first give four entries.
                items.addElement(createItem(MenuHelper.createSeparator()));
            }
        }
        this.items = new Component[items.size()];
        items.copyInto(this.items);
        this.offset = width;
        if (alignRight) {
            this.alignRight = true;
        } else {
            this.alignRight = false;
        }
    }

    /**
     * When content exists, its width comes from the widest TextItem and its height from the sum of
     * item heights, reduced to fit h. With no content, only the base layout runs.
     */
    public final void paint(final GraphicsContext g, final int w, final int h) {
        if (content != null) {
            int i, n;
            int childH = 0;
            int currW = 0;

            for (i = 0, n = content.getChildCount(); i < n; ++i) {
                final Component child = content.getChild(i);
                final ItemLayout pos = child.getPosition();
                pos.onResize(w);
                if (child instanceof TextItem) {
                    final int contentWidth = ((TextItem) child).getContentWidth();

                    if (contentWidth > currW) {
                        currW = contentWidth;
                    }
                }
                childH += pos.getHeight(0);
            }
            int parentH = 0;

            // The heights of the other children, except any ScrollableChatList, are what content
            // must leave room for.
            for (i = 0, n = children.size(); i < n; ++i) {
                final Component child = children.get(i);

                if (!(child instanceof ScrollableChatList)) {
                    parentH += child.getPosition().getHeight(0);
                }
            }
            if (parentH + childH > h)
                childH = h - parentH;
            content.getPosition().height = childH;
            content.getPosition().width = currW;
            if (alignRight) {
                // The leftover width w - currW - offset goes to paddingBottom when aligned right
                // and to paddingRight otherwise; e.g. w=240, currW=100 and offset=20 give 120.
                content.getPosition().paddingBottom = w - currW - offset;
            } else {
                content.getPosition().paddingRight = w - currW - offset;
            }
        }
        // Called with the full height just before the base paint.
        setHeight(h);
        super.paint(g, w, h);
    }

    /**
     * Null gives null. A descriptor with a label becomes a bordered button, and one without a
     * label becomes a Spacer.
     */
    protected static Component createItem(final MenuDescriptor item) {
        if (item == null) {
            return null;
        }
        TextItem button;

        final ResourceProvider provider = App.getInstance().getStyles();

        if (item.label != null) {
            (button = new CommandButton(item)).bordered = true;
            button.borderColor = provider.getIntById(0x43);
            button.disabledColor = provider.getIntById(0x54);

            button.setLeftPadding();
            button.setRightPadding();
            return button;
        }
        return new Spacer(App.getInstance().getStyles().getIntById(0x31), 1, false);
    }

    /**
     * Empty here; subclasses can override it.
     */
    protected void setHeight(final int n) {
    }
}
