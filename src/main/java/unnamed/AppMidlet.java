/*
 * Runs the app as a MIDlet and also serves as its Platform. The constructor shows a splash screen
 * and builds MainApp with this object as both drawable and platform. The first startApp starts
 * MainApp and keeps the splash up for at least two seconds unless a skip was requested. It then
 * builds the main canvas, key mapper and gadget manager, and later calls only resume. The
 * remaining methods answer platform queries: properties, read-only connections, memory figures,
 * the packed version, services, and platform requests that can be redirected through a server.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet implements Drawable, Platform {
    /**
     * Static handle to the running MIDlet, set in the constructor and cleared in destroyApp.
     */
    public static AppMidlet instance;
    private SplashCanvas splashScreen;
    private MidletCanvas mainScreen;
    private final Display display;
    private final MainApp mainApp;
    public GadgetManager mainMenu;
    /**
     * Tells the first startApp apart from later calls after pauseApp, which only resume.
     */
    private boolean started;
    /**
     * Built on the first getCanvas call around mainScreen, so it needs startApp to have created
     * the canvas first.
     */
    private GraphicsContext graphics;
    /**
     * Zero means the total has not been computed yet; getTotalMemory fills it once.
     */
    private long cachedMemory;

    public AppMidlet() {
        started = false;
        instance = this;
        display = Display.getDisplay(this);
        GraphicsFactory.getInstance();
        this.splashScreen = new SplashCanvas(getAppProperty("MIDlet-Version"));
        // The splash is made current before MainApp is built, so it shows while that constructor
        // runs; the repaints push it to the screen.
        this.display.setCurrent(this.splashScreen);
        this.splashScreen.repaint();

        MainApp app = new MainApp(this, this);
        this.splashScreen.repaint();
        mainApp = app;
    }

    public final GraphicsContext getCanvas() {
        // Created once and reused; a call before startApp would wrap a null canvas.
        if (graphics == null) {
            graphics = new GraphicsContext(mainScreen, mainScreen.getGraphics());
        }
        return graphics;
    }

    public final int getScreenWidth() {
        Displayable d = display.getCurrent();
        // Returns 0 while nothing is shown yet.
        if (d == null) return 0;
        return d.getWidth();
    }

    public final int getScreenHeight() {
        // Height of whichever Displayable is current, splash or main canvas.
        return display.getCurrent().getHeight();
    }

    protected void destroyApp(boolean unconditional) {
        mainApp.close();
        instance = null;
    }

    protected void pauseApp() {
        mainApp.pause();
    }

    protected void startApp() {
        // Later startApp calls, after a pause, only resume MainApp and skip the setup below.
        if (started) {
            mainApp.resume();
            return;
        }
        started = true;
        mainApp.start();

        if (this.splashScreen != null) {
            try {
                SplashCanvas splash = this.splashScreen;
                long naturalDelay;
                // Waits out the rest of two seconds. For example, if the splash has been up for
                // 500 ms, the thread sleeps 1500 ms; at 2000 ms or more, or after a skip request,
                // there is no wait. The sleeping thread is recorded on the splash before sleeping.
                if ((naturalDelay = System.currentTimeMillis() - splash.startTime) < 2000L && !splash.skipRequested) {
                    try {
                        splash.loaderThread = Thread.currentThread();
                        Thread.sleep(2000L - naturalDelay);
                    } catch (Exception notInterrupted) {
                        notInterrupted.printStackTrace();
                    }
                }
                // Dropping the splash reference means this wait happens only once.
                this.splashScreen = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        this.mainScreen = new MidletCanvas();
        GraphicsFactory.getInstance();

        ResourceProvider styles = App.getInstance().getStyles();
        // The key mapper is configured from four integer entries of style group 0 and attached to
        // the new canvas.
        KeyMapper keyMapper = new KeyMapper(this.mainScreen,
                styles.getInt(0, 2),
                styles.getInt(0, 3),
                styles.getInt(0, 14),
                styles.getInt(0, 15));
        this.mainScreen.setKeyListener(keyMapper);
        // The gadget manager is bound to the main canvas before that canvas replaces the splash on
        // the display.
        this.mainMenu = new GadgetManager(mainScreen);
        this.display.setCurrent(mainScreen);
    }

    public final void exit() {
        notifyDestroyed();
    }

    public final String getJadProperty(String key) {
        // A null key returns null without querying the application descriptor.
        if (key == null) return null;
        return getAppProperty(key);
    }

    public final String getSystemProperty(String name) {
        if (name == null) return null;
        return System.getProperty(name);
    }

    public final Object openConnection(String resource) throws IOException {
        try {
            // A refused permission shows a prompt and returns null.
            return Connector.open(resource, Connector.READ);
        } catch (SecurityException securityException) {
            UiEvents.showText(new StringBuffer()
                    .append("Please allow access to ")
                    .append(resource).toString());
            return null;
        }
    }

    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public final void vibrate() {
        // Vibrates for 500 ms.
        display.vibrate(500);
    }

    public final long getTotalMemory() {
        // Computed once. On the three named platforms, the runtime's total is raised to at least
        // style entry 30: a runtime total of 2 MB with a style value of 4 MB gives 4 MB. Other
        // platforms keep the runtime figure.
        if (cachedMemory == 0L) {
            cachedMemory = Runtime.getRuntime().totalMemory();
            ResourceProvider styles = App.getInstance().getStyles();
            String platform = styles.getPlatformName();
            if ("Series60".equals(platform) || "SonyEricsson".equals(platform) || "BlackBerry".equals(platform)) {
                long maxMemory;
                cachedMemory = cachedMemory > (maxMemory = styles.getInt(0, 30)) ? cachedMemory : maxMemory;
            }
        }
        return cachedMemory;
    }

    public final long getFreeMemory() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        String platform = App.getInstance().getStyles().getPlatformName();
        if ("Series60".equals(platform) || "SonyEricsson".equals(platform) || "BlackBerry".equals(platform)) {
            // On those platforms, free memory is the adjusted total minus what is in use. For
            // example, a runtime total of 2 MB with 0.5 MB free means 1.5 MB is in use, and with
            // an adjusted total of 4 MB this reports 2.5 MB free.
            long usedMemory = Runtime.getRuntime().totalMemory() - freeMemory;
            freeMemory = getTotalMemory() - usedMemory;
        }
        return freeMemory;
    }

    public final long getUsedMemory() {
        // Read afresh: the cached total of getTotalMemory is a desktop JVM's first heap size, which it later shrinks.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * MIDlet-Version as one number, major, minor and micro in 10 bits each: "1.2.3" gives
     * (1 << 20) + (2 << 10) + 3.
     */
    public final int getVersion() {
        // A null MIDlet-Version gives 0. A part above 1023 would overlap the next field.
        String version = getAppProperty("MIDlet-Version");
        int result = 0;
        int start = 0;
        for (int i = 0; i < 3; i++) {
            int end = version == null ? -1 : version.indexOf('.', start);
            String part = version == null || start > version.length() ? "0" : version.substring(start, end < 0 ? version.length() : end);
            result = (result << 10) + (part.length() == 0 ? 0 : Integer.parseInt(part));
            // After the last dot, start jumps past the end, so every remaining part reads as "0":
            // "1.2" gives (1 << 20) + (2 << 10) = 1050624.
            start = end < 0 ? Integer.MAX_VALUE : end + 1;
        }
        return result;
    }

    public final int getPermission(String permission) {
        // Passes through MIDlet.checkPermission: 1 allowed, 0 denied, -1 unknown until asked.
        return checkPermission(permission);
    }

    public final boolean platformRequest(String resource, boolean forceRedirect) {
        // checked exceptions from platformRequest are passed on without being declared
        try {
            boolean result = false;
            // When a redirect is requested and style flag 26 is set, the direct request is
            // skipped. Otherwise the direct request runs first: success clears forceRedirect, and
            // an IOException is rethrown unless a redirect was requested, in which case the
            // redirect is tried.
            if (!(forceRedirect && App.getInstance().getStyles().getBoolean(0, 26))) {
                try {
                    result = super.platformRequest(resource);
                    forceRedirect = false;
                } catch (IOException ioException) {
                    if (!forceRedirect) {
                        throw ioException;
                    }
                }
            }
            if (forceRedirect) {
                String server = getAppProperty("UiServer-1");
                int pos = 0;
                for (int i = 0; i < 3; ++i) {
                    pos = server.indexOf('/', pos + 1);
                }
                // The scheme is what comes before the first ':', and the address what follows it
                // and any "//".
                int schemeEnd = resource.indexOf(':');
                String address = resource.substring(resource.startsWith("//", schemeEnd + 1) ? schemeEnd + 3 : schemeEnd + 1);
                String protocol = resource.substring(0, schemeEnd);
                result = super.platformRequest(
                        new StringBuffer()
                                .append(server.substring(0, pos)).append("/redirect?")
                                .append("scheme=").append(protocol)
                                .append("&url=").append(OpenMapAction.urlEncode(address)).toString());
            }
            return result;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged through rethrow.
            throw AppMidlet.<RuntimeException>rethrow(thrown);
        }
    }

    public final Object getService(Class requestedService) {
        // Each call returns a new service object; an unrecognised class returns null.
        if (StreamingService.class.equals(requestedService)) {
            return new StreamingSupport();
        } else {
            if (FileService.class.equals(requestedService)) {
                Hashtable roots = new Hashtable();
                ResourceProvider styles;
                String photosFolder;
                // The photo root is added only when string id 5 is defined.
                if ((photosFolder = (styles = App.getInstance().getStyles()).getStringById(5)) != null) {
                    roots.put(FileType.PHOTO, photosFolder);
                }

                // Style value 13 names a string key whose text is the separator; "/" is used when
                // either lookup gives null.
                String separatorKey = styles.getValue(0, 13);
                String separatorValue = separatorKey == null ? null : styles.findString(separatorKey);
                roots.put("file.separator", separatorValue == null ? "/" : separatorValue);
                return new FileListProvider(this, roots);
            } else {
                return PhoneBookReader.class.equals(requestedService) ? new ContactLister() : null;
            }
        }
    }

    /**
     * The type parameter is erased, so the cast does nothing at run time and the original
     * throwable is thrown. The method never returns; its RuntimeException return type only lets
     * callers write "throw rethrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
