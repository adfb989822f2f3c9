/*
 * Shows a tabbed list of recent chats and contacts. View 0 lists recent dialogs, views 1 and 2
 * filter the shared contact model, and each later view filters it by one community id.
 * refreshSections builds the titles and ids from the contact book whenever its identity count
 * changes. setView swaps the list model and filter settings for the chosen view. Keys move between
 * views, type into the search field that narrows the contact filter, or set the selected contact's
 * menu, and the contact model is stopped while the screen is inactive.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.client.system.contacts.IdentityContact;
import com.valrivel.messaging.Contact;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Screen with recent chats and contacts, split into fixed views and one view per community.
 */
public final class FriendChatScreen extends IndexedScreen {

    /**
     * Number of views before the community views: recent chats plus two contact views whose titles
     * come from resource strings.
     */
    private static final int NUM_FIXED_SECTIONS = 3;

    /**
     * Supplies the dialogs merged into view 0 along with those cached under the key "chat".
     */
    private ChatHistory dataSource;
    /**
     * Number of views last built; refreshSections compares it with the contact book to decide
     * whether to rebuild.
     */
    private int itemCount;
    private SelectableContainer chatList;
    /**
     * Contact model shared by every view except 0; setView rewrites its strict mode, filter flags,
     * community ids and sort type.
     */
    private FilteredContactModel messageList;
    /**
     * Rows of view 0, rebuilt by loadMessages.
     */
    private ItemList dialogModel;
    /**
     * Per-view flag, flipped by key code 16 and passed to the contact model each time a view is
     * shown; all entries go back to false when the sections are rebuilt.
     */
    private boolean[] expandedFlags;
    private final int initialView;
    /**
     * Last text of the search field; while it is empty, showEmptyMessage uses the per-view empty
     * texts.
     */
    private String searchText = "";
    private String[] sectionTitles;
    /**
     * Community id per view; entries for the three fixed views stay 0.
     */
    private int[] sectionIds;

    public FriendChatScreen(final ChatHistory dataSource) {
        super("PeopleScreen", "Friend Chat");
        // -1 matches no view, so the first setView call always takes the switching branch.
        index = -1;

        initialView = 1;
        this.dataSource = dataSource;

        // Level 17 clears the search and level 10003 reloads view 0; both are handled in
        // handleCommand.
        App.getInstance().getConnection().register(this, 17);
        App.getInstance().getConnection().register(this, 10003);
    }

    /**
     * Rebuilds the section titles when the number of sections changed and returns true if it did.
     */
    private boolean refreshSections() {
        boolean sectionsChanged = false;
        final Contact[] statuses = App.getInstance().getContactBook().getIdentities();
        // Three fixed views, one per contact in the contact book, plus the trailing view. Example:
        // 2 contacts give 6 views, indexes 3 and 4 for the contacts and 5 for id 4.
        final int size = statuses.length + NUM_FIXED_SECTIONS + 1;
        final CommunityManager communityManager = (CommunityManager) App.getInstance().lookup("communities");
        // Only the count is compared, so a different set of communities with the same count keeps
        // the old titles and ids.
        if (size != itemCount) {
            sectionsChanged = true;
            itemCount = size;
            sectionTitles = new String[itemCount];
            sectionIds = new int[itemCount];
            for (int i = 0; i < NUM_FIXED_SECTIONS; i++) {
                // Titles of the fixed views come from resource strings 40, 41 and 44, in that
                // order.
                sectionTitles[i] = resources.getStringAt(i == 0 ? 40
                        : i == 1 ? 41
                        : 44);
            }
            // j walks the identities while i fills views 3 up to, but not including, the last
            // view.
            for (int i = NUM_FIXED_SECTIONS, j = 0; i < itemCount - 1; i++, j++) {
                final int statusId = statuses[j].getCommunityId();
                sectionTitles[i] = communityManager.findById(statusId).getDisplayName();
                sectionIds[i] = statusId;
            }
            // The last view is always community id 4.
            sectionTitles[itemCount - 1] = communityManager.findById(4).getDisplayName();
            sectionIds[itemCount - 1] = 4;

            expandedFlags = new boolean[itemCount];
            for (int i = 0; i < expandedFlags.length; i++) {
                expandedFlags[i] = false;
            }

            // The tab list receives the new titles with the initial view marked.
            listItem.setTitles(sectionTitles, initialView);
        }
        return sectionsChanged;
    }

    public void onLoad() {
        addHeader();
        addList(null, 0);

        // Sections must exist before the setView call at the end, which indexes sectionIds and
        // expandedFlags.
        refreshSections();

        // The label has to exist before its input is styled and its text seeds the contact
        // filter below.
        addPlainLabel("Find: ");
        labelItem.clearFocus();

        final TextInputComponent button = labelItem.input;
        button.setHint("press a-z");
        button.textColor = resources.getIntById(52);

        dialogModel = new ItemList();
        // The contact model starts out filtered by whatever text the search field already holds.
        messageList = new FilteredContactModel(false, 0, null, 2, labelItem.input.getText());

        chatList = new ScrollableChatList(messageList);
        chatList.setTitle("Loading...");
        addChild(chatList);

        setCommands("people_menu");
        // Since index is still -1, this runs the switching branch and starts the contact model.
        setView(initialView);
    }

    public void paint(final GraphicsContext pd, final int w, final int h) {
        selectNextFocusable();

        final MainApp app = (MainApp) App.getInstance();
        final ContactBook book = app.getContactBook();
        // Status and empty text are refreshed on every paint, so a finished contact load shows up
        // without a separate event.
        updateStatusText(labelItem, (ScrollableChatList) chatList);

        if (chatList.isEmpty() && book.hasLoadFailed()) {
            chatList.setTitle(
                    "Talkwave could not retrieve the requested information. Please check back again soon");
        }

        showEmptyMessage(index);
        super.paint(pd, w, h);
    }

    private void setView(final int view) {
        // Choosing the view already shown only moves focus to the next focusable child.
        if (index != view) {
            // The contact model is stopped before its filters change and is started again after
            // they are all set.
            setListActive(false);

            switch (view) {
                // Views 3 and up are community views with loose matching, filter flags 2049, the
                // view's single community id and sort type 2; an index at or past itemCount
                // throws.
                default: {
                    if (view < itemCount) {
                        labelItem.setVisible(true);

                        messageList.setStrictMode(false);
                        chatList.setModel(messageList);

                        messageList.setFilterFlags(2049);
                        messageList.setCommunityIds(new int[] { sectionIds[view] });
                        messageList.setSortType(2);
                    } else {
                        throw new IllegalArgumentException("Unknown arguement in setView: " + view);
                    }
                }
                break;

                case 0: {
                    // View 0 hides the search field and shows the recent dialog rows instead of
                    // contacts.
                    labelItem.setVisible(false);

                    loadMessages();
                    chatList.setModel(dialogModel);
                }
                break;

                case 1: {
                    // Views 1 and 2 both use strict matching across all communities; they differ
                    // only in filter flags and sort type.
                    labelItem.setVisible(true);

                    messageList.setStrictMode(true);
                    chatList.setModel(messageList);

                    messageList.setFilterFlags(2096);
                    messageList.setCommunityIds(null);
                    messageList.setSortType(2);
                }
                break;

                case 2: {
                    labelItem.setVisible(true);

                    messageList.setStrictMode(true);
                    chatList.setModel(messageList);

                    messageList.setFilterFlags(2296);
                    messageList.setCommunityIds(null);
                    messageList.setSortType(1);
                }
                break;
            }

            index = view;
            selectFirstFocusable();

            showEmptyMessage(index);
            // expandedFlags is indexed by the new view here, so the view must be below itemCount.
            messageList.setFlagged(expandedFlags[index]);
            setListActive(true);

            if (listItem != null) {
                listItem.select(index);
            }

            updateStatusText(labelItem, (ScrollableChatList) chatList);
        } else {
            selectNextFocusable();
        }

        Component.goBack();
    }

    /**
     * Rebuilds the dialog model from the recent chat dialogs, newest first.
     */
    private void loadMessages() {
        // Cached chats are collected first, then the data source's entries, into one list sorted
        // newest first.
        final Vector dialogs = new Vector();
        collectRecentDialogs(App.getInstance().getCacheStore().keys("chat"), dialogs);
        collectRecentDialogs(dataSource.getEntries(), dialogs);

        // Old rows are cleared before the rebuild, so repeated loads do not stack duplicates.
        dialogModel.items.removeAllElements();
        for (Enumeration e = dialogs.elements(); e.hasMoreElements();) {
            final DialogMessage message = (DialogMessage) e.nextElement();
            dialogModel.add(new ContactChatScreen(message));
        }
    }

    /**
     * Adds the last message from someone else of each dialog younger than a week, sorted by time.
     */
    private static void collectRecentDialogs(final Enumeration enumeration, final Vector dest) {
        // Each element is either a MessageStore or a Vector of DialogMessage; null or empty lists
        // add nothing.
        for (; enumeration.hasMoreElements();) {
            final Object item = enumeration.nextElement();
            final Vector messages = (item instanceof MessageStore)
                    ? ((MessageStore) item).messages
                    : (Vector) item;
            if (messages != null && messages.size() > 0) {
                DialogMessage recent = null;
                // Scans from the end, so the newest message whose contact is not an
                // IdentityContact is kept; a dialog holding only such messages adds nothing.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    final DialogMessage message = (DialogMessage) messages.elementAt(i);
                    if (!(message.contact instanceof IdentityContact)) {
                        recent = message;
                        break;
                    }
                }
                // The age limit is one week in milliseconds, computed as a long.
                if (recent != null
                        && System.currentTimeMillis() - recent.time < 7 * 24 * 60 * 60 * 1000L) {
                    boolean added = false;
                    // Insertion in newest-first order: for example, times 50 and 30 plus a recent
                    // 40 give 50, 40, 30. An equal time goes after the entries already there, and
                    // the same object is never inserted twice.
                    for (int i = 0; i < dest.size(); i++) {
                        final DialogMessage message = (DialogMessage) dest.elementAt(i);
                        if (recent == message) {
                            added = true;
                            break;
                        }

                        if (recent.time > message.time) {
                            dest.insertElementAt(recent, i);
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        // Reached when dest is empty or every entry is at least as new, so recent
                        // goes last.
                        dest.addElement(recent);
                    }
                }
            }
        }
    }

    private void setListActive(final boolean activate) {
        // The null check lets setActive run before onLoad has built the contact model.
        if (messageList != null) {
            if (activate) {
                messageList.start();
            } else {
                messageList.stop();
            }
        }
    }

    public void handleCommand(final int eventLevel, final int commandId, final Object context) {
        switch (eventLevel) {
            default:
                super.handleCommand(eventLevel, commandId, context);
                break;

            case 4: {
                // Codes 32 to 126 are printable ASCII and go straight to the search field.
                if (commandId >= 32 && commandId <= 126) { // printable characters
                    handleSearchInput(commandId, context);
                    return;
                }
                switch (commandId) {
                    case 3:
                        // Codes 3 and 4 step to the previous and next view.
                        moveSelection(true);
                        return;

                    case 4:
                        moveSelection(false);
                        return;

                    case 5:
                        // On a contact view, code 5 first sets the selected contact's menu; the
                        // code then still reaches the selected child after the switch.
                        if (index != 0) {
                            final ContactItem item;
                            final Contact contact = (item = (ContactItem) chatList
                                    .getSelectedChild()) == null
                                    ? null
                                    : item.contact;
                            if (contact != null && messageList != null) {
                                // The row is looked up in the model by the contact's position
                                // rather than taken from the selected child.
                                final int position = messageList.indexOf(contact);
                                final ContactItem ci = (ContactItem) messageList.get(position);

                                // A row marked alternateName whose contact holds data gets a
                                // single Profile entry that opens the contact profile screen;
                                // every other row gets the standard contact menu.
                                if (ci.alternateName && contact.dataSize() > 0) {
                                    ci.setMenuDescriptors(
                                            new MenuDescriptor[] {
                                                    new MenuDescriptor(
                                                            "Profile",
                                                            6,
                                                            6,
                                                            UiEvents.packArgs(
                                                                    "MainGadget",
                                                                    new Object[] {
                                                                            "ContactProfileScreen",
                                                                            contact
                                                                    }))
                                            });
                                } else {
                                    ci.setMenuDescriptors(
                                            MenuHelper.contactMenuItems(contact));
                                }
                            }
                        }
                        break;

                    // These codes also go to the search field.
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 20:
                        handleSearchInput(commandId, context);
                        return;

                    // Flips the flag of the current view only; the list is restarted so that its
                    // rows are built again with the flag.
                    case 16:
                        expandedFlags[index] = !expandedFlags[index];
                        messageList.setFlagged(expandedFlags[index]);
                        setListActive(false);
                        setListActive(true);
                        setView(index);
                        return;

                    // Code 17 is consumed here and reaches no child.
                    case 17:
                        return;

                    case 18:
                    case 19:
                        // Codes 18 and 19 go to the menu bar.
                        menuBar.handleCommand(4, commandId, context);
                        return;

                    default:
                        break;
                }

                // Any other code, and code 5 after its menu setup, is passed to the selected
                // child.
                final Component selectChild = getSelectedChild();
                if (selectChild != null) {
                    selectChild.handleCommand(4, commandId, context);
                }
                return;
            }

            case 17: {
                switch (commandId) {
                    // Level 17 code 0 empties the search field and the contact name filter, then
                    // resets focus and the status text.
                    case 0: {
                        final TextInputComponent input;
                        if (labelItem != null
                                && (input = labelItem.input) != null) {
                            input.setText("");
                            if (messageList != null) {
                                messageList.setFilterName("");
                                selectFirstFocusable();
                                updateStatusText(labelItem, (ScrollableChatList) chatList);
                            }
                        }
                    }
                    break;
                }
                break;
            }

            case 10003: {
                // Level 10003 code 4 reloads the recent dialogs only while view 0 is shown, then
                // closes any open menu and dialog.
                if (index == 0 && commandId == 4) {
                    loadMessages();

                    UiEvents.closeMenu();
                    UiEvents.dismissDialog();
                }
                break;
            }
        }
    }

    /**
     * Passes a key to the search field and filters the contacts by its text.
     */
    private void handleSearchInput(final int commandId, final Object context) {
        final TextInputComponent input;

        (input = labelItem.input).handleCommand(4, commandId, context);
        messageList.setFilterName(input.getText());
        searchText = input.getText();

        showEmptyMessage(index);
        selectFirstFocusable();
        showEmptyMessage(index);
        updateStatusText(labelItem, (ScrollableChatList) chatList);
        Component.goBack();
    }

    /**
     * Activates or deactivates screen depending on specified flag.
     */
    public void setActive(final boolean active) {
        super.setActive(active);

        if (active) {
            final boolean sectionsChanged;
            // A changed section count switches back to the initial view, because index may no
            // longer name the same section. Otherwise the contact model is simply restarted.
            if ((sectionsChanged = refreshSections())) {
                setView(initialView);
            } else {
                setListActive(true);
            }
        } else {
            setListActive(false);
        }
    }

    public Object invokeAction(final String action, final Object[] params) {
        if (action.equals("InviteFriendMenuItemPayloadMethod")) {
            return UiEvents.packArgs("MainGadget", new Object[] { "InviteFriendScreen", new InviteFriendScreen("invite_friend_menu", "Invite friend") });
        }
        return super.invokeAction(action, params);
    }

    public static MenuDescriptor[] buildContactMenu(final Contact contact) {
        return MenuHelper.contactMenuItems(contact);
    }

    /**
     * Switches to the previous or next view, wrapping around at both ends.
     */
    private void moveSelection(final boolean left) {
        int target;
        if (left) {
            target = index - 1;
            if (target < 0) {
                // Wrapping example: with 6 views, left from 0 goes to 5 and right from 5 goes to
                // 0.
                target = itemCount - 1;
            }
            setView(target);
        } else {
            target = index + 1;
            if (target >= itemCount) {
                target = 0;
            }
            setView(target);
        }
        showEmptyMessage(target);
        Component.goBack();
    }

    private void showEmptyMessage(final int view) {
        if (chatList.isEmpty()) {
            // With no search text, each view has its own empty text. With search text, view 0
            // keeps its text and the other views report that no contact matched.
            if ("".equals(searchText)) {

                switch (view) {
                    case 0:
                        chatList.setTitle("No chats to display");
                        break;

                    case 1:
                        chatList.setTitle("Check back to see who is online");
                        break;

                    case 2:
                        chatList.setTitle(
                                "Get connected to your IM & Facebook friends by setting up your accounts at talkwave.example on your PC");
                        break;

                    default:
                        if (view < itemCount) {
                            // Community views build their text from that view's id and title.
                            chatList.setTitle(emptyCommunityText(sectionIds[view], sectionTitles[view]));
                        } else {
                            throw new IllegalArgumentException(
                                    "checkForEmptyList: view out of bounds: " + view);
                        }
                }

            } else {
                if (view == 0) {
                    chatList.setTitle("No chats to display");
                } else {
                    chatList.setTitle("There are no contacts that match your search.");
                }
            }
        }
    }

    /**
     * The text of an empty community view. Community id 8 gets an invitation text instead of the
     * generic text naming the community.
     */
    static String emptyCommunityText(final int communityId, final String title) {
        if (communityId == 8) {
            return "Invite all your friends to join Talkwave so you can have fun with group "
                    + "chats, sharing photos, and writing on each other's Talkwave walls";
        }
        // %0 is filled with the community title.
        return TextUtils.format(new Object[] {
                "No contacts found for %0 community", title
        });
    }

    public static void updateStatusText(final Label statusText, final ScrollableChatList chatList) {
        final ContactBook book = ((MainApp) App.getInstance()).getContactBook();
        // Counts come from the contact book, not from the list, so the total is the number the
        // book reports.
        final int total = book.getTotalCount();
        final int pageSize = book.getPageSize();
        // While loading the status shows "Loading..."; when total exceeds pageSize it reads visible
        // of total, e.g. "12 of 40"; otherwise it is cleared.
        if (book.isLoading()) {
            statusText.setStatus("Loading...");
        } else if (total > pageSize) {
            final int visible = chatList.getChildCount();
            statusText.setStatus(new StringBuffer().append("").append(visible).append(" of ")
                    .append(total).toString());
        } else {
            statusText.setStatus("");
        }
    }
}
