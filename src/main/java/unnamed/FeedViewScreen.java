package unnamed;

import com.valrivel.shared.feed.FeedEntry;

/**
 * One news entry of the river: its title in the header, then its age, body and source.
 */
public final class FeedViewScreen extends BaseScreen {
	private final FeedEntry entry;

	public FeedViewScreen(FeedEntry entry) {
		super("FeedViewScreen", entry.title == null ? "" : entry.title);
		this.entry = entry;
	}

	public final void onLoad() {
		addHeader(true);
		addChild(new Spacer(Resources.getColor(49), 1, false));
		TextMeasurer font = App.getInstance().getStyles().getFontById(54);
		String age = entry.lastModified == null ? "" : StringPair.timeAgo(entry.lastModified.longValue());
		ListView text = new ListView(new String[] { age, entry.body == null ? "" : entry.body, entry.source == null ? "" : entry.source },
				new TextMeasurer[] { font, font, font });
		addChild(text);
		MenuHelper.getInstance();
		setMenu(null, MenuHelper.createMenu("Ok"));
		selectChild(text);
		setVisible(true);
	}

	public final void handleCommand(int commandType, int commandId, Object data) {
		if (commandType == 4 && (commandId == 5 || commandId == 18)) {
			menuBar.handleCommand(commandType, commandId, data);
			return;
		}
		super.handleCommand(commandType, commandId, data);
	}
}
