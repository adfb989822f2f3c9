/*
 * Builds the application's services and named modules, and tears them down again. The private
 * constructor wires the transport, upload queue, record storage and image cache. init moves any
 * stored settings into the user settings once, then registers the modules. shutdown closes the
 * handlers and services, and always clears App.instance and exits the platform, even if a step
 * throws. Canvas requests are delegated to the parent Drawable.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class MainApp extends App implements Drawable {
    private final Vector exitPrompts = new Vector();
    /**
     * Starts as true and is never changed here, so init checks only whether stored settings exist.
     */
    private boolean onReconnect = true;
    private Drawable parent;
    private TextItem statusLine;
    
    /**
     * parent is set only after the private constructor returns, so it is still null while that
     * constructor runs.
     */
    public MainApp(Drawable parent, Platform platform) {
        this(platform);
        this.parent = parent;
    }
    
    private MainApp(Platform platform) {
        super(platform, new EventQueue(), new TimerScheduler(), new AppConfig(platform.getSystemProperty("microedition.platform"), platform));
        RapCodec codec = new RapCodec(null, true);
        // readServerUrls reads from styles, which the super constructor has already set.
        String[] servers = readServerUrls();
        PushletTransport transport = new PushletTransport(servers, codec, scheduler, styles);
        // The order is required: cacheStore needs uploadController, and styles gets the image cache only
        // after it exists.
        uploadController = new UploadQueue(transport, connection, scheduler, styles, platform);
        RecordStorage recordStorage = new RecordStorage(styles.getInt(0, 24), platform);
        cacheStore = new ImageCache(recordStorage, connection, uploadController, platform, styles, scheduler);
        cacheStore.setUserSettings(new UserSettings());
        styles.setStore(cacheStore);
        contactBook = new DefaultContactManager();
        MenuHelper.getInstance();
    }
    
    public static WallModule getWallModule() {
        return AppMidlet.instance != null ? AppMidlet.instance.mainMenu.getWallModule() : null;
    }
    
    /**
     * Reads UiServer-1, UiServer-2 and so on until the first missing key. If keys 1 and 2 exist
     * and 3 is missing, the result has two URLs, and a gap ends the scan even if higher numbers
     * exist. A missing UiServer-1 gives an empty array.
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
    
    public final GraphicsContext getCanvas() {
        // Without a parent there is no canvas, so null is returned.
        if (parent == null) return null;
        return parent.getCanvas();
    }
    
    /**
     * Returns the stored Vector itself, so callers add and remove prompts directly on it.
     */
    public final Vector getExitPrompts() {
        return exitPrompts;
    }

    /**
     * The status text that signing in clears.
     */
    public final TextItem getStatusLine() {
        // Created on first use with empty text; the same instance is returned afterwards.
        if (statusLine == null) statusLine = new TextItem("");
        return statusLine;
    }
    
    public final void init() {
        super.init();
        boolean rememberPin = false;
        // Stored settings are copied into the user settings and then deleted from the store.
        if (onReconnect && SettingsStore.hasSettings()) {
            rememberPin = SettingsStore.isPinRemembered();
            UserSettings settings = cacheStore.getUserSettings();
            settings.setRememberPin(rememberPin);
            settings.setLastSignInTime(SettingsStore.getLastSignInTime());
            settings.setPin(SettingsStore.getPin());
            settings.setUserId(SettingsStore.getUserId());
            // Deleting the stored settings after copying them means the next init does not load
            // them again.
            SettingsStore.deleteSettings();
        }
        register("updates", new UpdateRegistry());
        register("FeedGadget", new FeedUpdateHandler());
        platform.getService(br.class);
        register("locations", new OpenMapAction());
        // "communities" is the key that CommunityManager's static helpers and InviteFriendScreen
        // look up.
        register("communities", new CommunityManager());
    }
    
    public final void shutdown() {
        unregister("FeedGadget");
        unregister("updates");
        unregister("locations");
        try {
            // Throws when the connection is null; the finally block still clears the instance and
            // exits.
            KeyMapper.require(connection != null, "null ev");
            if (AppMidlet.instance != null) AppMidlet.instance.mainMenu.close();
            // close is called on each registered handler to detach it before the connection
            // closes.
            Enumeration handlers = registry.elements();
            while (handlers.hasMoreElements()) {
                Lifecycle handler = (Lifecycle) handlers.nextElement();
                handler.close();
            }
            connection.stop();
            if (memoryWatch != null) memoryWatch.cancel();
            contactBook.close();
            uploadController.close();
            cacheStore.close();
            styles.close();
            scheduler.close();
        } finally {
            // Runs even if one of the close calls throws, so the platform exit is always reached.
            App.instance = null;
            platform.exit();
        }
    }
}
