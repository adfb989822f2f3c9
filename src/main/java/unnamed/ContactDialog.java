/*
 * Store for a one-to-one conversation. createMessage builds a DialogMessage from owner to peer and
 * appends it to the shared message vector, and sendMessage then posts it to the upload controller.
 * Call them in that order: sendMessage sends nothing when passed the null that createMessage
 * returns for empty text.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.util.Vector;

public final class ContactDialog extends MessageStore {
   private final Contact peer;

   ContactDialog(Contact owner, Vector messages, Contact peer) {
      super(owner, messages);
      this.peer = peer;
   }

   final Contact getPeer() {
      return this.peer;
   }

   final DialogMessage createMessage(String text, String meta) {
      DialogMessage message = null;
      // text must be non-null. Empty text yields null, and nothing is appended.
      if (text.length() != 0) {
         message = new DialogMessage(text, meta, this.owner, this.peer);
         this.messages.addElement(message);
      }

      return message;
   }

   final void sendMessage(String text, String meta, DialogMessage message) {
      if (message != null) {
         DialogItem item = new DialogItem(this.peer.getGroupType(), this.owner.getAlias(), "chats", this.peer.getAlias(), text, meta);
         // Posted with a 60000 ms timeout, 60 seconds.
         App.getInstance().getUploadController().postEvent(10003, 2, item, 0, 60000L);
      }
   }
}
