package com.valrivel.client.framework.model.chat;

import com.valrivel.messaging.Contact;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.ForwardItem;
import unnamed.Transferrable;

/**
 * One chat message as the client shows it: the text, time and attachment of a DialogItem with
 * its sender and its conversation (a Contact or a Group). Stored with the chats, so it writes
 * itself to a dictionary like the other Transferrables.
 */
public class DialogMessage implements Transferrable {
	public String text;
	public long time;
	public String attachment;
	public Contact contact;
	public ForwardItem peer;
	public boolean read;
	public String notice;

	public DialogMessage() {
	}

	public DialogMessage(String text, long time, String attachment, Contact contact, ForwardItem peer) {
		this.text = text;
		this.time = time;
		this.attachment = attachment;
		this.contact = contact;
		this.peer = peer;
	}

	public DialogMessage(String text, String attachment, Contact contact, Contact peer) {
		this(text, System.currentTimeMillis(), attachment, contact, peer);
	}

	public final String getSenderName() {
		return contact == null ? "" : contact.getName();
	}

	/**
	 * A group notice has no text of its own, so the notice stands in the subject row.
	 */
	public final String getSubject() {
		return notice != null ? notice : getSenderName();
	}

	public final Dictionary toDictionary() {
		Dictionary dict = DictionaryFactory.create(DialogMessage.class.getName());
		dict.put("t", text);
		dict.put("m", new Long(time));
		dict.put("a", attachment);
		dict.put("s", contact);
		dict.put("p", peer);
		dict.put("r", read ? Boolean.TRUE : Boolean.FALSE);
		dict.put("n", notice);
		return dict;
	}

	public final void fromDictionary(Dictionary data) {
		text = (String) data.get("t");
		Object ts = data.get("m");
		time = ts == null ? 0 : ((Long) ts).longValue();
		attachment = (String) data.get("a");
		contact = (Contact) data.get("s");
		peer = (ForwardItem) data.get("p");
		read = Boolean.TRUE.equals(data.get("r"));
		notice = (String) data.get("n");
	}
}
