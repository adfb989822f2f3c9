package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The application singleton: holds the core services and the named modules, and runs their
 * start, pause, resume and stop.
 */
public abstract class App implements Lifecycle {
    public static App instance;
    public final MethodProviderChain actions = new MethodProviderChain();
    protected final Platform platform;
    protected final EventBus connection;
    protected final TimerScheduler scheduler;
    protected final ResourceProvider styles;
    protected UploadController uploadController;
    protected ImageCache cacheStore;
    protected ContactBook contactBook;
    protected final Hashtable registry = new Hashtable();
    protected MemoryWatch memoryWatch;

    protected App(Platform platform, EventBus connection, TimerScheduler scheduler, ResourceProvider styles) {
        // Set first: services built by the subclass constructor already call getInstance.
        instance = this;
        this.platform = platform;
        this.connection = connection;
        this.scheduler = scheduler;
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

    public final Platform getPlatform() {
        return platform;
    }

    public final UploadController getUploadController() {
        return uploadController;
    }

    public final CacheStore getCacheStore() {
        return cacheStore;
    }

    public final ContactBook getContactBook() {
        return contactBook;
    }

    public final TimerScheduler getScheduler() {
        return scheduler;
    }

    public final Object lookup(String name) {
        return registry.get(name);
    }

    /**
     * Keeps the module under its name and starts it.
     */
    public final void register(String name, Lifecycle module) {
        registry.put(name, module);
        module.init();
    }

    public final void unregister(String name) {
        Lifecycle module = (Lifecycle) registry.remove(name);
        if (module != null) module.close();
    }

    /**
     * Starts the core services; the event worker and the memory watch are started by start.
     */
    public void init() {
        scheduler.init();
        styles.init();
        uploadController.init();
        cacheStore.init();
        contactBook.init();
    }

    public final void start() {
        new Thread((Runnable) connection).start();
        init();
        memoryWatch = new MemoryWatch(styles);
        scheduler.schedule(memoryWatch, memoryWatch.getPeriod(), memoryWatch.getPeriod());
    }

    /**
     * Pauses the services.
     */
    public final void pause() {
        uploadController.pause();
        cacheStore.pause();
        contactBook.pause();
    }

    /**
     * Resumes the services after a pause.
     */
    public final void resume() {
        uploadController.resume();
        cacheStore.resume();
        contactBook.resume();
    }

    /**
     * Stops the application.
     */
    public final void close() {
        shutdown();
    }

    public final void handleTimer() {
        connection.dispatch(5, 5, null);
    }

    public abstract void shutdown();

    /**
     * The prompts shown for confirmation before the application exits.
     */
    public abstract Vector getExitPrompts();
}
