/*
 * Store for a group conversation. createMessage builds a timestamped DialogMessage addressed to
 * the group, and sendMessage posts it to the upload controller, but only for a non-public group
 * and a non-null message.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;
import com.valrivel.shared.DialogItem;

import java.util.Vector;

public abstract class GroupDialogBase extends MessageStore {
   private Group group;

   public GroupDialogBase(Contact owner, Vector messages, Group group) {
      super(owner, messages);
      this.group = group;
   }

   public final void sendMessage(String text, String meta, DialogMessage message) {
      if (message != null) {
         if (!this.group.isPublic) {
            String groupId = this.group.id;
            DialogItem item = new DialogItem("private", this.owner.getAlias(), "groups", groupId, text, meta);
            // Posted with a 10000 ms timeout, 10 seconds.
            App.getInstance().getUploadController().postEvent(10006, 9, item, 0, 10000L);
         }
      }
   }

   public final DialogMessage createMessage(String text, String meta) {
      DialogMessage message;
      // Empty text gives null. Unlike the one-to-one store, the message is not appended to
      // messages here.
      if (text.length() != 0) {
         message = new DialogMessage(text, System.currentTimeMillis(), meta, this.owner, this.group);
      } else {
         message = null;
      }

      return message;
   }
}
