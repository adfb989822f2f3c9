package unnamed;

import com.valrivel.shared.communities.CommunityDescriptor;

/**
 * Login form for a community that is added by its user name and password: the commands of
 * "add_service_menu" run AddServiceScreenDone, which sends them with ContactManager.addCommunity,
 * or AddServiceScreenCancel.
 */
public final class AddServiceLoginScreen extends BaseScreen {
    private final CommunityDescriptor community;
    private TextInputComponent loginField;
    private TextInputComponent passwordField;

    public AddServiceLoginScreen(CommunityDescriptor community) {
        super("AddServiceScreen2", "Add Identity");
        this.community = community;
    }

    public final void onLoad() {
        addHeader(true);
        SelectableContainer list = new ScrollableChatList((byte) 0);
        list.addChild(new TextItem(TextUtils.format(new Object[]{"Enter your %0 login details", community.getDisplayName()}), -100, 0, false));
        list.addChild(new TextItem("User name", -100, 0, false));
        loginField = new TextInputComponent(false, false, -90);
        loginField.getPosition().paddingRight = 10;
        list.addChild(loginField);
        list.addChild(new TextItem("Password", -100, 0, false));
        passwordField = new TextInputComponent(false, true, -90);
        passwordField.getPosition().paddingRight = 10;
        list.addChild(passwordField);
        addChild(list);
        setCommands("add_service_menu");
        selectFirstFocusable();
        setVisible(true);
    }

    public final Object invokeAction(String action, Object[] args) {
        if (action.equals("AddServiceScreenDone")) {
            ContactManager.addCommunity(community.getName(), loginField.getText(), passwordField.getText());
            UiEvents.popScreen();
            return null;
        }
        if (action.equals("AddServiceScreenCancel")) {
            UiEvents.popScreen();
            return null;
        }
        return super.invokeAction(action, args);
    }
}
