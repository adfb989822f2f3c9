/*
 * Builds the home screen once on load (header, a resizable spacer, a profile header panel and a
 * scrolling list), then fills the list lazily on the first paint, when the available height is
 * known, sizing each row so four or five fit. Selecting a row maps the code stored in it to a
 * screen or module name and posts a navigation event with those arguments. The options menu is
 * rebuilt whenever ord 18 arrives, and the spacer's height is set in that first paint from
 * whatever height the rows leave unused.
 */
package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Contact;

public final class HomeScreen extends BaseScreen
{
    /** false if main screen components haven't been initialized yet */
    private boolean initialized;
    /**
     * Its preferred height is counted in the first paint before the list rows are sized.
     */
    private ProfileHeaderPanel headerPanel;
    /** list of home screen entries */
    private ScrollableChatList menuList;
    /**
     * Starts 3 pixels high; the first paint may enlarge it to half of the unused screen height.
     */
    private Spacer pagingBar;

    public HomeScreen()
    {
        super("HomeScreen", "Xumii");
    }

    public final void onLoad()
    {
        // Paired with setActive, which sends the same first code with 13 and false each time the
        // screen becomes active.
        Component.sendEvent(5, 12, new Boolean(true));

        addHeader(true);
        
        pagingBar = new Spacer(0, 3, true);
        addChild(pagingBar);

        headerPanel = new ProfileHeaderPanel();
        headerPanel.getPosition().paddingRight = 7;
        headerPanel.getPosition().paddingBottom = 5;
        addChild(headerPanel);
        
        menuList = new ScrollableChatList((byte) 0);
        menuList.getPosition().paddingRight = 7;
        menuList.getPosition().paddingBottom = 5;
        addChild(menuList);
        
        // set main menu
        setMenu(null, createOptionsMenu());
        setVisible(true);
    }

    /**
     * Built fresh on each call, so ord 18 in handleCommand hands the menu bar a new descriptor;
     * the sub-menu lists the status menu, Me, the styled about entry, Help and Exit in that order.
     */
    private static MenuDescriptor createOptionsMenu()
    {
        MenuHelper.getInstance();
        
        // create exit menu
        MenuDescriptor exit = new MenuDescriptor("Exit", 6, 2, new Integer(0));

        MenuDescriptor[] pages = { MenuHelper.setStatusMenu(),

            new MenuDescriptor("Me", 6, 6, 
                   UiEvents.packArgs("MainGadget", 
                                     new Object[]{"AccountScreen"})),

            new MenuDescriptor(App.getInstance().getStyles().getStringAt(93), 
                               6, 
                               6,
                               UiEvents.packArgs("MainGadget", 
                                                 new Object[]{"AboutScreen"})),

            new MenuDescriptor("Help", 6, 6,
                               UiEvents.packArgs("help", new Object[]{"HelpScreen"})),

            exit
        };
    
        // add sub menu with options as its contents
        MenuDescriptor options = MenuHelper.createSubMenu("Options", pages);
    
        options.eventCode = 14;
    
        return options;        
    }

    public final void paint(GraphicsContext graphics, int width, int height)
    {
        // Runs only once: the rows depend on the height given to the first paint, and a later
        // paint with another height does not rebuild them.
        if (!initialized)
        {
            initialized = true;

            // height taken by the other components
            int headerHeight = headerPanel.getPosition().getPreferredHeight(height) +
                                menuBar.getPosition().getPreferredHeight(height) +
                                header.getPosition().getPreferredHeight(height);

            // The list gets whatever height the header panel, menu bar and header leave.
            int scrollerHeight = (height - headerHeight);
            
            MenuHelper.getInstance();
            // Example: scrollerHeight 300 gives (300 - 4) / 5 = 59 pixels per row with photos and
            // 296 / 4 = 74 without; 4 pixels are held back before dividing.
            boolean hasPhotos = MenuHelper.hasGadget("PhotoGadget");
            // one row per entry: four without the photo gadget, five with it
            int scrollerItemHeight = ((scrollerHeight - 4) / (hasPhotos ? 5 : 4));

            // add menu entries
            menuList.addChild(new InfoBarForm(15, 14, 69, scrollerItemHeight));
            // Like the row above, the third argument is read back as albumId in handleCommand and
            // must match one of its cases; the order here is life, people, groups, optional
            // photos, wall.
            menuList.addChild(new InfoBarForm(19, 18, 72, scrollerItemHeight));
            menuList.addChild(new InfoBarForm(13, 12, 70, scrollerItemHeight));
            // The photo row is added only when the photo gadget is present, matching the divisor
            // of five used for the row height.
            if (hasPhotos)
            {
                menuList.addChild(new InfoBarForm(17, 16, 73, scrollerItemHeight));
            }
            menuList.addChild(new InfoBarForm(21, 20, 71, scrollerItemHeight));
            
            // close off list
            menuList.addChild(new TitleBarItem());

            // select first item in list
            menuList.selectChild(menuList.getChild(0));
            // Selecting the first row and then the list itself puts the initial focus on the life
            // row.
            selectChild(menuList);
            
            // Adds the preferred height of every list child, including the closing title bar, to
            // the height already taken by the other components.
            int usedHeight = headerHeight;
            for (int i = 0; i < menuList.getChildCount(); i++)
            {
                usedHeight += menuList.getChild(i).getPosition().getPreferredHeight(height);
            }
            int spareHeight = height - usedHeight;
            // Example: height 320 and used height 300 leave 20 spare, so the spacer becomes 10
            // pixels high; a spare height of 6 or less leaves it at 3.
            if (spareHeight > 6)
            {
                // give half of the spare height to the step bar
                pagingBar.height = spareHeight / 2;
                // The spacer keeps its width and takes a fixed-size layout with the new height.
                pagingBar.setPosition(new SizedLayout(pagingBar.width, pagingBar.height));
                Component.goBack();
            }
        }

        // draw background
        graphics.setColor(159, 199, 238);
        // Filled before super.paint so the children are drawn over the background.
        graphics.fillRect(0, 0, width, height);
        // draw children
        super.paint(graphics, width, height);
    }

    public final void handleCommand(int cmd, int ord, Object data)
    {
        switch (cmd)
        {
            case 4:
                switch (ord)
                {
                    case 5:
                        // Only InfoBarForm rows navigate; the closing TitleBarItem, or no
                        // selection at all (null fails instanceof), falls through to break without
                        // posting anything.
                        Component child = menuList.getSelectedChild();
    
                        if (child instanceof InfoBarForm)
                        {
                            // navigate to additional screen when use selects menu item in home screen
                            InfoBarForm item = (InfoBarForm) child;
    
                            // The cases below match the codes used when the entries were built in
                            // paint.
                            int dest = item.albumId;
                            ContactBook cb = App.getInstance().getContactBook();
                            
                            Object[] args; 
                            // go to selected page in main window
                            switch (dest)
                            {
                                // Besides navigating, the people case sends one extra event with
                                // code 17.
                                case 72: // to people
                                    args = UiEvents.packArgs("MainGadget", 
                                                new Object[]{"PeopleScreen"});
                                    
                                    Component.sendEvent(17, 0, null);
                                    break;
        
                                case 69: // to life screen
                                    args = UiEvents.packArgs("MainGadget", 
                                                new Object[]{"LifeScreen"});
                                    break;
                                    
                                case 70: // to groups
                                    args = UiEvents.packArgs("MainGadget", 
                                                new Object[]{"GroupsScreen"});
                                    break;
                                    
                                case 73: // to photos
                                    // Photos go to the photo module instead of the main one, with
                                    // the identities filtered by the community manager using the
                                    // array {0, 1} plus two integer arguments.
                                    Contact[] contacts = ((CommunityManager) App.getInstance().lookup("communities")).filterContacts(cb.getIdentities(), new int[]{0, 1});

                                    args = UiEvents.packArgs("PhotoGadget", 
                                            new Object[]{new Integer(1), contacts, new Integer(0)});
                                    break;
                                    
                                case 71: // to wall
                                    args = UiEvents.packArgs("WallModule", 
                                                new Object[]{"WallScreen", null, null});
                                    break;
                                    
                                case 74: // to account screen
                                    args = UiEvents.packArgs("MainGadget", 
                                                new Object[]{"AccountScreen"});
                                    break;
                                    
                                // Codes without a case return before any event is posted.
                                default:
                                    // do nothing
                                    return;
                            }
                            
                            // Every matched case posts its packed arguments with the same code
                            // pair and a trailing 10.
                            Component.sendEventWithArg(6, 6, args, 10);
                        }
                        break;
    
                    case 18:
                        // The descriptor is replaced before forwarding, so the menu bar works from
                        // a freshly built options menu.
                        menuBar.setDescriptor(createOptionsMenu());
                        menuBar.handleCommand(4, ord, data);
                        break;
    
                    case 19:
                        // Forwarded as is, without rebuilding the menu.
                        menuBar.handleCommand(4, ord, data);
                        break;
    
                    // Other ords, like other commands below, fall back to the base screen.
                    default:
                        super.handleCommand(cmd, ord, data);
                        break;
                }
                break;

            default:
                super.handleCommand(cmd, ord, data);
            break;        
        }
    }

    public final void setActive(boolean value)
    {
        super.setActive(value);
        
        if (value)
        {
            // Sent only on activation; deactivation just calls the superclass.
            App.getInstance().getConnection().dispatch(5, 13, Boolean.FALSE);
        }
    }
}
