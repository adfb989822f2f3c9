/*
 * Abstract screen that shows a MessageStore's messages as rows in a reversed, bottom-aligned chat
 * list. populate must run first, since it creates the list that refreshMessages appends to.
 * refreshMessages treats the list's child count as the number of messages already shown, so it
 * expects new messages only at the end of the store. Subclasses supply the prompt and empty-list
 * texts, and editable decides whether family 4 commands 7 to 17 open a text box.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

import java.util.Enumeration;
import java.util.Vector;

public abstract class DialogMessageScreen
  extends BaseScreen
{
  public final MessageStore messages;
  public final ForwardItem owner;
  private final RecentChatsBase dispatcher;
  private ScrollableChatList chat;
  private DialogMessage selectedMsg;
  public boolean editable;

  public DialogMessageScreen(ForwardItem owner, String name, String title, MessageStore messages, RecentChatsBase dispatcher, DialogMessage selectedMsg)
  {
    super(name, title);
    this.owner = owner;
    this.messages = messages;
    this.dispatcher = dispatcher;
    this.selectedMsg = selectedMsg;
  }

  /**
   * In family 4, codes 7 to 17 open a native text box carrying the owner as data, sent through the
   * dispatcher as event 6/6 for MainGadget, or do nothing when not editable. Other family 4 codes
   * fall through to the default branch and reach the base class.
   */
  public void handleCommand(int type, int code, Object data) {
    switch (type)
    {
    case 4:
      switch (code)
      {
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        if (this.editable)
        {
          NativeTextBoxScreen textBox = new NativeTextBoxScreen(getPromptText(), "Enter Message:", "");
          textBox.data = this.owner;
          this.dispatcher.dispatchEvent(this.owner, 6, 6, UiEvents.packArgs(
            "MainGadget", new Object[] { "NewNativeTextBoxScreen", textBox }));
          return;
        }
        return;
      }

    default:
      super.handleCommand(type, code, data);
    }
  }

  protected abstract String getPromptText();

  public final void populate(String title, MenuDescriptor[] menus, boolean withMenu)
  {
    addHeader(true);
    Vector list = this.messages.messages;
    this.chat = new ScrollableChatList((byte) 0);

    ConversationInfoScreen selectedItem = null;

    if (list != null) {
      Enumeration e = list.elements();
      while (e.hasMoreElements()) {
        DialogMessage message = (DialogMessage)e.nextElement();
        getContact();
        ConversationInfoScreen item = new ConversationInfoScreen(message, -100, 1);
        item.setVisible(true);
        this.chat.addChild(item);
        // If several messages equal selectedMsg, the last one becomes the selected row.
        if (message.equals(this.selectedMsg)) {
          selectedItem = item;
        }
      }
    }
    this.chat.enableReverse();
    this.chat.alignToBottom();
    setHeaderTitle(title);
    addChild(this.chat);
    if (withMenu)
    {
      MenuHelper.getInstance();
      setMenu(MenuHelper.backMenu(), MenuHelper.createSubMenu("Options", menus));
    }

    if (selectedItem != null)
    {
      selectChild(selectedItem);
    }

    setVisible(true);
  }

  private Contact getContact()
  {
    Contact contact;
    if ((this.owner instanceof Contact)) {
      contact = (Contact)this.owner;
    } else {
      contact = RecentChats.getDefaultContact();
    }
    return contact;
  }

  protected abstract String getEmptyText();

  public final void refreshMessages()
  {
    int i = 0;

    // append only the messages that are not shown yet
    for (int j = this.chat.getChildCount(); j < this.messages.messages.size(); j++) {
      DialogMessage message = (DialogMessage)this.messages.messages.elementAt(j);
      getContact();
      ConversationInfoScreen item = new ConversationInfoScreen(message, -100, 40);
      item.setVisible(true);
      i += 1;
      this.chat.addChild(item);
    }

    // i counts only rows appended by this call, so the empty text is set whenever nothing new
    // arrived, even when rows are already shown. For example, 3 rows and 5 stored messages append
    // indexes 3 and 4 and leave the title alone.
    if (i == 0)
    {
      this.chat.setTitle(getEmptyText());
    }
  }
}
