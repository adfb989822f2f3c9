/*
 * A contact's chat screen built on DialogMessageScreen. It answers named menu actions by sending
 * events that carry the contact (owner) and a payload, and passes any other action to the
 * superclass. The two location actions read a "Location" string from the app styles. paint
 * refreshes the message list before drawing, and becoming active sends one event about the owner.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

public final class ChatScreen extends DialogMessageScreen {
 public ChatScreen(Contact c, DialogMessage message, RecentChatsBase recentChats, MessageStore messageStore) {
  super(c, "ChatScreen", c.getDisplayName(), messageStore, recentChats, message);
  // Assigned after the superclass constructor runs, so this value replaces whatever that
  // constructor set.
  super.editable = true;
 }
 
 public final void onLoad() {
  populate(owner.getDisplayName(), null, false);
  setCommands("friend_chat_screen");
 }
 
 protected final String getPromptText() {
  return "chat_native_text_menu";
 }
 
 protected final String getEmptyText() {
  return "Start typing. \n Select Options to start a chat.  Come back here to see the chat history.";
 }

 public final Object invokeAction(String action, Object[] args) {
  if (action.equals("SendText")) {
   // The text box gets the owner as data, so GetNativeTextboxStringAndData later returns the typed
   // text paired with this contact.
   NativeTextBoxScreen screen = new NativeTextBoxScreen("chat_native_text_menu", "Enter Message:", "");
   screen.data = owner;
   // Event 14/0 carries the owner, two integer codes and a {null, screen} pair, the same shape
   // UiEvents.postDialog builds for a screen.
   sendEvent(14, 0, new Object[] {owner, new Integer(6), new Integer(18), new Object[]{null, screen}});
   return null;
  }
  if ("SendMedia".equals(action)) {
   sendEvent(14, 0, MenuHelper.shareMenuData((Contact)owner));
   return null;
  }
  if ("SendGift".equals(action)) {
   DialogItem sel = new DialogItem(owner.getGroupType(), messages.owner.getAlias(), "chats", owner.getValue(), null, null);
   sendEvent(14, 0, new Object[] {owner, new Integer(13), new Integer(0), sel});
   return null;
  }
  if ("CanSendMedia".equals(action)) {
   MenuHelper.getInstance();
   // Media sending is offered only when a gadget named PhotoGadget is present.
   if (MenuHelper.hasGadget("PhotoGadget")) {
    return Boolean.TRUE;
   }
   return Boolean.FALSE;
  }
  if ("SendLocation".equals(action)) {
   String location = getLocation();
   // The location is embedded in quotes in the message text and also sent on its own, together
   // with the owner.
   sendEvent(14, 4, new Object[] {("My location is \'" + location + "\'."), location, owner});
   return null;
  }
  if ("CanSendLocation".equals(action)) {
   // A null Location string makes this report FALSE.
   if (getLocation() == null) {
    return Boolean.FALSE;
   }
   return Boolean.TRUE;
  }
  return super.invokeAction(action, args);
 }
 private static String getLocation() {
  return App.getInstance().getStyles().findString("Location");
 }

 public final void paint(GraphicsContext g, int width, int height) {
  // The message list is refreshed on every paint, so the history is up to date before the
  // superclass draws it.
  refreshMessages();
  super.paint(g, width, height);
 }
 
 public final void setActive(boolean active) {
  super.setActive(active);
  if (active) {
   // Event 9/2 about the owner is sent only on activation, not on deactivation.
   sendEventWithArg(9, 2, owner, 0);
  }
 }
}
