package unnamed;

import com.valrivel.client.framework.gadget.GadgetDescriptor;
import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.wall.WallTransferrable;

/**
 * Builds the menu entries that several screens share. Entries send the events GadgetManager
 * (6/x), the overlay (5/8) and ChatHandler (16/x) handle.
 */
public final class MenuHelper {
    private static MenuHelper instance;

    /**
     * Whether the program draws its own soft-key bar; when it does not, the canvas leaves full
     * screen mode so the platform shows its own labels.
     */
    private final boolean commandBar = true;

    private MenuHelper() {
    }

    public static MenuHelper getInstance() {
        if (instance == null) instance = new MenuHelper();
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public static void prepare() {
        getInstance();
    }

    public static boolean hasCommandBar() {
        return getInstance().commandBar;
    }

    public final boolean isEnabled() {
        return commandBar;
    }

    /**
     * True when the styles list a gadget with this id.
     */
    public static boolean hasGadget(String id) {
        GadgetDescriptor[] gadgets = (GadgetDescriptor[]) App.getInstance().getStyles().getGadgetDescriptors();
        for (int i = 0; i < gadgets.length; i++) {
            if (id.equals(gadgets[i].id)) return true;
        }
        return false;
    }

    /**
     * A soft key that returns to the previous screen.
     */
    public static MenuDescriptor createMenu(String label) {
        return new MenuDescriptor(label, 6, 9, null);
    }

    public static MenuDescriptor backMenu() {
        return createMenu("Back");
    }

    public static MenuDescriptor optionsMenu() {
        return new MenuDescriptor("Options", 4, 5, null);
    }

    public static MenuDescriptor createSubMenu(String label, MenuDescriptor[] items) {
        return new MenuDescriptor(label, 6, 13, items);
    }

    public static MenuDescriptor createDisabledMenu(String label) {
        return new MenuDescriptor(label, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    public static MenuDescriptor createSeparator() {
        return new MenuDescriptor(null, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    public static MenuDescriptor blankMenu() {
        return new MenuDescriptor("", Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }

    public static MenuDescriptor setStatusMenu() {
        NativeTextBoxScreen textBox = new NativeTextBoxScreen("set_global_status_menu", "Set my Status", App.getInstance().getContactBook().getStatusText());
        return new MenuDescriptor("Set my Status", 6, 6, UiEvents.packArgs("MainGadget", new Object[]{"NewNativeTextBoxScreen", textBox}));
    }

    public static MenuDescriptor chatMenu(Contact contact) {
        return new MenuDescriptor("Chat", 6, 6, UiEvents.packArgs("MainGadget", new Object[]{"ChatScreen", contact, null}));
    }

    public static MenuDescriptor[] contactMenuItems(Contact contact) {
        MenuDescriptor chat = identityChatMenu(contact);
        MenuDescriptor profile = new MenuDescriptor("Profile", 6, 6, UiEvents.packArgs("MainGadget", new Object[]{"ContactProfileScreen", contact, null}));
        return chat == null ? new MenuDescriptor[]{profile} : new MenuDescriptor[]{chat, profile};
    }

    /**
     * Chat, or null where the user has no identity of their own on the contact's network: a chat
     * has no messages there (ChatHistory.getMessages).
     */
    public static MenuDescriptor identityChatMenu(Contact contact) {
        return App.getInstance().getContactBook().findIdentity(contact.getCommunityId()) == null ? null : chatMenu(contact);
    }

    /**
     * Opens the photo albums of the contacts (PhotoGadget action 1).
     */
    public static MenuDescriptor photoMenu(Contact[] contacts, String label) {
        return new MenuDescriptor(label, 6, 6, UiEvents.packArgs("PhotoGadget", new Object[]{new Integer(1), contacts, new Integer(1)}));
    }

    /**
     * Picks a photo to share (PhotoGadget action 2); the chosen photo comes back to ChatHandler as
     * 16/1 with the item.
     */
    public static MenuDescriptor photoMenuWithItem(Contact[] contacts, DialogItem item, String label) {
        return new MenuDescriptor(label, 6, 6, photoPayload(contacts, item));
    }

    public static Object[] photoPayload(Contact[] contacts, DialogItem item) {
        return UiEvents.packArgs("PhotoGadget", new Object[]{new Integer(1), contacts, new Integer(2), new Integer(16), new Integer(1), item});
    }

    /**
     * The entry of a provider that builds none itself (OpenMapAction's "open map"): a platform
     * request of the URL (6/3), like a wall post's "call".
     */
    public static MenuDescriptor openUrlMenu(Contact contact, String url, String label, String providerName) {
        return new MenuDescriptor(providerName, 6, 3, new Object[]{url, "Can't " + providerName});
    }

    /**
     * Payload of event 14/0: the contact and the event that opens the photo picker for a chat
     * with it.
     */
    public static Object[] shareMenuData(Contact contact) {
        return new Object[]{contact, new Integer(6), new Integer(6), photoPayload(App.getInstance().getContactBook().getIdentities(), chatItem(contact))};
    }

    private static DialogItem chatItem(Contact contact) {
        Contact me = App.getInstance().getContactBook().findIdentity(8);
        return new DialogItem(contact.getGroupType(), me == null ? null : me.getAlias(), "chats", contact.getValue(), null, null);
    }

    public static MenuDescriptor forwardMenu(Object body, String action) {
        return new MenuDescriptor("Forward", 16, 6, new DialogItem(null, null, null, null, (String) body, action));
    }

    public static MenuDescriptor[] forwardMenuFor(String uri, String message) {
        return new MenuDescriptor[]{forwardMenu(message, uri)};
    }

    public static MenuDescriptor imageMenu(Contact contact, Object body, String action) {
        return ChatHandler.getContextMenu(action, contact, (String) body);
    }

    public static DialogItem dialogItemFrom(DialogMessage message) {
        return message.contact == null ? null : chatItem(message.contact);
    }

    public static MenuDescriptor replyMenu(DialogItem item) {
        NativeTextBoxScreen textBox = new NativeTextBoxScreen("share_item_text_menu", "Enter Message:", "");
        textBox.data = item;
        return new MenuDescriptor("Reply", 6, 6, UiEvents.packArgs("MainGadget", new Object[]{"NewNativeTextBoxScreen", textBox}));
    }

    public static MenuDescriptor postItem(String message, String author) {
        return forwardMenu(message, author);
    }

    public static MenuDescriptor contactPostItem(Contact contact, String message, String author) {
        NativeTextBoxScreen textBox = new NativeTextBoxScreen("post_text_to_wall_menu", "Post text", "");
        textBox.data = new Object[]{contact.getAlias(), author};
        return new MenuDescriptor("Reply", 6, 6, UiEvents.packArgs("MainGadget", new Object[]{"NewNativeTextBoxScreen", textBox}));
    }

    public static DialogItem postDetails(Contact contact, WallTransferrable wall, String message, String author, long timestamp) {
        return new DialogItem(contact.getGroupType(), contact.getAlias(), "walls", wall == null ? null : wall.wallId, message, author, timestamp);
    }

    public static MenuDescriptor toMenuItem(DialogItem item) {
        MenuDescriptor open = ChatHandler.getContextMenu(item.attachment, App.getInstance().getContactBook().findContactByNumber(item.fromName, item.fromId), item.text);
        return open != null ? open : new MenuDescriptor("Share", 16, 1, item);
    }
}
