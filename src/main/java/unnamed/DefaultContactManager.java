/*
 * ContactManager hooks that turn contact changes into user feedback and server requests. An added
 * contact becomes a river event dispatched on the connection. A changed contact with both name and
 * number triggers an invitation: a river event, an upload post, a connection dispatch, and a
 * message whose wording depends on whether the contact's group is the mobile community. Reset
 * shows style string 61 and schedules a phone book import. Incoming data reports failed status
 * updates or sets loadFailed.
 */
package unnamed;

import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.util.Vector;

public final class DefaultContactManager extends ContactManager {
   public DefaultContactManager() {
      // A FriendsTab is created and no reference to it is kept.
      new FriendsTab();
   }

   protected final void onContactAdded(Contact contact) {
      long now = App.getInstance().getPlatform().currentTimeMillis();
      // The timestamp comes from the platform clock, not System.currentTimeMillis.
      RiverEvent event = new RiverEvent(contact.getAlias(), contact.getCommunityId(), "...is a friend on Chatwave. Click to chat.", contact.getImage(), 128, now, Integer.MIN_VALUE, Integer.MIN_VALUE, contact, null);
      App.getInstance().getConnection().dispatch(9, 0, event);
   }

   protected final void onContactChanged(Contact contact) {
      String name = contact.getDisplayName();
      String number = contact.getAlias();
      // Both the name and the number are needed to send.
      if ("".equals(number) || "".equals(name)) {
         UiEvents.showText("Friend name and phone number required. Please try again.");
      } else {
         String message = (new StringBuffer()).append(name).append(" was invited to Chatwave").toString();
         String groupType = contact.getGroupType();
         RiverEvent event = new RiverEvent("", message, null, 64, App.getInstance().getPlatform().currentTimeMillis(), Integer.MIN_VALUE, Integer.MIN_VALUE, null, contact.getCommunityId());
         App.getInstance().getConnection().dispatch(9, 0, event);
         // The sender is looked up by the contact's community id, the same value the event above
         // carries.
         Contact sender = App.getInstance().getContactBook().findIdentity(contact.getCommunityId());
         // The invitation item carries the sender's alias as source and the contact's number as
         // target, with no text.
         DialogItem item = new DialogItem(groupType, sender.getAlias(), "chats", number, null, null);
         // Posted with a 600000 ms timeout, 10 minutes.
         App.getInstance().getUploadController().postEvent(10013, 0, item, 1, 600000L);
         Object[] invitation = new Object[]{contact, "I invited you to join Chatwave"};
         App.getInstance().getConnection().dispatch(14, 2, invitation);
         // groupType must be non-null here. Matching the mobile community's name picks the free
         // SMS wording.
         if (groupType.equals(((CommunityManager)App.getInstance().lookup("communities")).findMobile().getName())) {
            UiEvents.showText((new StringBuffer()).append("Free invitation SMS sent to ").append(name).toString());
         } else {
            UiEvents.showText((new StringBuffer()).append("An invitation to join Chatwave was sent to ").append(name).toString());
         }
      }
   }

   protected final void onReset() {
      App app = App.getInstance();
      ResetTask task = new ResetTask();
      UiEvents.showText(app.getStyles().getStringAt(61));
      // The reset task is not run directly; it is wrapped in the import task and handed to the
      // scheduler.
      PhoneBookImportTask tracked = new PhoneBookImportTask(task);
      app.getScheduler().schedule(tracked);
   }

   public final void addContacts(Vector contacts) {
      ContactManager.sendInBatches(contacts);
   }

   protected final void onDataReceived(Object data) {
      QueuedMessage message;
      // data must be a QueuedMessage, or the cast throws ClassCastException. For code 3, subcode
      // 1, the third payload element is the status text shown in the failure message.
      if ((message = (QueuedMessage)data).code == 3 && message.subcode == 1) {
         Object[] payload = (Object[])message.payload;
         String status = (String)payload[2];
         UiEvents.showText((new StringBuffer()).append(status).append(": Status text update failed. Please try again later").toString());
      } else if (message.code == 10014 && message.subcode == 0) {
         this.loadFailed = true;
      }

   }
}
