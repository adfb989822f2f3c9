package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;
import com.valrivel.shared.feed.FeedEntry;

import java.util.Hashtable;

/**
 * One RiverEvent as a row of the river list: avatar, label, age and message. Selecting it sends
 * the event's own target, or else opens what its source names (a chat, a group, a feed entry).
 */
public final class MessageGadget extends SelectionScreen {
	private static TextMeasurer fontTitle;
	private static TextMeasurer fontDate;
	private static TextMeasurer fontBody;
	private final RiverEvent item;
	/**
	 * The sender's image id by avatar size, null when the event names no sender image.
	 */
	Hashtable avatars;
	NativeImage avatar;

	public MessageGadget(RiverEvent item) {
		this.item = item;
		ResourceProvider ui = App.getInstance().getStyles();
		fontTitle = ui.getFontById(18);
		fontDate = ui.getFontById(30);
		fontBody = ui.getFontById(21);
		if (item.sender != null && isImageLoadingEnabled()) {
			avatars = new Hashtable();
			avatars.put(new Integer(getImageSize()), item.sender);
		}
		setPosition(new ListRowBinder(this));
	}

	public final RiverEvent getItem() {
		return item;
	}

	public static boolean isImageLoadingEnabled() {
		return getImageSize() > 0;
	}

	public static int getImageSize() {
		return AvatarLoader.getAvatarSize();
	}

	/**
	 * Title and age on one line, then up to two lines of message, with 4 px above and below; never
	 * lower than the avatar.
	 */
	protected final int getRowHeight(int width) {
		int text = Math.max(fontTitle.font.getHeight(), fontDate.font.getHeight()) + 2 * fontBody.font.getHeight();
		return 4 + Math.max(text, avatar != null ? avatar.getHeight() : 0) + 4;
	}

	public final void paint(GraphicsContext g, int width, int height) {
		if (repaintRequested) {
			g.setColor(Resources.getColor(52));
			g.fillRect(0, 0, width, height);
		}
		int x = 4;
		if (avatar != null) {
			g.drawImage(avatar, x, 4, 0);
			x += avatar.getWidth() + 4;
		}
		String age = StringPair.timeAgo(item.timestamp);
		int ageWidth = fontDate.stringWidth(age);
		g.setColor(item.isRead() ? 0x808080 : 0);
		g.setFont(fontTitle);
		String label = item.getLabel();
		g.drawString(TextUtils.truncate(label == null ? "" : label, width - x - ageWidth - 8, fontTitle, true), x, 4, 0);
		g.setFont(fontDate);
		g.drawString(age, width - 4 - ageWidth, 4, 0);
		g.setFont(fontBody);
		int y = 4 + Math.max(fontTitle.font.getHeight(), fontDate.font.getHeight());
		String[] lines = TextUtils.wrapText(item.message == null ? "" : item.message, fontBody, width - x - 4, 2);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y, 0);
			y += fontBody.font.getHeight();
		}
	}

	protected final void onSelect(int mode) {
		switch (mode) {
		case 1:
			Component.sendEventWithArg(5, 1, null, 10);
			break;
		case 2:
			Component.sendEventWithArg(5, 0, null, 10);
			break;
		case 5:
			open();
			break;
		}
	}

	private void open() {
		Object source = item.source;
		if (item.targetType != Integer.MIN_VALUE) {
			Component.sendEvent(item.targetType, item.targetId, source);
			return;
		}
		Object[] args = null;
		if (source instanceof DialogMessage) {
			DialogMessage dm = (DialogMessage) source;
			args = new Object[] { dm.peer instanceof Group ? "GroupChatScreen" : "ChatScreen", dm.peer, dm };
		} else if (source instanceof GroupItem) {
			args = new Object[] { "GroupChatScreen", ((GroupItem) source).group, null };
		} else if (source instanceof Contact) {
			args = new Object[] { "ChatScreen", source, null };
		} else if (source instanceof FeedEntry) {
			args = new Object[] { "FeedViewScreen", source };
		}
		if (args != null) {
			UiEvents.postScreen("MainGadget", args);
		}
	}
}
