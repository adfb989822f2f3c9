package unnamed;

import com.valrivel.messaging.Contact;

/**
 * Told by the ContactBook when a contact or identity is added, removed or changed.
 */
public interface ContactListener {
	void contactAdded(Contact contact);

	void contactRemoved(Contact contact);

	void contactUpdated(Contact contact);
}
