package unnamed;

/**
 * The river: the events of the MessageFeedController in tabs named by its message types. The tab
 * picks the EventFilter that decides which rows are shown.
 */
public final class LifeScreen extends IndexedScreen {
	private final MessageFeedController controller;
	private SelectableContainer list;

	public LifeScreen(MessageFeedController controller) {
		super("LifeScreen", Resources.getText(69));
		this.controller = controller;
		index = EventFilter.current();
	}

	public final void onLoad() {
		addHeader();
		int[] ids = controller.getMessageTypes();
		String[] titles = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			titles[i] = Resources.getText(ids[i]);
		}
		addList(titles, index);
		list = new ScrollableChatList(controller.getMessageList());
		addChild(list);
		MenuHelper.getInstance();
		setMenu(null, MenuHelper.backMenu());
		setVisible(true);
	}

	/**
	 * Opening the river reads the pending message, so the header's new-message mark is cleared.
	 */
	public final void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			HeaderBarItem.newMessage = false;
			applyFilter();
			selectFirstFocusable();
		}
	}

	public final void selectTab(int tab) {
		index = tab;
		EventFilter.select(tab);
		if (listItem != null) {
			listItem.select(tab);
		}
		applyFilter();
	}

	/**
	 * Cached rows keep the visibility they got when built, so every row is set again for the tab.
	 */
	private void applyFilter() {
		EventList events = controller.getMessageList();
		int mask = EventFilter.toMask(EventFilter.current());
		for (int i = 0; i < events.size(); i++) {
			MessageGadget row = (MessageGadget) events.get(i);
			row.setVisible((row.getItem().type & mask) != 0);
		}
	}

	public final void handleCommand(int type, int code, Object data) {
		if (type == 4 && (code == 3 || code == 4)) {
			int count = controller.getMessageTypes().length;
			selectTab((index + (code == 3 ? count - 1 : 1)) % count);
			unfocusAll();
			selectFirstFocusable();
			goBack();
			return;
		}
		super.handleCommand(type, code, data);
	}
}
