package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;

import java.util.Vector;

/**
 * Arguments pass to GroupDialogBase in the order contact, messages, group.
 */
public final class GroupDialog extends GroupDialogBase {
 ContactList memberList;
 
 public GroupDialog(Contact c, Group g, Vector missedMessages) {
  super(c, missedMessages, g);
 }
}
