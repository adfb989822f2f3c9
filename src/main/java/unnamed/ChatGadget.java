/*
 * Top-level chat gadget that owns the group, feed, life, sign-in and people screens, picks the
 * start screen from the stored session, and swaps screens on named jump requests. Construction
 * registers it with the connection for event types 9, 11, 10002 and 18, by the name "chats", and
 * for "photos". handleCommand handles a few types itself and passes the rest to ChatHandler.
 * One-to-one chat work goes to a ChatEventHandler built with this gadget as its host, which calls
 * back through addItem and currentScreen. handleArgs replaces the current screen with the one
 * named by the jump array's first element.
 */
package unnamed;

import com.valrivel.client.framework.gadget.GadgetDescriptor;
import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.feed.FeedEntry;
import com.valrivel.shared.media.Photo;

/**
 * The primary controller for a chat-based application.
 * Most functionality is delegated to subcomponents
 *
 */
public final class ChatGadget extends ChatHandler implements ScreenHost {

    private GroupsController groupScreens;
    private FriendChatScreen peopleScreen;
    private ContactListScreen filteredScreen;
    private GroupsScreen screenMenu;
    private final LifeScreen lifeScreen;
    private final SignInGadget chatSession;
    private HomeScreen homeScreen;
    private MessageFeedController dialogsManager;
    /**
     * Created in the field initializer, before the constructor body runs, with this gadget as its
     * host.
     */
    private ChatEventHandler chatEventHandler = new ChatEventHandler(this);

    public ChatGadget(GadgetDescriptor gd) {
        super();
        this.groupScreens = new GroupsController(this);
        this.dialogsManager = new MessageFeedController(gd);
        // The life screen is built over the same feed controller that addItem feeds.
        this.lifeScreen = new LifeScreen(this.dialogsManager);

        App app = App.getInstance();
        App.getInstance();
        App.getInstance();
        App.getInstance();
        // This sign-in gadget backs every sign-in and sign-up screen built by this class.
        chatSession = new SignInGadget(app);
        {
			BaseScreen screen;
			// A recent session starts at SignInScreen with the stored credentials. Otherwise the
			// start screen is SignUpScreen or SignInForm, depending on needsSignUp.
			if (SignInController.hasRecentSession()) {
				UserSettings credentials = App.getInstance().getCacheStore().getUserSettings();
				// Sign-in starts at once with the stored user id and pin, before its progress
				// screen is built.
				chatSession.beginSignIn(credentials.getUserId(), credentials.getPin(), false);
				screen = new SignInScreen(chatSession);
			} else {
                screen = SignInController.needsSignUp()
                        ? new SignUpScreen(chatSession)
                        : new SignInForm(chatSession);
			}

			// The chosen start screen becomes the gadget's current screen.
			this.screen = screen;
		}

        // register for listening
        App.getInstance().getConnection().register(this, 9);
        App.getInstance().getConnection().register(this, 11);
        App.getInstance().getConnection().register(this, 10002);
        App.getInstance().getConnection().register(this, 18);
        // The gadget is registered by name and as the "photos" provider served by createMenuItem
        // and createIcon.
        ChatGadget.register("chats", this);
        ChatHandler.registerProvider("photos", this);
    }

    /**
     * A shared photo link ("photos:photo?...") opens in this gadget's ImageViewerScreen, which loads
     * it by the link.
     */
    public final MenuDescriptor createMenuItem(String url, Contact contact, String label) {
        // The url fills the first three Photo fields and the label the fourth; the contact
        // argument is not read.
        return new MenuDescriptor("open", 6, 6, UiEvents.packArgs("MainGadget", new Object[]{"ImageViewerScreen", new Photo(url, url, url, label)}));
    }

    /**
     * NullImage lets ChatHandler.loadImage fetch the link's image as any other.
     */
    public final NativeImage createIcon(String url, int width, int height) {
        return NullImage.INSTANCE;
    }

    /**
     * Types 2, 9, 11 and 18 are always consumed, types 5 and 7 only for the codes handled below,
     * and every other type goes to ChatHandler.
     */
    public final void handleCommand(int type, int code, Object arg) {
        switch (type) {
            case 2:
                switch (code) {
                    case 1: {
                        // Type 2 code 1 empties the group model cache and the feed's wrappers
                        // before requesting garbage collection; other type 2 codes do nothing.
                        this.groupScreens.groupModel.cache.clear();
                        this.dialogsManager.getMessageList().wrappers.clear();

                        System.gc();
                    }
                }

                return;
            case 5:
                switch (code) {
                    case 6:
                        // Type 5 code 6 moves focus to the next focusable element of the current
                        // screen.
                        this.screen.selectNextFocusable();
                        return;

                }
                break;
            case 7: {
                if (code == 1) {
                    chatSession.signOut(false);
                    return;
                }
                if (code == 2) {
                    chatSession.reconnect();
                    return;
                }
                break;
            }
            case 9:
				this.dialogsManager.onMessageEvent(this, code, arg);
                return;
            case 11:
            	switch (code) {
            		case 0:
            		case 1:
            			// Codes 0 and 1 close any open menu and dialog; other type 11 codes are
            			// swallowed.
            			UiEvents.closeMenu();
            			UiEvents.dismissDialog();
            			break;
            	}
            	return; 
            case 18: {
                SignInGadget.handleAction(code, arg);
                return;
            }
        }
        super.handleCommand(type, code, arg);
    }

    /**
     * Group targets are tried first; a null result falls through to the second chain, whose last
     * branch throws for unknown names.
     */
    public final void handleArgs(Object[] arg) {
        if (!(arg[0] instanceof String)) {
            throw new IllegalArgumentException("invalid screenJump target (array must contain screen name as first element): "
                    + arg);
        }

        BaseScreen next = null;
        final String target = (String) arg[0];
        // param is arg[1], or null for a one-element array; some branches read arg[1] directly and
        // need two or more elements.
        final Object param = (arg.length >= 2) ? arg[1] : null;

        // group screens
        App.getInstance();
        if (target.equals("GroupChatScreen")) {
            // A null view shows the removal message and falls back to the groups list.
            if ((next = this.groupScreens.createView((Group) arg[1], (DialogMessage) arg[2])) == null) {
                UiEvents.showText("You have been removed from the group by its owner");
                next = this.groupScreens.getView();
            }
        } else if ("GroupsScreen".equals(target)) {
            next = this.groupScreens.getView();
        } else if (target.equals("GroupShowMembersScreen")) {
            Group entity = (Group) arg[1];
            // The group view is created first; a group with an empty name returns to the groups
            // list, any other opens its member list.
            this.groupScreens.createView(entity, null);
            if ("".equals(entity.name)) {
                next = this.groupScreens.getView();
            } else {
                next = this.groupScreens.createMembersScreen(null, entity);
            }
        } else if (target.equals("GroupEditMembersScreen")) {
            Group entity = (Group) arg[1];
            next = new GroupMembersScreen(entity);
        }

        // Non-group targets reach this chain with next still null.
        if (next == null) {
            if (target.equals("AccountScreen")) {
                next = new IdentitiesScreen(false, "MeContactProfileScreen");
            } else if (target.equals("ChatScreen")) {
                // The whole jump array is passed, so createChatScreen reads the contact at index 1
                // and the message at index 2.
                next = this.chatEventHandler.createChatScreen(arg);
            } else if ("SignInScreen".equals(target)) {
                next = new SignInForm(chatSession);
            } else if ("SignUpScreen".equals(target)) {
                next = new SignUpScreen(chatSession);
            } else if ("ContactProfileScreen".equals(target)) {
                next = ScreenJumps.createContactProfile(param, arg);
            } else if ("MeContactProfileScreen".equals(target)) {
                next = ScreenJumps.createMeProfile(param);
            } else if ("LifeScreen".equals(target)) {
                // A param must be an Integer tab index, selected before the screen shows; the same
                // LifeScreen instance is reused for every jump.
                if (this.lifeScreen != null && param != null) {
                    int type = ((Integer) param).intValue();
                    this.lifeScreen.selectTab(type);
                }
                next = this.lifeScreen;
            } else if ("ImageViewerScreen".equals(target)) {
                next = ScreenJumps.createPhotoScreen(param);
            } else if ("HomeScreen".equals(target)) {
                // The home screen is built on first use and reused afterwards.
                if (homeScreen == null) {
                    homeScreen = (HomeScreen) ScreenJumps.createDefaultScreen();
                }
                next = homeScreen;
            } else if ("SigningInScreen".equals(target)) {
                // A new sign-in drops the people screen and clears chats, feed messages and group
                // state before the progress screen is shown.
                this.peopleScreen = null;
                this.chatEventHandler.reset();

                this.dialogsManager.clearMessages();

                this.groupScreens.reset();

                next = new SignInScreen(this.chatSession);
            } else if (target.equals("FeedViewScreen")) {
                next = new FeedViewScreen((FeedEntry) param);
            } else if (target.equals("FilteredContactScreen")) {
                // Expects arg[1] as the Integer filter id, then mode, filter flags and sort type
                // at indexes 2 to 4; the filter id becomes the model's one-element int array.
                Integer mode = (Integer) arg[2];
                Integer filterFlags = (Integer) arg[3];
                Integer sortType = (Integer) arg[4];

                FilteredContactModel model = new FilteredContactModel(filterFlags.intValue(), new int[]{((Integer) param).intValue()}, sortType.intValue());
                this.filteredScreen = new ContactListScreen(model, mode, (Integer) param, filterFlags);
                next = this.filteredScreen;
            } else if ("AboutScreen".equals(target)) {
                next = new AboutScreen();
            } else if ("NewNativeTextBoxScreen".equals(target)) {
                // These two targets expect a ready-made screen as the parameter.
                next = (BaseScreen) param;
            } else if ("InviteFriendScreen".equals(target)) {
                next = (BaseScreen) param;
            } else if ("PeopleScreen".equals(target)) {
                // Built lazily and kept until a SigningInScreen jump clears it.
                if (peopleScreen == null) {
                    peopleScreen = new FriendChatScreen(this.chatEventHandler);
                }
                next = this.peopleScreen;
            } else {
                throw new IllegalArgumentException("invalid screenJump target or wrong parameters: " + target);
            }
        }

        // A successful jump always replaces the current screen; a thrown exception leaves it
        // unchanged.
        screen = next;
    }

    protected final void onCancel() {
    }

	protected final void onAccept() {
    }

    public final void onClose() {
        // Closing the gadget saves the chats through the event handler.
        this.chatEventHandler.saveChats();
    }

    protected final void onRefresh() {
    }

    public final String getTitle() {
        return "MainGadget";
    }

    /**
     * getModel and setModel only store and return this GroupsScreen; nothing else in this class
     * reads it.
     */
    public final GroupsScreen getModel() {
        return this.screenMenu;
    }

    public final void setModel(GroupsScreen decoratedElement) {
        screenMenu = decoratedElement;
    }

    protected final void onItem(DialogItem msg) {
        // Incoming items go straight to the chat handler, which drops group and wall items.
        this.chatEventHandler.addIncomingMessage(msg);
    }

    public final void addItem(RiverEvent event) {
        // River events posted by the chat handler go to the feed controller.
        this.dialogsManager.addMessage(event);
    }

}
