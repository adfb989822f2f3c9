/*
 * Popup menu that lists its items between spacers, optionally led by "Go to" home and "Read new
 * message" entries, above a Cancel or Back bar. All building happens in onLoad, not in the
 * constructors. Cancel mode picks the Cancel bar and, when showNavigation is also set, the
 * navigation entries. Code 5 passes a cancel to the selected child before going back, and codes 18
 * and 19 send event (5, 8) and close the menu depending on the mode.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.framework.model.menu.ScreenCommands;

public final class PopUpMenuScreen extends MenuScreen {

    private CommandScreen bottomBar;
    private final boolean cancelMode;
    private final boolean showNavigation;

    public PopUpMenuScreen(MenuDescriptor[] _items, boolean cancel) {
        // The two-argument form shows the navigation entries whenever cancel is true.
        this(_items, cancel, true);
    }

    public PopUpMenuScreen(MenuDescriptor[] _items, boolean cancel, boolean showNavigation) {
        super("PopUpMenuScreen", _items, 0, cancel);

        this.cancelMode = cancel;
        this.showNavigation = showNavigation;
    }

    public PopUpMenuScreen(ScreenCommands model) {
        // The command-model form is always in cancel mode, without navigation entries.
        super("PopUpMenuScreen", model, 0, true);

        this.cancelMode = true;
        this.showNavigation = false;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean hasAnyChildFocus() {
        return true;
    }

    /** builds the menu items, the spacers and the bottom bar */
    public final void onLoad() {
        // build UI from the set of MenuDescriptor
        content = new ScrollableChatList((byte) 0);
        // This one spacer instance is added at both the top and the bottom of the list.
        Spacer spacer = new Spacer(Resources.getColor(48), 1, false);
        content.addChild(spacer);

        if (cancelMode && showNavigation) {
            // add Home link
            MenuDescriptor homeMenu = new MenuDescriptor("Go to", 6, 8,
                    UiEvents.packArgs("MainGadget", new Object[]{"HomeScreen"}));

            Component homeItem = createItem(homeMenu);
            content.addChild(homeItem);

            // add read menu item
            MenuDescriptor lastPendingMessage = HeaderBarItem.newMessage
                    ? new MenuDescriptor("Read new message", 6, 6,
                    UiEvents.packArgs("MainGadget", new Object[]{"LifeScreen", new Integer(0)}))
                    : MenuHelper.createDisabledMenu("Read new Message");

            // The entry jumps to LifeScreen tab 0 only while a new message is flagged; otherwise a
            // disabled entry is shown.
            Component readItem = createItem(lastPendingMessage);
            content.addChild(readItem);

            // The blank separator is added only when items follow it.
            if (items.length > 0) {
                // add separator
				Component blankMenu = createItem(MenuHelper.blankMenu());
                content.addChild(blankMenu);
            }
        }

        if (items != null) {
            if (items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    // items holds components here; null entries are skipped.
                    Component item = items[i];
                    if (item != null) {
                        content.addChild(item);
                    }
                }
            }
        }

        content.addChild(spacer);

        if (cancelMode) {
            MenuHelper.getInstance();
            bottomBar = new CommandScreen(null, MenuHelper.createMenu("Cancel"));
        } else {
            MenuHelper.getInstance();
            bottomBar = new CommandScreen(MenuHelper.backMenu(), null);
        }

        addChild(content);
        setMenuBar(bottomBar);

        content.getPosition().marginRight = -100;
        // The first focusable entry is selected before the menu becomes visible.
        selectNextFocusable();
        setVisible(true);
    }

    public final void handleCommand(int type, int code, Object args) {
        switch (type) {
            case 4:
                switch (code) {
                    case 5:
                        UiEvents.requestRefresh();
                        // pass the cancel on to the listener of the list
                        if (content.getSelectedChild() != null) {
                            content.getSelectedChild().handleCommand(4, 5, null);
                        }
                        Component.goBack(); // remove the menu
                        return;
                    case 18:
                        // Code 18 closes the menu only in cancel mode and code 19 only outside it;
                        // the other pairing is swallowed.
                        if (cancelMode) {
                            Component.sendEventWithArg(5, 8, null, 10);
                            Component.goBack();
                            return;
                        }
                        break;
                    case 19:
                        if (!cancelMode) {
                            Component.sendEventWithArg(5, 8, null, 10);
                            Component.goBack();
                            return;
                        }
                        break;
                    default:
                        super.handleCommand(4, code, args);
                        break;
                }
                return;
            default:
                super.handleCommand(type, code, args);
                return;
        }
    }
}
