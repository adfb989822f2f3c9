/*
 * Progress screen shown while signing in or signing up. It shows the user id in a read-only field,
 * then either a pulse bar or a "Signing In" text depending on whether a command bar exists,
 * followed by a back command. Code 4 with subcode 19 aborts the request and posts the sign-in
 * screen. Any other code goes to MobileNumberForm.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;

public final class SignInScreen extends MobileNumberForm {
    private final String userName;
    private final SignInGadget request;
    
    public SignInScreen(SignInGadget request) {
        // signingUp is read once here to pick the title.
        super("SigningInScreen", request.signingUp ? "Signing Up" : "Signing In");
        this.request = request;
        // The user name is read at construction; later changes to the user settings are not shown.
        this.userName = App.getInstance().getCacheStore().getUserSettings().getUserId();
        new ChannelStrip(null, 0);
    }
    
    /**
     * Shows the given name instead of reading the user id from the stored settings.
     */
    public SignInScreen(SignInGadget request, String userName) {
        super("SigningInScreen", request.signingUp ? "Signing Up" : "Signing In");
        this.request = request;
        this.userName = userName;
        new ChannelStrip(null, 0);
    }
    
    public final void handleCommand(int code, int subcode, Object data) {
        switch (code) {
            case 4:
            switch (subcode) {
                case 19:
                   // The sign-in request is aborted before the sign-in screen is posted.
                   request.abortSignIn();
                   UiEvents.postScreen("MainGadget", new Object[]{ "SignInScreen" });
                   break;    
            } 
            // Other subcodes of code 4 end here and are not passed to the superclass.
            break;
            
            default:
                super.handleCommand(code, subcode, data);
            }
        }
    
    protected final void buildFields() {
        addChild(new Spacer(0, SignInForm.signUpBottom, true));
        addChild(createMobileNumberLabel());
        TextInputComponent field = new TextInputComponent(true, false, -90);
        // Not focusable, so the user cannot edit the shown id.
        field.focusable = false;
        field.setText(userName);
        field.getPosition().marginRight = 10;
        addChild(field);
        addChild(new Spacer(0, SignInForm.rememberRowHeight, true));
        MenuHelper.getInstance();
        if (MenuHelper.hasCommandBar()) {
            // A non-positive pin field height falls back to 20; for example, 0 gives 20 and 35
            // stays 35.
            int height = SignInForm.pinFieldHeight <= 0 ? 20 : SignInForm.pinFieldHeight;
            Component bar = new PulseBar(resources.getIntById(47), height);
            bar.getPosition().width = -40;
            bar.getPosition().marginRight = -10;
            this.addChild(bar);
        } else {
        	// The text reads "Signing In" even when signingUp picked the "Signing Up" title.
        	TextItem text = new TextItem("Signing In");
        	text.setBackground(textBackground);
        	text.setTextColor(textColor);
        	
        	text.getPosition().marginRight = -50;
        	text.getPosition().width = -50;
        	text.getPosition().height = -50;
            this.addChild(text);
        }
        addChild(new Spacer(0, SignInForm.pinLabelHeight, true));
    }
    
    protected final void buildCommands() {
        MenuHelper.getInstance();
        MenuDescriptor menu = MenuHelper.backMenu();
        CommandScreen bar = new CommandScreen(menu, null);
        bar.getPosition().width = -50;
        addChild(bar);
        // When style flag (0, 22) is set, event 5/12 is sent with Boolean false.
        if (resources.getBoolean(0, 22)) Component.sendEvent(5, 12, new Boolean(false));
    }
    
    public final void paint(GraphicsContext g, int dx, int dy) {
        // Only calls the superclass paint and adds no drawing of its own.
        super.paint(g, dx, dy);
    }
}
