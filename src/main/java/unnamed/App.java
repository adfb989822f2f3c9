package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The application singleton: holds the core services and the named modules, and runs their
 * start, pause, resume and stop.
 */
public abstract class App implements Refreshable {
    public static App instance;
    public final MethodProviderChain settings = new MethodProviderChain();
    protected final Settings platform;
    protected final EventBus connection;
    protected final TimerScheduler sounds;
    protected final ResourceProvider styles;
    protected UploadController screenStack;
    protected ImageCache dialogs;
    protected ContactBook notifier;
    protected final Hashtable registry = new Hashtable();
    protected MemoryWatch renderCache;

    protected App(Settings platform, EventBus connection, TimerScheduler sounds, ResourceProvider styles) {
        // Set first: services built by the subclass constructor already call getInstance.
        instance = this;
        this.platform = platform;
        this.connection = connection;
        this.sounds = sounds;
        this.styles = styles;
    }

    public static App getInstance() {
        return instance;
    }

    public final EventBus getConnection() {
        return connection;
    }

    public final ResourceProvider getStyles() {
        return styles;
    }

    public final Settings getPlatform() {
        return platform;
    }

    public final UploadController getScreens() {
        return screenStack;
    }

    public final CacheStore getDialogs() {
        return dialogs;
    }

    public final ContactBook getNotifier() {
        return notifier;
    }

    public final TimerScheduler getSounds() {
        return sounds;
    }

    public final Object lookup(String name) {
        return registry.get(name);
    }

    /**
     * Keeps the module under its name and starts it.
     */
    public final void register(String name, Refreshable module) {
        registry.put(name, module);
        module.refreshAll();
    }

    public final void unregister(String name) {
        Refreshable module = (Refreshable) registry.remove(name);
        if (module != null) module.onShow();
    }

    /**
     * Starts the core services; the event worker and the memory watch are started by start.
     */
    public void refreshAll() {
        sounds.refreshAll();
        styles.refreshAll();
        screenStack.refreshAll();
        dialogs.refreshAll();
        notifier.refreshAll();
    }

    public final void start() {
        new Thread((Runnable) connection).start();
        refreshAll();
        renderCache = new MemoryWatch(styles);
        sounds.schedule(renderCache, renderCache.getPeriod(), renderCache.getPeriod());
    }

    /**
     * Pauses the services.
     */
    public final void onHide() {
        screenStack.onHide();
        dialogs.onHide();
        notifier.onHide();
    }

    /**
     * Resumes the services after a pause.
     */
    public final void clearCache() {
        screenStack.clearCache();
        dialogs.clearCache();
        notifier.clearCache();
    }

    /**
     * Stops the application.
     */
    public final void onShow() {
        shutdown();
    }

    public final void handleTimer() {
        connection.dispatch(5, 5, null);
    }

    public abstract void shutdown();

    /**
     * The prompts shown for confirmation before the application exits.
     */
    public abstract Vector createMenus();
}
