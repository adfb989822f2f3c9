package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Application root: builds the services, registers the gadgets on refresh and tears everything
 * down on shutdown.
 */
public final class MainApp extends App implements Drawable {
    private final Vector menus = new Vector();
    private boolean onReconnect = true;
    private Drawable parent;
    private static Class browser;
    private TextItem statusLine;
    
    /**
     * parent is set only after the private constructor finishes, so getCanvas returns null during
     * construction.
     */
    public MainApp(Drawable parent, Settings settings) {
        this(settings);
        this.parent = parent;
    }
    
    private MainApp(Settings settings) {
        super(settings, new EventQueue(), new TimerScheduler(), new AppConfig(settings.getString("microedition.platform"), settings));
        RapCodec parser = new RapCodec(null, true);
        String[] servers = readServerUrls();
        ServerSelector selector = new ServerSelector(servers, parser, sounds, styles);
        // The order is required: dialogs needs screenStack, and styles gets the image cache only
        // after it exists.
        screenStack = new UploadQueue(selector, connection, sounds, styles, settings);
        RecordStorage recordStorage = new RecordStorage(styles.getInt(0, 24), settings);
        dialogs = new ImageCache(recordStorage, connection, screenStack, settings, styles, sounds);
        dialogs.setListener(new ImageListener());
        styles.setStore(dialogs);
        notifier = new DefaultContactManager();
        MenuHelper.getInstance();
    }
    
    public static WallModule getDatabase() {
        return AppMidlet.instance != null ? AppMidlet.instance.mainMenu.getWallModule() : null;
    }
    
    /**
     * Reads UiServer-1, UiServer-2 and so on, stopping at the first missing number. With 1, 2 and
     * 4 defined, only 2 urls are returned; with no UiServer-1 the array is empty.
     */
    private String[] readServerUrls() {
        int i = 1;
        Vector items = new Vector();
        String str;
        
        while ((str = styles.findString("UiServer-" + i++)) != null) items.addElement(str);
        String urls[] = new String[items.size()];
        items.copyInto(urls);
        return urls;
    }
    
    public final Graphics2 getCanvas() {
        if (parent == null) return null;
        return parent.getCanvas();
    }
    
    public final Vector createMenus() {
        return menus;
    }

    /**
     * The status text that signing in clears.
     */
    public final TextItem getStatusLine() {
        if (statusLine == null) statusLine = new TextItem("");
        return statusLine;
    }
    
    public final void refreshAll() {
        super.refreshAll();
        boolean connect = false;
        // Stored settings are copied into the root listener and then deleted from the store.
        if (onReconnect && SettingsStore.hasSettings()) {
            connect = SettingsStore.isStoredFlag();
            ImageListener listener = dialogs.getRoot();
            listener.setFlag(connect);
            listener.setLastSignInTime(SettingsStore.getStoredNumber());
            listener.setPin(SettingsStore.getSecondaryText());
            listener.setUserId(SettingsStore.getPrimaryText());
            SettingsStore.deleteSettings();
        }
        register("updates", new UpdateRegistry());
        register("FeedGadget", new FeedUpdateHandler());
        // Class "br" is loaded once and cached in a static field; a missing class surfaces as
        // NoClassDefFoundError.
        platform.getService(browser == null ? (browser = loadClass("br")) : browser);
        register("locations", new OpenMapAction());
        // CommunityManager lookups elsewhere depend on this "communities" registration.
        register("communities", new CommunityManager());
    }
    
    public final void shutdown() {
        unregister("FeedGadget");
        unregister("updates");
        unregister("locations");
        try {
            KeyMapper.require(connection != null, "null ev");
            if (AppMidlet.instance != null) AppMidlet.instance.mainMenu.onShow();
            // onShow is called on each registered handler to detach it before the connection
            // closes.
            Enumeration handlers = registry.elements();
            while (handlers.hasMoreElements()) {
                Refreshable handler = (Refreshable) handlers.nextElement();
                handler.onShow();
            }
            connection.clearListeners();
            if (renderCache != null) renderCache.cancel();
            notifier.onShow();
            screenStack.onShow();
            dialogs.onShow();
            styles.onShow();
            sounds.onShow();
        } finally {
            App.instance = null;
            platform.clear();
        }
    }
    
    /**
     * Turns the checked exception into an error so callers need no try block.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName("unnamed." + name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
