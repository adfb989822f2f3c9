/*
 * Keeps the event list behind a message feed and updates it from incoming message events. The
 * constructor picks which message types the list accepts. onMessageEvent adds new events, replaces
 * older feed entries of the same group and marks events read. addMessage and clearMessages edit
 * the list directly. On removal, the list's items and wrappers collections are changed together.
 */
package unnamed;

import com.valrivel.client.framework.gadget.GadgetDescriptor;
import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.system.updates.Update;
import com.valrivel.messaging.ContactId;
import com.valrivel.shared.feed.FeedEntry;

public final class MessageFeedController {
	private final EventList messageList;
	private final int[] messageTypes;
	
	public MessageFeedController(GadgetDescriptor descriptor) {
		// Type 63 is added only when the platform version is higher than the gadget descriptor's
		// version.
		int[] messageTypes = new int[] {
			62, 65, 64
		};
		Platform platform = App.getInstance().getPlatform();
		if (platform.getVersion() > descriptor.version) {
			messageTypes = new int[] {
					62, 65, 64, 63
			};
		}

		this.messageTypes = messageTypes;
		this.messageList = new EventList(messageTypes);
	}

	public final int[] getMessageTypes() {
		return this.messageTypes;
	}
	
	public final EventList getMessageList() {
		return this.messageList;
	}
	
	public final void onMessageEvent(ChatHandler chat, int id, Object event) {
		switch (id) {
		case 0:
			RiverEvent message = (RiverEvent)event;
			
			// A new feed entry replaces at most one listed feed entry, the first found with the
			// same non-null group. The event is then added unless the list already holds it.
			if (message.source instanceof FeedEntry) {
				FeedEntry entry = (FeedEntry) message.source;
				
				for (int i=0; i<messageList.items.size(); i++) {
					MessageGadget gadget = (MessageGadget) messageList.get(i);
					RiverEvent e = gadget.getItem();
					
					if (e.source instanceof FeedEntry) {
						FeedEntry listed = (FeedEntry) e.source;
						
						final String group1 = listed.group;
						final String group2 = entry.group;
						
						if (group1 != null && group2 != null && group1.equals(group2)) {
							this.messageList.wrappers.remove(e);
							this.messageList.items.removeElement(e);
							break;
						}
					}
				}
			}
			
			if (messageList.items.contains(event) == false) {
				this.messageList.add(event);
			}
			
			// A message popup that is on screen is closed by going back.
			if (chat != null && chat.currentScreen() instanceof MessagePopupScreen) {
				Component.goBack();
			}
			break;
		case 2:
			// Id 2 marks read every listed event for the given key: type 256 events whose extra
			// equals it, and dialog messages whose peer equals it.
			int count = this.messageList.items.size();
			
			for (int i = 0; i < count; i++) {
				MessageGadget gadget = (MessageGadget) messageList.get(i);
				RiverEvent e = gadget.getItem();
				if (e.type == 256) {
					if (e.extra.equals(event)) {
						e.markRead();
					}
				} else if (e.source instanceof DialogMessage) {
					if (((DialogMessage) e.source).peer.equals(event)) {
						e.markRead();
					}
				}
			}
			break;
		// Id 4 is an Update of the UpdateRegistry: a feed entry (news, type 32) or a contact's
		// status text (type 8), added like id 0.
		case 4: {
			Update update = (Update) event;
			RiverEvent river;
			if (update.getValue() instanceof FeedEntry) {
				river = new RiverEvent(update.getKey(), update.getMode(), update.getInfo(), 32, update.getTimestamp(),
						Integer.MIN_VALUE, Integer.MIN_VALUE, update.getValue(), update.getPriority());
			} else {
				river = new RiverEvent(((ContactId) update.getValue()).user, update.getPriority(), update.getMode(), null, 8,
						update.getTimestamp(), Integer.MIN_VALUE, Integer.MIN_VALUE, update.getValue(), null);
			}
			onMessageEvent(chat, 0, river);
			break;
		}
		}
	}
	
	public final void addMessage(RiverEvent message) {
		String sender = message.sender;
		
		if (sender != null) {
			if (MessageGadget.isImageLoadingEnabled()) {
				int size = MessageGadget.getImageSize();
				// When image loading is enabled, the sender's image is requested at the gadget
				// image size before the message is added.
				App.getInstance().getCacheStore().getImage(sender,
					size, size, "JPG", 1);
			}
		}
		
		messageList.add(message);
	}

	public final void clearMessages() {
		messageList.wrappers.clear();
		messageList.items.removeAllElements();
	}
}
