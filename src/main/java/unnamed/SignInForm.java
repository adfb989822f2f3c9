package unnamed;

import com.valrivel.client.framework.model.menu.ScreenCommands;

/**
 * Sign-in form with mobile number, 4-digit PIN, "Remember PIN?" checkbox and a sign-up button.
 */
public final class SignInForm extends MobileNumberForm {
	/**
	 * These statics are overwritten by every buildFields call, so they hold the last built form's
	 * sizes.
	 */
	static int signUpBottom;
	static int pinFieldHeight;
	static int pinLabelHeight;
	static int rememberRowHeight;
	public static String lastMobileNumber;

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
	private SelectableContainer layout;

	public SignInForm(SignInGadget authenticator) {
		super("SignInScreen", App.getInstance().getStyles().getValue(2, 14));
		
		this.authenticator = authenticator;
		CacheStore dialogs = App.getInstance().getDialogs();
		final ImageListener root = dialogs.getRoot();
		CacheStore settings = root.store;
		Boolean remember = (Boolean) settings.load("settings", "f", false);
		// With no stored setting, the PIN is remembered by default.
		this.rememberPin = remember != null ? remember.booleanValue() : true;
		
		this.commands = (ScreenCommands) this.resources.getResource("sign_in_menu");
		this.commands.setListener(App.getInstance().settings);
	}

	protected final void buildFields() {
		SignInForm self = this;
		SignInForm self2 = self;

		final SelectableContainer signInBar = new SelectableContainer((byte) 0);
		TextItem accountLabel = new TextItem("No account?");
		accountLabel.getPosition().paddingRight = 10;
		accountLabel.getPosition().marginRight = -50;
		accountLabel.getPosition().marginBottom = -50;
		signInBar.addChild(accountLabel);

		self.signUpButton = new CommandButton("Sign Up", 0);
		self.signUpButton.highlighted = true;
		self.signUpButton.setTextColor(self.fieldWidth);
		self.signUpButton.focusColor = self.fieldWidth;
		self2.signUpButton.setBackground(self2.backgroundColor);
		self.signUpButton.setFocusTextColor(self.fieldY);
		self.signUpButton.getPosition().paddingRight = 5;
		self.signUpButton.getPosition().marginRight = -50;
		self.signUpButton.getPosition().marginBottom = -50;
		signInBar.addChild(self.signUpButton);
		
		int height = 0;
		
		final int h0 = accountLabel.getPosition().getHeight(height);
		final int h1 = self.signUpButton.getPosition().getHeight(height);
		
		// The sign-up bar is as tall as the taller of its label and button.
		int h = Math.max(h0, h1);
		signInBar.setPosition(new OffsetPosition(-100, h));
		signInBar.getPosition().marginRight = 5;
		self.addChild((BaseScreen2) signInBar);
		self.layout = signInBar;
		
		ScreenStep step = new ScreenStep(self.resources.getIntById(49), 1, false);
		self.addChild(step);
		
		self = this;
		height = 0;
		
		// One pixel is added below the sign-up bar's preferred height.
		SignInForm.signUpBottom = self.layout.getPosition().getPreferredHeight(height) + 1;
		
		self = this;
		height = 0;

		// mobileField
		self.addChild(self.createMobileNumberField());
		
		self.mobileField = new TextInputComponent(true, false, -90);
		self.mobileField.getPosition().marginRight = -10;
		// Numbers are capped at 15 characters; the PIN field below is capped at 4.
		self.mobileField.maxLength = 15;
		self.mobileField.wrapAround = true;
		final TextInputComponent input = self.mobileField;
		
		String username = App.getInstance().getDialogs().getRoot().getUserId();
		
		// An empty current user falls back to the "UserID" string, then to "".
		if (username.length() == 0) {
			username = self.resources.findString("UserID");
			
			if (username == null) {
				username = "";
			}
		}
		
		input.setText(username);
		
		// add mobileField
		self.mobileField.getPosition().paddingRight = 10;
		self.addChild(self.mobileField);
		
		self = this;
		
		TextItem pinLabel = new TextItem("PIN", -30);
		pinLabel.getPosition().marginRight = -10;
		pinLabel.getPosition().paddingRight = 10;
		pinLabel.setBackground(self.fieldWidth);
		pinLabel.setTextColor(self.fieldX);
		self.addChild(pinLabel);
		// Written through the instance, but this is the static field.
		self.pinLabelHeight = pinLabel.getPosition().getHeight(height);
		
		self.pinField = new TextInputComponent(true, true, -30);
		self.pinField.maxLength = 4;
		self.pinField.wrapAround = true;
		self.pinField.getPosition().paddingRight = 10;
		self.addChild(self.pinField);
		self.pinFieldHeight = self.pinField.getPosition().getHeight(height);
		
		
		
		self.rememberPinCheckbox = new CheckBoxItem("Remember PIN?", self.rememberPin);
		self.rememberPinCheckbox.getPosition().paddingRight = 10;
		self.rememberPinCheckbox.getPosition().marginRight = -10;
		self.rememberPinCheckbox.color = self.fieldX;
		self.addChild(self.rememberPinCheckbox);
		self.rememberRowHeight = self.rememberPinCheckbox.getPosition().getHeight(height);
		
		TextItem resetPinLabel = new TextItem("Reset PIN at www.chatterly.example", -90, 0, 54, true);
		resetPinLabel.getPosition().paddingRight = 10;
		resetPinLabel.setBackground(self.fieldWidth);
		resetPinLabel.setTextColor(self.fieldX);
		self.addChild(resetPinLabel);

		// The remember row height includes the reset label beneath it.
		self.rememberRowHeight += resetPinLabel.getPosition().getHeight(height);
		
		self = this;
		
		// Focus starts on the number when it is empty, otherwise on the PIN.
		if (self.mobileField.getText().length() == 0) {
			self.selectChild(self.mobileField);
		} else {
			self.selectChild(self.pinField);
		}
	}

	protected final void buildCommands() {
		menuBar = new CommandScreen(commands);
		menuBar.getPosition().marginRight = -10;
		addChild(menuBar);
	}

	public final void setActive(boolean active) {
		super.setActive(active);

		// While active, the screen registers for command 23, the sign-in submit. It unregisters
		// when inactive.
		if (active) {
			App.getInstance().getConnection().dispatch(5, 13,
					Boolean.FALSE);
			App.getInstance().getConnection().register(this, 23);
		} else {
			App.getInstance().getConnection().unregister(this);
		}
	}

	public final void handleCommand(int cmd, int code, Object data) {
		SignInForm self = this;
		switch (cmd) {
		case 4:
			if (getSelectedChild() != null 
					&& getSelectedChild().equals(self.rememberPinCheckbox)) {
				// Key codes are collected only while the checkbox has focus. Code 7 always
				// restarts at slot 0, as does a full buffer.
				if (code == 7 || self.cheatIndex >= SignInForm.cheatCode.length) {
					self.cheatIndex = 0;
				}
				self.cheatInput[self.cheatIndex] = code;
				// The buffer is compared once the fifth slot is filled. A match clears every image
				// cache partition and restarts. Otherwise the next code resets the index.
				if (self.cheatIndex == SignInForm.cheatCode.length - 1) {
					int[] entered = self.cheatInput;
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
						((ImageCache) App.getInstance().getDialogs()).clearAllPartitions();
						UiEvents.showText("Cache Cleared!");
						self.cheatIndex = 0;
						break;
					}
				}
				self.cheatIndex++;
			}
			break;
		case 23:
			// Command 23 is consumed here and is not passed to the base class. Every command 4
			// still reaches it.
			submitSignIn(code);
			return;
		}
		super.handleCommand(cmd, code, data);
	}

	/**
	 * Only code 0 submits. Both fields must be non-empty.
	 */
	private void submitSignIn(int code) {
		switch (code) {
		case 0:
			SignInForm self = this;
			final String mobileNumber = mobileField.getText();
			final String pin = pinField.getText();
			
			if (mobileNumber.length() == 0 || pin.length() == 0) {
				UiEvents.showText("Enter mobile no. and pin");
			} else {
				String number = mobileNumber;
				self.authenticator.beginSignIn(mobileNumber, pin, false);
				
				CacheStore dialogs = App.getInstance().getDialogs();
				ImageListener root = dialogs.getRoot();
				root.setUserId(number);
				
				// The PIN is stored only when the checkbox is ticked; otherwise an empty PIN is
				// stored.
				if (self.rememberPinCheckbox.checked) {
					root.setPin(pin);
				} else {
					root.setPin("");
				}
				
				// reset
				self.rememberPin = false;
				self.rememberPinCheckbox.checked = false;
				self.pinField.cursor = 0;
				self.pinField.length = 0;
				
				SignInForm.lastMobileNumber = number;
			}
			return;
		}
	}
	
	public final Object invokeAction(String action, Object[] args) {
		SignInForm self = this;
		boolean matched = action.equals("SignInScreenActionMethod");
		BaseScreen2 selected;
		
		if (matched) {
			if ((selected = self.getSelectedChild()) == self.rememberPinCheckbox) {
				self.rememberPinCheckbox.toggle();
				BaseScreen2.goBack();
			} else if (selected == self.signUpButton) {
				SignUpScreen step = new SignUpScreen(authenticator);
				UiEvents.postDialog(step);
			} else {
				self.submitSignIn(0);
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
