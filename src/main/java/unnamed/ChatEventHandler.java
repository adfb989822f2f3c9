/*
 * Routes one-to-one contact chat events on top of ChatHistory. It builds chat screens, files
 * incoming dialog items into per-contact message lists, and holds back outgoing events to contacts
 * of kind 4 behind a one-time offline warning. ChatGadget creates it with itself as host and
 * forwards screen jumps, incoming items and commands to it. The inherited cache maps each Contact
 * to its MessageStore, and createChatScreen fills it lazily. addIncomingMessage appends only to
 * dialogs already cached, and dispatchEvent falls back to the superclass when none is cached. The
 * host's current screen decides whether a new message also needs a river event.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;

import java.util.Enumeration;
import java.util.Vector;

public final class ChatEventHandler extends ChatHistory {

    /**
     * Owning gadget, used to read the current screen and to post river events.
     */
    private ScreenHost host;

    public ChatEventHandler(ChatGadget host) {
        this.host = host;
    }

    /** args[1] is the contact to chat with, args[2] the message the chat is opened from */
    public final BaseScreen createChatScreen(Object arg) {
        // Stays null when no identity shares the peer's community id; ContactDialog then receives
        // null as owner.
        Contact owner = null;

        // arg is the whole screen-jump array from ChatGadget.handleArgs, so args[0] holds the
        // target name "ChatScreen".
        Object[] args = (Object[]) arg;
        Contact peer = (Contact) args[1];
        DialogMessage dialogMessage = (DialogMessage) args[2];

        // first, retrieve from community list based on id
        Enumeration e = ((MainApp) App.getInstance()).getContactBook().listIdentities();
        int id = peer.getCommunityId();
        while (e.hasMoreElements()) {
            Contact next = (Contact) e.nextElement();
            // The first identity with the same community id wins; later matches are ignored.
            if (next.getCommunityId() == id) {
                owner = next;
                break;
            }
        }

        // This list is used only when a new dialog has to be created below.
        Vector messages = getMessages(peer);
        MessageStore dialog = (MessageStore) cache.get(peer);

        // A dialog is created once per peer and reused on later opens, so the owner found above
        // matters only the first time.
        if (dialog == null) {
            dialog = new ContactDialog(owner, messages, peer);
            cache.put(peer, dialog);
        }

        return new ChatScreen(peer, dialogMessage, this, dialog);

    }

    /**
     * Type 7 code 0 carries a QueuedMessage, and only its code 10003 shows a message; the event is
     * consumed either way. Other type 7 codes leave the switch without reaching the superclass.
     */
    public final void handleCommand(int type, int code, final Object arg) {
        switch (type) {
            case 7:
                if (code == 0) {
                    if (((QueuedMessage) arg).code == 10003) {
                        UiEvents.showText("Sorry, Talkwave was unable to make a data connection to send your messages.");
                    }
                    return;
                }
                break;
            // The array layout depends on the code: 3 is {text, item}, 4 is {text, extra, item}, 0
            // is {item, type, code, arg}, and 2 is {contact, status}. Every type 14 event is
            // consumed here, unknown codes included.
            case 14: {
                Object args[] = (Object[]) arg;
                switch (code) {
                    case 3: {
                        addMessage((ForwardItem) args[1], (String) args[0], null);
                        return;
                    }
                    case 4: {
                        addMessage((ForwardItem) args[2], (String) args[0], (String) args[1]);
                        break;
                    }
                    case 0: {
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
                // The code becomes the chat event subtype.
                handleChatEvent(code, arg);
                return;
            }
            default:
                super.handleCommand(type, code, arg);
                break;
        }
    }

    /**
     * Subtype 3 marks a known identity as kind 4 with a new description, and subtype 4 stores an
     * incoming DialogItem; other subtypes are ignored.
     */
    private void handleChatEvent(int type, Object arg) {
        switch (type) {
            case 3: {
                Object[] args = (Object[]) arg;
                String communityName = (String) args[0];
                String description = (String) args[1];
                ((Long) args[2]).longValue();

                ContactBook fm = (((MainApp) App.getInstance()).getContactBook());

                // An unknown community name leaves the event without effect, including no goBack.
                Contact contact = fm.findIdentity(communityName);
                if (contact != null) {
                    contact.setKind((byte) 4);
                    contact.setDescription(description);
                    Component.goBack();
                }
                break;
            }
            case 4: {
                DialogItem qm = (DialogItem) arg;
                ContactBook fm = (((MainApp) App.getInstance()).getContactBook());

                String senderAlias = qm.fromName;
                String senderCommunity = qm.fromId;
                // The contact found here keys the message list and is both contact and peer of the
                // new message.
                Contact sender = fm.findContactByNumber(senderAlias, senderCommunity);

                {
                    long t = App.getInstance().getPlatform().currentTimeMillis();
                    long realDate = qm.timestamp;
                    // The item carries the message age; the result is an absolute time. Example: now
                    // 10000 and age 600 give 9400.
                    long diff = t - realDate;

                    String text = qm.text;
                    DialogMessage message = new DialogMessage(text, diff,
                            qm.attachment, sender, sender);
                    Vector messages = getMessages(sender);
                    messages.addElement(message);

                    // post a river event unless the chat is on screen
                    if (!isShowingContact(message.peer)) {
                        Contact contact = message.contact;

                        // The community id is passed as the event's status argument.
                        int status = contact.getCommunityId();

                        // Type 1, both trailing int fields set to Integer.MIN_VALUE, and the
                        // message attached; ChatGadget.addItem hands the event to the feed
                        // controller.
                        RiverEvent event = new RiverEvent(contact.getAlias(), status, message.text, null,
                                1, message.time, Integer.MIN_VALUE, Integer.MIN_VALUE, message, null);
                        host.addItem(event);
                    }

                    if (!isShowingContact(message.peer)) {
                        // Connection event 24 is sent only when the chat with this sender is not
                        // on screen.
                        App.getInstance().getConnection().dispatch(24, 0, null);
                    }
                    // Any open dialog is dismissed whether or not the chat is showing.
                    UiEvents.dismissDialog();

                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Contacts without a cached dialog skip the offline check entirely.
     */
    public final void dispatchEvent(ForwardItem c, int type, int code, Object arg) {
        Contact contact = (Contact) c;

        MessageStore dialog = (MessageStore) this.cache.get(contact);
        if (dialog == null) {
            super.dispatchEvent(c, type, code, arg);
            return;
        }

        if (contact.getKind() == 4) {
            // warn only once until the kind changes
            if (dialog.warnOffline) {
                // The event is kept on the warning screen instead of going to the superclass.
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
        // Permission 5 picks the wording: with it messages are delivered after sign-in, without it
        // they may not arrive.
        String inMessage = CommunityManager.hasPermission(contact, 5)
                ? "This contact appears to be offline & will receive messages after signing in."
                : "This contact appears to be offline & may not receive any chat messages.";

        final WarningScreen screen = new WarningScreen(inMessage);

        // The held event's type, code and arg are stored in the screen's result fields.
        screen.resultCode = type;
        screen.resultParam = code;
        screen.resultData = arg;

        UiEvents.showNotice(screen);
    }

    private boolean isShowingContact(ForwardItem c) {

        // Only a DialogMessageScreen whose owner equals the contact counts; any other screen gives
        // false.
        if (host.currentScreen() instanceof DialogMessageScreen) {
            if (((DialogMessageScreen) host.currentScreen()).owner.equals(c)) {
                return true;
            }
        }

        return false;

    }

    /** adds an incoming dialog item to the matching contact dialog */
    public final void addIncomingMessage(DialogItem qm) {
        // Group and wall items are dropped; only other context types reach a contact dialog.
        if (qm.contextType.equals("groups") || qm.contextType.equals("wall")) {
            return;
        }

        ContactBook fmForCommunity = ((MainApp) App.getInstance()).getContactBook();

        String aid = qm.contextId;

        Contact sender = fmForCommunity.findContactByNumber(aid, qm.fromId);

        // The message is added only to a cached dialog found in the loop below.
        getMessages(sender);

        Enumeration e = cache.keys();

        while (e.hasMoreElements()) {
            Contact candidate = (Contact) e.nextElement();
            // A cached contact matches when its group type equals the sender id and its alias
            // equals the context id; the first match takes the message.
            if (qm.fromId.equals(candidate.getGroupType())) {
                if (aid.equals(candidate.getAlias())) {

                    final MessageStore dialog = (MessageStore) cache.get(candidate);

                    int st = candidate.getCommunityId();

                    Contact who = fmForCommunity.findIdentity(st);
                    // Unlike handleChatEvent, the stored time is the current time, not one derived
                    // from the item.
                    long now = (App.getInstance().getPlatform()).currentTimeMillis();
                    // The identity for the candidate's community id is the sender, and the
                    // candidate is the peer.
                    DialogMessage msg = new DialogMessage(qm.text, now, qm.attachment, who, candidate);
                    dialog.messages.addElement(msg);
                    break;
                }
            }
        }
    }

}
