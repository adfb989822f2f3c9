package unnamed;

/**
 * The sign-in session that the sign-in screens and ChatGadget drive. SignInController holds the
 * protocol; this session is the form's primary and secondary state. While it is not active, a
 * session the server ends (10002/7) sends the user back to the sign-in screen.
 */
public final class SignInGadget extends SignInController {
	public boolean active;

	public SignInGadget(Lifecycle listener) {
		super(listener);
		signInForm = new ProfileNavigator(this, this);
	}

	/**
	 * The session is left; with notify the server is told to stop it as well.
	 */
	public final void signOut(boolean notify) {
		active = false;
		if (notify) {
			abortSignIn();
		}
	}

	/**
	 * After the connection is back, a sign-in that was waiting is sent again.
	 */
	public final void reconnect() {
		resumeSignIn();
	}

	public static void postMessage(SignInGadget session, String text) {
		UiEvents.showText(text);
	}

	/**
	 * A failed sign-in leaves nothing to resume.
	 */
	public static void clearPending(SignInGadget session) {
		session.waiting = false;
	}

	/**
	 * Answers the prompt of a platform request (10002/11): code 2 opens args[0] through the
	 * gadget manager's request (6/3, args[1] shown if it fails); code 1 declines a request that may
	 * not be skipped, which stops the application.
	 */
	public static void handleAction(int code, Object arg) {
		switch (code) {
		case 1:
			App.getInstance().close();
			break;
		case 2:
			App.getInstance().getConnection().dispatch(6, 3, arg);
			break;
		}
	}
}
