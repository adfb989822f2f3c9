package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;

import java.util.Vector;

/**
 * Arguments pass to GroupDialog2 in the order contact, messages, group.
 */
public final class GroupDialog extends GroupDialog2 {
 ContactList dialogItems;
 
 public GroupDialog(Contact c, Group g, Vector missedMessages) {
  super(c, missedMessages, g);
 }
}
