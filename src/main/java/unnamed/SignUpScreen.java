/*
 * Builds a sign-up form in a scrolling list with mobile number, four-digit PIN and display name
 * fields, each with a label or hint, and binds its commands to the sign_up_menu set. On the SignUp
 * action it checks the fields in order and reports only the first failure, reselecting that field;
 * when all pass it starts sign-up through the given sign-in gadget, stores the mobile number as
 * the user id and posts a sign-in dialog prefilled with that number. GoToSignInScreen posts the
 * sign-in screen, and any other action goes to the superclass.
 */
package unnamed;

/**
 * Screen for signing up a new user.
 */
public final class SignUpScreen extends MobileNumberForm
{
    /**
     * Receives startSignUp and is passed on to the sign-in dialog after a valid submission.
     */
    private final SignInGadget signUpHandler;
    /**
     * Prefilled into the mobile field; the one-argument constructor uses an empty string.
     */
    private final String mobileNumberCode;

    /** entry: mobile number */
    private TextInputComponent mobileField;
    private TextInputComponent pinField;
    private TextInputComponent displayNameField;

    public SignUpScreen(SignInGadget signUpHandler)
    {
        super("SignUpScreen", "Sign Up");
        this.signUpHandler = signUpHandler;
        this.mobileNumberCode = "";
    }

    public SignUpScreen(SignInGadget signUpHandler, String mobileNumberCode)
    {
        super("SignUpScreen", "Sign Up");
        this.signUpHandler = signUpHandler;
        this.mobileNumberCode = mobileNumberCode;
    }

    protected final void buildFields()
    {
        SelectableContainer list = new ScrollableChatList((byte) 0);
        
        // mobile number.
        list.addChild(createMobileNumberLabel());

        // add text input component and setup default parameters
        mobileField = new TextInputComponent(true, false, -90);
        // Together with the six-character check in invokeAction this gives the 6 to 15 length
        // range the error message states.
        mobileField.maxLength = 15;
        mobileField.getPosition().paddingRight = 10;
        // mobile number.
        mobileField.setText(mobileNumberCode);
        list.addChild(mobileField);

        TextItem text = new TextItem("Enter country code then mobile number, e.g. for US enter 1xxxxxxxxxx", 
                                     -90, 0, 54, true);
        text.getPosition().paddingRight = 10;
        text.setBackground(textBackground);
        text.setTextColor(textColor);
        list.addChild(text);

        // pin.
        text = new TextItem("PIN (four digits)", -100);
        text.getPosition().marginRight = -5;
        text.getPosition().paddingRight = 10;
        text.setBackground(textBackground);
        text.setTextColor(textColor);
        list.addChild(text);
        
        pinField = new TextInputComponent(true, true, -30);
        // Four is also the exact length invokeAction demands, so a shorter PIN is the only length
        // failure it can report.
        pinField.maxLength = 4;
        pinField.wrapAround = true;
        pinField.getPosition().paddingRight = 10;
        list.addChild(pinField);

        // display name.
        text = new TextItem("Display Name", -90);
        text.getPosition().marginRight = -5;
        text.getPosition().paddingRight = 10;
        text.setBackground(textBackground);
        text.setTextColor(textColor);
        list.addChild(text);
        
        displayNameField = new TextInputComponent(false, false, -90);
        // Caps the display name at 30; invokeAction enforces the minimum of 3.
        displayNameField.maxLength = 30;
        displayNameField.useNativeEditor = true;
        displayNameField.getPosition().paddingRight = 10;
        list.addChild(displayNameField);

        text = new TextItem("This is the display name other Xumii users will see", -90, 
                            0, 54, true);
        text.getPosition().marginBottom = -5;
        text.getPosition().paddingRight = 10;
        text.setBackground(textBackground);
        text.setTextColor(textColor);
        list.addChild(text);

        addChild(list);
        selectFirstFocusable();
    }
    
    protected final void buildCommands()
    {
        setCommands("sign_up_menu");
    }

    /**
     * Unselects current item and selects new passed target
     */
    private void resetAndShow(Component target)
    {
        // Clears focus and selection first so the failing field ends up as the only selected item.
        unfocusAll();
        resetSelection();
        selectChild(target);               
    }

    public final Object invokeAction(String methodName, Object[] args) 
    {
        if (methodName.equals("GoToSignInScreen"))
        {
            UiEvents.postScreen("MainGadget", new Object[]{"SignInScreen"});
            return null;
        }
        else if (methodName.equals("SignUp"))
        {
            // check input
            boolean isValid = true;

            // validate mobile number is of minimum size.
            if (mobileField.getText().length() < 6)
            {
                UiEvents.showText("Mobile Number must be between 6 and 15 digits in length.");
                resetAndShow(mobileField);
                isValid = false;
            }
            // the number starts with the country code, which must not start with zero
            else if (mobileField.getText().charAt(0) == '0')
            {
                // charAt(0) above is reached only after the length check has ensured at least six
                // characters; example: 0447123456 passes the length test and fails here.
                UiEvents.showText("Invalid country code, please try again.");
                resetAndShow(mobileField);
                isValid = false;
            }
            // validate pin is of minimum size.
            else if (pinField.getText().length() < 4)
            {
                UiEvents.showText("PIN must be 4 digits.");
                resetAndShow(pinField);
                isValid = false;
            }
            // validate display name is populated and of minimum size.
            else if (displayNameField.getText().length() < 3)
            {
                UiEvents.showText("Display Name must be between 3 and 30 characters in length.");
                resetAndShow(displayNameField);
                isValid = false;
            }

            // send out MSISDN of person wishing to sign up
            if (isValid == true)
            {
            	// The number is used exactly as typed, country code first, as both the sign-up id
            	// and the stored user id.
            	String userId = mobileField.getText();
            	
                signUpHandler.startSignUp(userId, pinField.getText(), displayNameField.getText(), null);
                
                // Stored right after startSignUp returns, without waiting in this method for any
                // reply.
                App.getInstance().getCacheStore().getUserSettings().setUserId(userId);                
                // The sign-in dialog gets the same number so it need not be typed again.
                UiEvents.postDialog(new SignInScreen(signUpHandler, mobileField.getText()));
            }
                        
            return null;
        }
        // Names not handled here, including unknown ones, are passed to the superclass.
        return super.invokeAction(methodName, args);
    }
}
