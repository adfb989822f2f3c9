package unnamed;

/**
 * A popup over the river. MessageFeedController closes it when a new event is added.
 */
public abstract class MessagePopupScreen extends BaseScreen {
	protected MessagePopupScreen(String name, String title) {
		super(name, title);
	}
}
