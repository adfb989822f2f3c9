package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;

import java.util.Vector;

/**
 * The messages of one conversation and the identity (owner) that writes in it. Subclasses build
 * and send the messages for a contact or a group.
 */
public abstract class MessageStore {
	public final Contact owner;
	public final Vector messages;
	/**
	 * Cleared after the offline warning is shown once, set again when the contact's kind changes.
	 */
	public boolean warnOffline = true;

	public MessageStore(Contact owner, Vector messages) {
		this.owner = owner;
		this.messages = messages;
	}

	abstract DialogMessage createMessage(String text, String meta);

	abstract void sendMessage(String text, String meta, DialogMessage message);
}
