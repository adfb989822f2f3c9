package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.theme.Theme;

import java.util.Vector;

/**
 * Lists the wall themes (WallModule's own Vector of Theme) with the current one selected. Choosing
 * one sends WallModule's theme change, event 15/2 {themeId, wallId}, and closes the chooser.
 */
public final class ThemeChooserScreen extends BaseScreen {
    private final String wallId;
    private final Vector themes;
    private final String currentThemeId;

    public ThemeChooserScreen(String wallId, Vector themes, String currentThemeId) {
        super("ThemeChooserScreen", "Choose Theme");
        this.wallId = wallId;
        this.themes = themes;
        this.currentThemeId = currentThemeId;
    }

    public final void onLoad() {
        addHeader();
        ScrollableChatList list = new ScrollableChatList((byte) 0);
        list.setTitle("Loading...");
        Component current = null;
        for (int i = 0; i < themes.size(); i++) {
            Theme theme = (Theme) themes.elementAt(i);
            CommandButton row = new CommandButton(new MenuDescriptor(theme.name, 15, 2, new Object[] {theme.name, wallId}));
            list.addChild(row);
            if (theme.name.equals(currentThemeId)) {
                current = row;
            }
        }
        addChild(list);
        setMenu(MenuHelper.backMenu(), null);
        if (current == null || !selectChild(current)) {
            selectFirstFocusable();
        }
    }

    public final void handleCommand(int type, int code, Object data) {
        super.handleCommand(type, code, data);
        if (type == 4 && code == 5 && getDeepSelectedChildInner() != null) {
            UiEvents.popScreen();
        }
    }
}
