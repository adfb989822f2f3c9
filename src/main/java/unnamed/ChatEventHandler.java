package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.util.Enumeration;
import java.util.Vector;

public final class ChatEventHandler extends ChatHistory {

    private ScreenHost host;

    public ChatEventHandler(ChatGadget host) {
        this.host = host;
    }

    /** args[1] is the contact to chat with, args[2] the message the chat is opened from */
    public final BaseScreen createChatScreen(Object arg) {
        Contact contact = null;

        Object[] args = (Object[]) arg;
        Contact contact2 = (Contact) args[1];
        DialogMessage dialogMessage = (DialogMessage) args[2];

        // first, retrieve from community list based on id
        Enumeration e = ((MainApp) App.getInstance()).getNotifier().listIdentities();
        int id = contact2.getCommunityId();
        while (e.hasMoreElements()) {
            Contact next = (Contact) e.nextElement();
            if (next.getCommunityId() == id) {
                contact = next;
                break;
            }
        }

        Vector messages = getMessages(contact2);
        MessageStore dialog = (MessageStore) cache.get(contact2);

        if (dialog == null) {
            dialog = new ContactDialog(contact, messages, contact2);
            cache.put(contact2, dialog);
        }

        return new ChatScreen(contact2, dialogMessage, this, dialog);

    }

    public final void handleCommand(int type, int code, final Object arg) {
        switch (type) {
            case 7:
                if (code == 0) {
                    // Only failure code 10003 shows a message; all other type 7 code 0 commands
                    // are silent.
                    if (((QueuedMessage) arg).code == 10003) {
                        UiEvents.showText("Sorry, Talkwave was unable to make a data connection to send your messages.");
                    }
                    return;
                }
                break;
            case 14: {
                Object args[] = (Object[]) arg;
                switch (code) {
                    // Code 3 expects the text in args[0] and the item in args[1]. Code 4 expects
                    // two strings in args[0] and args[1] and the item in args[2]; its break ends
                    // in the same return.
                    case 3: {
                        addMessage((ForwardItem) args[1], (String) args[0], null);
                        return;
                    }
                    case 4: {
                        addMessage((ForwardItem) args[2], (String) args[0], (String) args[1]);
                        break;
                    }
                    case 0: {
                        // Expects the item, then Integer type, Integer code and a payload.
                        dispatchEvent((ForwardItem) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), args[3]);
                        return;
                    }
                    case 2: {
                        setStatus((Contact) args[0], (String) args[1]);
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            case 10003: {
                // The code becomes the group event subtype.
                handleGroupEvent(code, arg);
                return;
            }
            default:
                super.handleCommand(type, code, arg);
                break;
        }
    }

    private void handleGroupEvent(int type, Object arg) {
        switch (type) {
            case 3: {
                Object[] argsx = (Object[]) arg;
                String contentBody = (String) argsx[0];
                String name = (String) argsx[1];
                ((Long) argsx[2]).longValue();

                ContactBook fm = (((MainApp) App.getInstance()).getNotifier());

                Contact contact = fm.findIdentity(contentBody);
                if (contact != null) {
                    // Kind 4 is the kind that dispatchEvent treats as needing the offline warning.
                    contact.setKind((byte) 4);
                    contact.setDescription(name);
                    BaseScreen2.goBack();
                }
                break;
            }
            case 4: {
                DialogItem qm = (DialogItem) arg;
                ContactBook fm = (((MainApp) App.getInstance()).getNotifier());

                String potentialGroupName = qm.fromName;
                String potentialGroupType = qm.fromId;
                Contact tmpwho = fm.findContactByNumber(potentialGroupName, potentialGroupType);

                {
                    long t = App.getInstance().getPlatform().getLongValue();
                    long realDate = qm.timestamp;
                    // The item carries the message age; the result is an absolute time. Example: now
                    // 10000 and age 600 give 9400.
                    long diff = t - realDate;

                    String box = qm.text;
                    DialogMessage message = new DialogMessage(box, diff,
                            qm.attachment, tmpwho, tmpwho);
                    Vector zt = getMessages(tmpwho);
                    zt.addElement(message);

                    DialogMessage dm = message;
                    // post a river event unless the chat is on screen
                    if (!isShowingContact(dm.peer)) {
                        Contact contact = dm.contact;

                        int status = contact.getCommunityId();
                        String statusDescription = null;

                        RiverEvent bulb = new RiverEvent(contact.getAlias(), status, dm.text, statusDescription,
                                1, dm.time, Integer.MIN_VALUE, Integer.MIN_VALUE, dm, null);
                        host.addItem(bulb);
                    }

                    if (!isShowingContact(message.peer)) {
                        App.getInstance().getConnection().dispatch(24, 0, null);
                    }
                    UiEvents.dismissDialog();

                }

                break;
            }
            default:
                break;
        }
    }

    public final void dispatchEvent(ForwardItem c, int type, int code, Object arg) {
        Contact contact = (Contact) c;

        // Without an open dialog the superclass handles the event and no warning is shown.
        MessageStore dialog = (MessageStore) this.cache.get(contact);
        if (dialog == null) {
            super.dispatchEvent(c, type, code, arg);
            return;
        }

        if (contact.getKind() == 4) {
            // warn only once until the kind changes
            if (dialog.warnOffline) {
                dialog.warnOffline = false;
                App.getInstance().lookup("communities");
                buildWarning(contact, type, code, arg);

                return;

            }
        } else {
            dialog.warnOffline = true;
        }
        super.dispatchEvent(c, type, code, arg);
    }

    private void buildWarning(final Contact contact, int type, int code, Object arg) {
        // The wording depends on whether the contact has permission 5.
        String inMessage = CommunityManager.hasPermission(contact, 5)
                ? "This contact appears to be offline & will receive messages after signing in."
                : "This contact appears to be offline & may not receive any chat messages.";

        final WarningScreen screen = new WarningScreen(inMessage);

        // The warning screen keeps the original type, code and arg.
        screen.resultCode = type;
        screen.resultParam = code;
        screen.resultData = arg;

        UiEvents.showNotice(screen);
    }

    /**
     * True only when the current screen is a DialogMessageScreen whose owner equals c.
     */
    private boolean isShowingContact(ForwardItem c) {

        if (host.currentScreen() instanceof DialogMessageScreen) {
            if (((DialogMessageScreen) host.currentScreen()).owner.equals(c)) {
                return true;
            }
        }

        return false;

    }

    /** adds an incoming dialog item to the matching contact dialog */
    public final void addIncomingMessage(DialogItem qm) {
        // Group and wall items are ignored here.
        if (qm.contextType.equals("groups") || qm.contextType.equals("wall")) {
            return;
        }

        ContactBook fmForCommunity = ((MainApp) App.getInstance()).getNotifier();

        String aid = qm.contextId;

        Contact tmpwho = fmForCommunity.findContactByNumber(aid, qm.fromId);

        getMessages(tmpwho);

        Enumeration e = cache.keys();

        while (e.hasMoreElements()) {
            Contact candidate = (Contact) e.nextElement();
            // Only the first dialog whose group type equals fromId and whose alias equals
            // contextId receives the message, stamped with the current time.
            if (qm.fromId.equals(candidate.getGroupType())) {
                if (aid.equals(candidate.getAlias())) {

                    final MessageStore dialog = (MessageStore) cache.get(candidate);

                    int st = candidate.getCommunityId();

                    Contact who = fmForCommunity.findIdentity(st);
                    long ea = (App.getInstance().getPlatform()).getLongValue();
                    DialogMessage msg = new DialogMessage(qm.text, ea, qm.attachment, who, candidate);
                    dialog.messages.addElement(msg);
                    break;
                }
            }
        }
    }

}
