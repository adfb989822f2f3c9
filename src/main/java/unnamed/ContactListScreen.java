package unnamed;

/**
 * The friends of one identity, narrowed by a find field. Mode 1 ("Chat") opens a chat with the
 * selected contact, mode 2 ("Friends") its profile.
 */
public final class ContactListScreen extends BaseScreen {
	private final FilteredContactModel model;
	private final int mode;
	private final int communityId;
	private ScrollableChatList list;

	public ContactListScreen(FilteredContactModel model, Integer mode, Integer communityId, Integer filterFlags) {
		super("FilteredContactScreen", mode.intValue() == 1 ? "Chat" : "Friends");
		this.model = model;
		this.mode = mode.intValue();
		this.communityId = communityId.intValue();
		model.setCommunityIds(new int[] { communityId.intValue() });
		model.setFilterFlags(filterFlags.intValue());
	}

	public final void onLoad() {
		addHeader(true);
		addPlainLabel("Find: ");
		list = new ScrollableChatList(model);
		list.setTitle("Loading...");
		list.setWrapped();
		addChild(list);
		MenuHelper.getInstance();
		setMenu(MenuHelper.backMenu(), null);
		setVisible(true);
	}

	/** Once the contacts are loaded, an empty list shows the text of an empty Friend Chat view. */
	public final void paint(GraphicsContext g, int w, int h) {
		if (list.isEmpty() && !App.getInstance().getContactBook().isLoading()) {
			list.setTitle(FriendChatScreen.emptyCommunityText(communityId, ((CommunityManager) App.getInstance().lookup("communities")).findById(communityId).getDisplayName()));
		}
		super.paint(g, w, h);
	}

	public final void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			model.start();
		} else {
			model.stop();
		}
	}

	public final void handleCommand(int family, int command, Object data) {
		if (family == 4) {
			switch (command) {
			case 5: {
				Component selected = list.getSelectedChild();
				if (selected instanceof ContactItem) {
					UiEvents.postScreen("MainGadget", new Object[] { mode == 1 ? "ChatScreen" : "ContactProfileScreen", ((ContactItem) selected).contact, null });
					return;
				}
				break;
			}
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 20: {
				TextInputComponent input = this.labelItem.input;
				input.handleCommand(4, command, data);
				model.setFilterName(input.getText());
				this.selectFirstFocusable();
				this.selectNextFocusable();
				Component.goBack();
				return;
			}
			}
		}
		super.handleCommand(family, command, data);
	}
}
