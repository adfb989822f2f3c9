/*
 * Help viewer with two modes: a list of link buttons, one for each even entry of helpItems, and a
 * hidden ListView showing every entry. HelpViewScreenAction hides the list and scrolls the
 * ListView to the chosen topic. HelpViewScreenBack returns to the list, or pops the screen when
 * already there. topLevel records which mode is shown, and the menu reads it through
 * HelpViewScreenIsScrollViewVisible.
 */
package unnamed;

import java.util.Vector;

public final class HelpScreen extends BaseScreen {

    public HelpScreen(final String title, final Vector helpItems) {
        super("HelpScreen", title);
        this.helpItems = helpItems;
        // The screen starts in list mode.
        topLevel = true;
    }

    public void onLoad() {
        addHeader(true);
        helpList = new ScrollableChatList((byte) 0);

        final ResourceProvider styles = App.getInstance().getStyles();
        final TextMeasurer front = styles.getFontById(54),
                back = styles.getFontById(51);
        // items and fonts are parallel arrays, so the ListView draws entry i with fonts[i].
        final String[] items = new String[helpItems.size()];
        final TextMeasurer[] fonts = new TextMeasurer[helpItems.size()];
        for (int i = 0; i < items.length; ++i) {
            items[i] = (String) helpItems.elementAt(i);
            // Even entries take the back font, odd entries the front font.
            if ((i & 1) == 0) {
                fonts[i] = back;
                // Only even entries become buttons, so button k stands for entry 2k;
                // HelpViewScreenAction relies on this mapping.
                final TextItem button = new CommandButton(items[i], -100);
                button.setTextColor(0xFF0000CC);
                button.focusTextColor = 0xFF0000CC;
                button.underlined = true;
                helpList.addChild(button);
            } else {
                fonts[i] = front;
            }
        }

        addChild(helpList);
        helpMenu = new ListView(items, fonts);
        helpMenu.setVisible(false);
        addChild(helpMenu);

        setCommands("help_view_screen_menu");

        clearRepaint();
        selectChild(helpList);
        setVisible(true);
    }

    public Object invokeAction(final String name, final Object[] arg) {
        if (name.equals("HelpViewScreenTop")) {
            helpMenu.setScrollTarget(0);
            UiEvents.dismissDialog();
            return null;
        }
        if (name.equals("HelpViewScreenIsScrollViewVisible")) {
            // True while the topic ListView is shown.
            return !topLevel ? Boolean.TRUE : Boolean.FALSE;
        }
        if (name.equals("HelpViewScreenBack")) {
            if (topLevel) {
                UiEvents.popScreen();
            } else {
                topLevel = true;
                helpList.setVisible(true);
                helpMenu.setVisible(false);
                selectChild(helpList);
                UiEvents.closeMenu();
                UiEvents.dismissDialog();
            }
            return null;
        }
        if (name.equals("HelpViewScreenAction")) {
            int i;
            // A button must be selected; with no selection (-1), the action does nothing.
            if (topLevel && (i = helpList.getSelectedIndex()) != -1) {
                topLevel = false;
                helpList.setVisible(false);
                helpMenu.setVisible(true);
                // Button index i maps to entry i << 1; for example, the third button (index 2)
                // scrolls to entry 4.
                helpMenu.setScrollTarget(i << 1);
                selectChild(helpMenu);
                UiEvents.dismissDialog();
            }
            return null;
        }
        return super.invokeAction(name, arg);
    }

    private boolean topLevel;

    private ListView helpMenu;

    private ScrollableChatList helpList;

    private final Vector helpItems;
}
