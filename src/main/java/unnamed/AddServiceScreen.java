/*
 * Shows a screen telling the user that a community needs a service added from a PC, with the
 * community's display name put into the message. The text item is built in onLoad, a back menu is
 * attached, and commands either go to the menu bar or go up to BaseScreen.
 */
package unnamed;

import com.valrivel.shared.communities.CommunityDescriptor;

public final class AddServiceScreen extends BaseScreen {
    private final CommunityDescriptor community;

    public AddServiceScreen(CommunityDescriptor community) {
        super("AddServiceScreen", "Add Identity");
        this.community = community;
        // The screen is made visible here only when the platform has no p service; onLoad makes it
        // visible in every case.
        p store = (p) App.getInstance().getPlatform().getService(p.class);
        if (store == null)
            setVisible(true);
    }

    public final void onLoad() {
        String srvcName = community.getDisplayName();
        String str = TextUtils.format(new Object[]{"%0 requires you to add this service at www.chatwave.example on your PC.", srvcName});
        // Margins and padding of 3 are set on all sides so the wrapped text sits inset from the
        // header and edges.
        TextItem item = new TextItem(str, -100, 0, true);
        item.setFont(54);
        item.getPosition().marginLeft = 3;
        item.getPosition().paddingTop = 3;
        item.getPosition().marginTop = 3;
        item.getPosition().paddingLeft = 3;
        addHeader(true);
        addChild(item);
        super.setVisible(true);
        // The back menu is set after the screen is made visible, so a menu exists once the screen
        // shows.
        setMenu(MenuHelper.getInstance().backMenu(), null);
    }

    public final void handleCommand(int id, int code, Object command) {
        switch (id) {
            // For type 4, only codes 18 and 19 go to the menu bar; every other code and type is
            // handled by the base screen.
            case 4:
				switch (code) {
					case 18:
					case 19:
						menuBar.handleCommand(id, code, command);
						return;
						
					default:
						super.handleCommand(id, code, command);
						return;
				}
            case 5:
            default:
                super.handleCommand(id, code, command);
                return;
        }
    }

    /**
     * The screen counts as having a focused child whenever it is visible.
     */
    public final boolean hasFocusedChild() {
        return isVisible();
    }
}
