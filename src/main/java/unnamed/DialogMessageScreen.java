package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base screen listing the messages of a MessageStore; subclasses supply the prompt and the
 * empty-list text.
 */
public abstract class DialogMessageScreen
  extends BaseScreen
{
  public final MessageStore messages;
  public final ForwardItem owner;
  private final RecentChatsBase dispatcher;
  private ScrollableChatList chat;
  private DialogMessage selectedMsg;
  public boolean editable;

  public DialogMessageScreen(ForwardItem paramForwardItem, String paramString1, String paramString2, MessageStore paramMessageStore, RecentChatsBase paramRecentChatsBase, DialogMessage paramDialogMessage)
  {
    super(paramString1, paramString2);
    this.owner = paramForwardItem;
    this.messages = paramMessageStore;
    this.dispatcher = paramRecentChatsBase;
    this.selectedMsg = paramDialogMessage;
  }

  public void handleCommand(int paramInt1, int paramInt2, Object paramObject) {
    switch (paramInt1)
    {
    case 4:
      switch (paramInt2)
      {
      // Codes 7 to 17 open a native text box for the owner when editable and are consumed either
      // way. Other group-4 codes fall through to the default branch.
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
          NativeTextBoxScreen localNativeTextBoxScreen = new NativeTextBoxScreen(getPromptText(), "Enter Message:", "");
          localNativeTextBoxScreen.data = this.owner;
          this.dispatcher.dispatchEvent(this.owner, 6, 6, UiEvents.packArgs(
            "MainGadget", new Object[] { "NewNativeTextBoxScreen", localNativeTextBoxScreen }));
          return;
        }
        return;
      }

    default:
      super.handleCommand(paramInt1, paramInt2, paramObject);
    }
  }

  protected abstract String getPromptText();

  public final void populate(String paramString, MenuDescriptor[] paramArrayOfMenuDescriptor, boolean paramBoolean)
  {
    addHeader(true);
    Vector localVector = this.messages.messages;
    this.chat = new ScrollableChatList((byte) 0);

    ConversationInfoScreen localConversationInfoScreen = null;

    if (localVector != null) {
      Enumeration localEnumeration = localVector.elements();
      while (localEnumeration.hasMoreElements()) {
        DialogMessage localDialogMessage = (DialogMessage)localEnumeration.nextElement();
        getContact();
        ConversationInfoScreen localItem = new ConversationInfoScreen(localDialogMessage, -100, 1);
        localItem.setVisible(true);
        this.chat.addChild(localItem);
        // Matched with equals; if several messages are equal, the last one is selected.
        if (localDialogMessage.equals(this.selectedMsg)) {
          localConversationInfoScreen = localItem;
        }
      }
    }
    this.chat.enableReverse();
    this.chat.alignToBottom();
    setHeaderTitle(paramString);
    addChild((Component) this.chat);
    if (paramBoolean)
    {
      MenuHelper.getInstance();
      setMenu(MenuHelper.backMenu(), MenuHelper.createSubMenu("Options", paramArrayOfMenuDescriptor));
    }

    if (localConversationInfoScreen != null)
    {
      // Selection happens only after the chat list has been added to the screen.
      selectChild(localConversationInfoScreen);
    }

    setVisible(true);
  }

  /**
   * Falls back to DefaultContact when the owner is not a Contact.
   */
  private Contact getContact()
  {
    Contact localContact;
    if ((this.owner instanceof Contact)) {
      localContact = (Contact)this.owner;
    } else {
      localContact = RecentChats.getDefaultContact();
    }
    return localContact;
  }

  protected abstract String getEmptyText();

  /**
   * Assumes populate has run and that chat children match message indices one to one. Only
   * messages past the current child count are appended; removals are not reflected.
   */
  public final void refreshMessages()
  {
    int i = 0;

    // append only the messages that are not shown yet
    for (int j = this.chat.getChildCount(); j < this.messages.messages.size(); j++) {
      DialogMessage localDialogMessage = (DialogMessage)this.messages.messages.elementAt(j);
      getContact();
      ConversationInfoScreen localConversationInfoScreen = new ConversationInfoScreen(localDialogMessage, -100, 40);
      localConversationInfoScreen.setVisible(true);
      i += 1;
      this.chat.addChild(localConversationInfoScreen);
    }

    // The counter covers only this call, so the empty text is set whenever nothing new arrived,
    // even if messages are already shown.
    if (i == 0)
    {
      this.chat.setTitle(getEmptyText());
    }
  }
}
