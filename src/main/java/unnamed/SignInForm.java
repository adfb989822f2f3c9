/*
 * Sign-in form with a sign-up bar, a mobile number field, a PIN field, a remember-PIN checkbox and
 * a reset hint. buildFields lays these out and buildCommands adds the command bar. Submitting,
 * through command 23 code 0 or the SignInScreenActionMethod action, passes the number and PIN to
 * the SignInGadget and saves the user id, and the PIN if chosen, in user settings. While active,
 * the form listens for event 23 on the connection. Measured child heights are stored in static
 * fields.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.ScreenCommands;

public final class SignInForm extends MobileNumberForm {
	/**
	 * These are set in buildFields from measured heights, so they hold the values of the most
	 * recently built form.
	 */
	static int signUpBottom;
	static int pinFieldHeight;
	static int pinLabelHeight;
	static int rememberRowHeight;
	public static String lastMobileNumber;

	/**
	 * Index of the next key to record in cheatInput. It can reach cheatCode.length after a failed
	 * full sequence and is reset on the next key.
	 */
	private int cheatIndex;
	private int[] cheatInput = new int[5];
	// key sequence that clears the cache when typed on the checkbox
	private static int[] cheatCode = new int[] { 7, 15, 14, 8, 17 };
	private final SignInGadget authenticator;

	private TextInputComponent mobileField;
	private TextInputComponent pinField;
	private boolean rememberPin;
	private CheckBoxItem rememberPinCheckbox;
	private CommandButton signUpButton;
	private SelectableContainer signUpBar;

	public SignInForm(SignInGadget authenticator) {
		super("SignInScreen", App.getInstance().getStyles().getValue(2, 14));
		
		this.authenticator = authenticator;
		CacheStore cacheStore = App.getInstance().getCacheStore();
		final UserSettings root = cacheStore.getUserSettings();
		CacheStore settings = root.store;
		// The remember flag defaults to true when nothing is stored.
		Boolean remember = (Boolean) settings.load("settings", "f", false);
		this.rememberPin = remember != null ? remember.booleanValue() : true;
		
		// The sign_in_menu resource must be a ScreenCommands; actions from it go to the
		// application's action listener.
		this.commands = (ScreenCommands) this.resources.getResource("sign_in_menu");
		this.commands.setListener(App.getInstance().actions);
	}

	protected final void buildFields() {
		final SelectableContainer signUpBar = new SelectableContainer((byte) 0);
		TextItem accountLabel = new TextItem("No account?");
		accountLabel.getPosition().paddingRight = 10;
		accountLabel.getPosition().marginRight = -50;
		accountLabel.getPosition().marginBottom = -50;
		signUpBar.addChild(accountLabel);

		this.signUpButton = new CommandButton("Sign Up", 0);
		this.signUpButton.highlighted = true;
		this.signUpButton.setTextColor(this.textBackground);
		this.signUpButton.focusTextColor = this.textBackground;
		this.signUpButton.setBackground(this.backgroundColor);
		this.signUpButton.setFocusBackground(this.focusBackground);
		this.signUpButton.getPosition().paddingRight = 5;
		this.signUpButton.getPosition().marginRight = -50;
		this.signUpButton.getPosition().marginBottom = -50;
		signUpBar.addChild(this.signUpButton);
		
		int height = 0;
		
		// The bar height is the taller of the label and the button, both measured against a height
		// of 0.
		final int h0 = accountLabel.getPosition().getHeight(height);
		final int h1 = this.signUpButton.getPosition().getHeight(height);
		
		int h = Math.max(h0, h1);
		signUpBar.setPosition(new SizedLayout(-100, h));
		signUpBar.getPosition().marginRight = 5;
		this.addChild(signUpBar);
		this.signUpBar = signUpBar;
		
		Spacer step = new Spacer(this.resources.getIntById(49), 1, false);
		this.addChild(step);
		
		// Records the bar's preferred height plus one.
		SignInForm.signUpBottom = this.signUpBar.getPosition().getPreferredHeight(height) + 1;
		
		// mobile number label and field
		this.addChild(this.createMobileNumberLabel());
		
		this.mobileField = new TextInputComponent(true, false, -90);
		this.mobileField.getPosition().marginRight = -10;
		this.mobileField.maxLength = 15;
		this.mobileField.wrapAround = true;
		
		// The field is prefilled with the stored user id, or else the UserID resource string, or
		// else an empty string.
		String username = App.getInstance().getCacheStore().getUserSettings().getUserId();
		
		if (username.length() == 0) {
			username = this.resources.findString("UserID");
			
			if (username == null) {
				username = "";
			}
		}
		
		this.mobileField.setText(username);
		
		// add mobileField
		this.mobileField.getPosition().paddingRight = 10;
		this.addChild(this.mobileField);
		
		TextItem pinLabel = new TextItem("PIN", -30);
		pinLabel.getPosition().marginRight = -10;
		pinLabel.getPosition().paddingRight = 10;
		pinLabel.setBackground(this.textBackground);
		pinLabel.setTextColor(this.textColor);
		this.addChild(pinLabel);
		SignInForm.pinLabelHeight = pinLabel.getPosition().getHeight(height);
		
		this.pinField = new TextInputComponent(true, true, -30);
		this.pinField.maxLength = 4;
		this.pinField.wrapAround = true;
		this.pinField.getPosition().paddingRight = 10;
		this.addChild(this.pinField);
		SignInForm.pinFieldHeight = this.pinField.getPosition().getHeight(height);
		
		
		
		this.rememberPinCheckbox = new CheckBoxItem("Remember PIN?", this.rememberPin);
		this.rememberPinCheckbox.getPosition().paddingRight = 10;
		this.rememberPinCheckbox.getPosition().marginRight = -10;
		this.rememberPinCheckbox.color = this.textColor;
		this.addChild(this.rememberPinCheckbox);
		SignInForm.rememberRowHeight = this.rememberPinCheckbox.getPosition().getHeight(height);
		
		TextItem resetPinLabel = new TextItem("Reset PIN at www.chatterly.example", -90, 0, 54, true);
		resetPinLabel.getPosition().paddingRight = 10;
		resetPinLabel.setBackground(this.textBackground);
		resetPinLabel.setTextColor(this.textColor);
		this.addChild(resetPinLabel);

		// Holds the checkbox height plus the reset label height.
		SignInForm.rememberRowHeight += resetPinLabel.getPosition().getHeight(height);
		
		// Focus starts on the number field when it is empty, and otherwise on the PIN field.
		if (this.mobileField.getText().length() == 0) {
			this.selectChild(this.mobileField);
		} else {
			this.selectChild(this.pinField);
		}
	}

	protected final void buildCommands() {
		menuBar = new CommandScreen(commands);
		menuBar.getPosition().marginRight = -10;
		addChild(menuBar);
	}

	public final void setActive(boolean active) {
		super.setActive(active);

		// Activation dispatches event (5, 13) with FALSE and registers for event 23. Deactivation
		// unregisters, so type 23 commands reach the form only while it is active.
		if (active) {
			App.getInstance().getConnection().dispatch(5, 13,
					Boolean.FALSE);
			App.getInstance().getConnection().register(this, 23);
		} else {
			App.getInstance().getConnection().unregister(this);
		}
	}

	public final void handleCommand(int cmd, int code, Object data) {
		switch (cmd) {
		case 4:
			if (getSelectedChild() != null 
					&& getSelectedChild().equals(this.rememberPinCheckbox)) {
				// Keys are recorded only while the checkbox is selected, and code 7 restarts the
				// sequence. Example: keys 7, 15, 14, 8, 17 fill indexes 0 to 4, and at index 4 the
				// arrays are compared; a match clears every cache partition. A mismatch at index 4
				// leaves the index at 5, so the next key restarts at 0.
				if (code == 7 || this.cheatIndex >= SignInForm.cheatCode.length) {
					this.cheatIndex = 0;
				}
				this.cheatInput[this.cheatIndex] = code;
				if (this.cheatIndex == SignInForm.cheatCode.length - 1) {
					int[] entered = this.cheatInput;
					int[] expected = SignInForm.cheatCode;
					boolean matches;
					if (entered == expected) {
						matches = true;
					} else if (entered == null || expected == null || entered.length != expected.length) {
						matches = false;
					} else {
						matches = true;
						for (int i = 0; i < entered.length; i++) {
							if (entered[i] != expected[i]) {
								matches = false;
								break;
							}
						}
					}
					if (matches) {
						// clear cache
						((ImageCache) App.getInstance().getCacheStore()).clearAllPartitions();
						UiEvents.showText("Cache Cleared!");
						this.cheatIndex = 0;
						// Leaves the switch; the key still reaches the base handler below.
						break;
					}
				}
				this.cheatIndex++;
			}
			break;
		// Command 23 is handled here only and is not passed to the base class.
		case 23:
			submitSignIn(code);
			return;
		}
		super.handleCommand(cmd, code, data);
	}

	private void submitSignIn(int code) {
		switch (code) {
		case 0:
			final String mobileNumber = mobileField.getText();
			final String pin = pinField.getText();
			
			// If either field is empty, a prompt is shown and all state is kept.
			if (mobileNumber.length() == 0 || pin.length() == 0) {
				UiEvents.showText("Enter mobile no. and pin");
			} else {
				this.authenticator.beginSignIn(mobileNumber, pin, false);
				
				CacheStore cacheStore = App.getInstance().getCacheStore();
				UserSettings root = cacheStore.getUserSettings();
				root.setUserId(mobileNumber);
				
				// An unchecked box stores an empty PIN, replacing any saved one.
				if (this.rememberPinCheckbox.checked) {
					root.setPin(pin);
				} else {
					root.setPin("");
				}
				
				// reset
				this.rememberPin = false;
				this.rememberPinCheckbox.checked = false;
				this.pinField.cursor = 0;
				this.pinField.length = 0;
				
				SignInForm.lastMobileNumber = mobileNumber;
			}
			return;
		}
	}
	
	/**
	 * SignInScreenActionMethod acts on the focused child: the checkbox toggles and goes back, the
	 * sign-up button opens SignUpScreen, and anything else submits. Unknown actions go to the base
	 * class.
	 */
	public final Object invokeAction(String action, Object[] args) {
		boolean matched = action.equals("SignInScreenActionMethod");
		Component selected;
		
		if (matched) {
			if ((selected = this.getSelectedChild()) == this.rememberPinCheckbox) {
				this.rememberPinCheckbox.toggle();
				Component.goBack();
			} else if (selected == this.signUpButton) {
				SignUpScreen step = new SignUpScreen(authenticator);
				UiEvents.postDialog(step);
			} else {
				this.submitSignIn(0);
			}
			
			return null;
		} else if (action.equals("GoToSignUpScreen")) {
			SignUpScreen step = new SignUpScreen(authenticator);
			UiEvents.postDialog(step);

			return null;
		}
		
		return super.invokeAction(action, args);
	}
}
