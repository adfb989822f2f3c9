package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet implements Drawable, Settings {
    public static AppMidlet instance;
    private SplashCanvas splashScreen;
    private MidletCanvas mainScreen;
    private final Display display;
    private final MainApp dispatcher;
    public GadgetManager mainMenu;
    private boolean started;
    private Graphics2 graphics;
    private long cachedMemory;
    private static Class iaClass;
    private static Class gqClass;
    private static Class egClass;

    public AppMidlet() {
        started = false;
        instance = this;
        display = Display.getDisplay(this);
        AppMidlet self = this;
        GraphicsFactory.getInstance();
        self.splashScreen = new SplashCanvas(((MIDlet) self).getAppProperty("MIDlet-Version"));
        // The splash is made current before MainApp is built, so it shows while construction runs.
        self.display.setCurrent(self.splashScreen);
        ((Canvas) self.splashScreen).repaint();

        MainApp app = new MainApp(self, self);
        ((Canvas) self.splashScreen).repaint();
        dispatcher = app;
    }

    public final Graphics2 getCanvas() {
        if (graphics == null) {
            graphics = new Graphics2(mainScreen, mainScreen.getGraphics());
        }
        return graphics;
    }

    public final int getIntSetting() {
        Displayable d = display.getCurrent();
        // Reports width 0 when nothing is displayed. The height getter has no such check.
        if (d == null) return 0;
        return d.getWidth();
    }

    public final int getIntValue() {
        return display.getCurrent().getHeight();
    }

    protected void destroyApp(boolean unconditional) {
        dispatcher.onShow();
        instance = null;
    }

    protected void pauseApp() {
        dispatcher.onHide();
    }

    protected void startApp() {
        // The platform calls startApp again after every pause, so only the first call builds the
        // screens.
        if (started) {
            dispatcher.clearCache();
            return;
        }
        started = true;
        dispatcher.start();

        AppMidlet self = this;
        if (self.splashScreen != null) {
            try {
                SplashCanvas splash = self.splashScreen;
                long naturalDelay;
                // Keeps the splash up for at least 2000 ms unless a skip was requested. For
                // example, 500 ms already shown means a 1500 ms sleep.
                if ((naturalDelay = System.currentTimeMillis() - splash.startTime) < 2000L && !splash.skipRequested) {
                    try {
                        splash.loaderThread = Thread.currentThread();
                        Thread.sleep(2000L - naturalDelay);
                    } catch (Exception notInterrupted) {
                        notInterrupted.printStackTrace();
                    }
                }
                self.splashScreen = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        self.mainScreen = new MidletCanvas();
        GraphicsFactory.getInstance();

        ResourceProvider styles = App.getInstance().getStyles();
        KeyMapper gadget = new KeyMapper(self.mainScreen,
                styles.getInt(0, 2),
                styles.getInt(0, 3),
                styles.getInt(0, 14),
                styles.getInt(0, 15));
        self.mainScreen.setKeyListener(gadget);
        self.mainMenu = new GadgetManager(mainScreen);
        this.display.setCurrent(mainScreen);
    }

    public final void clear() {
        ((MIDlet) this).notifyDestroyed();
    }

    public final String getStringOrDefault(String serverName) {
        if (serverName == null) return null;
        return ((MIDlet) this).getAppProperty(serverName);
    }

    public final String getString(String name) {
        if (name == null) return null;
        return System.getProperty(name);
    }

    public final Object getObject(String resource) throws IOException {
        try {
            // Mode 1 is Connector.READ. A refused permission shows a prompt and returns null.
            return Connector.open(resource, 1);
        } catch (SecurityException securityException) {
            UiEvents.showText(new StringBuffer()
                    .append("Please allow access to ")
                    .append(resource).toString());
            return null;
        }
    }

    public final long getLongValue() {
        return System.currentTimeMillis();
    }

    public final void flush() {
        display.vibrate(500);
    }

    public final long getLongSetting() {
        // A value of 0 means not yet computed. On Series60, SonyEricsson and BlackBerry, the total
        // is raised to at least style number 0/30.
        if (cachedMemory == 0L) {
            cachedMemory = Runtime.getRuntime().totalMemory();
            ResourceProvider company;
            String locale = (company = App.getInstance().getStyles()).getLocale();
            if ("Series60".equals(locale) || "SonyEricsson".equals(locale) || "BlackBerry".equals(locale)) {
                long maxMemory;
                cachedMemory = cachedMemory > (maxMemory = company.getInt(0, 30)) ? cachedMemory : maxMemory;
            }
        }
        return cachedMemory;
    }

    public final long getLastUpdate() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        String locale = App.getInstance().getStyles().getLocale();
        if ("Series60".equals(locale) || "SonyEricsson".equals(locale) || "BlackBerry".equals(locale)) {
            long usedMemory = Runtime.getRuntime().totalMemory() - freeMemory;
            // On those platforms, free memory is cached total minus used. For example, 8,000,000 −
            // (4,000,000 − 1,000,000) = 5,000,000.
            freeMemory = getLongSetting() - usedMemory;
        }
        return freeMemory;
    }

    public final long getUsedMemory() {
        // Read afresh: the cached total of getLongSetting is a desktop JVM's first heap size, which it later shrinks.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * MIDlet-Version as one number, major, minor and micro in 10 bits each: "1.2.3" gives
     * (1 << 20) + (2 << 10) + 3.
     */
    public final int getVersion() {
        String version = ((MIDlet) this).getAppProperty("MIDlet-Version");
        int result = 0;
        int start = 0;
        for (int i = 0; i < 3; i++) {
            int end = version == null ? -1 : version.indexOf('.', start);
            String part = version == null || start > version.length() ? "0" : version.substring(start, end < 0 ? version.length() : end);
            result = (result << 10) + (part.length() == 0 ? 0 : Integer.parseInt(part));
            start = end < 0 ? Integer.MAX_VALUE : end + 1;
        }
        return result;
    }

    public final int getIntByKey(String permission) {
        return ((MIDlet) this).checkPermission(permission);
    }

    public final boolean getBoolean(String resource, boolean forceRedirect) {
        // checked exceptions from platformRequest are passed on without being declared
        try {
            boolean result = false;
            // With the style flag 0/26 set, a forced redirect skips the direct request entirely.
            if (!(forceRedirect && App.getInstance().getStyles().getBoolean(0, 26))) {
                try {
                    result = ((MIDlet) this).platformRequest(resource);
                    // A direct request that succeeds cancels the redirect. An IOException is
                    // rethrown unless a redirect was forced.
                    forceRedirect = false;
                } catch (IOException ioException) {
                    if (!forceRedirect) {
                        throw ioException;
                    }
                }
            }
            if (forceRedirect) {
                String server = ((MIDlet) this).getAppProperty("UiServer-1");
                int pos = 0;
                // Keeps the server property up to its third '/', which is the scheme and host
                // part.
                for (int i = 0; i < 3; ++i) {
                    pos = server.indexOf('/', pos + 1);
                }
                // The scheme is what comes before the first ':', and the address what follows it
                // and any "//".
                int schemeEnd = resource.indexOf(':');
                String address = resource.substring(resource.startsWith("//", schemeEnd + 1) ? schemeEnd + 3 : schemeEnd + 1);
                String protocol = resource.substring(0, schemeEnd);
                result = ((MIDlet) this).platformRequest(
                        new StringBuffer()
                                .append(server.substring(0, pos)).append("/redirect?")
                                .append("scheme=").append(protocol)
                                .append("&url=").append(OpenMapAction.urlEncode(address)).toString());
            }
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions from platformRequest leave unchanged through rethrow.
            throw AppMidlet.<RuntimeException>rethrow(thrown);
        }
    }

    public final Object getService(Class requestedService) {
        Class iaCls;
        // Each call builds a new service object. An unrecognised class returns null.
        if ((iaCls = iaClass == null ? (iaClass = loadClassByName("ia")) : iaClass).equals(requestedService)) {
            return new StreamingSupport();
        } else {
            Class gqCls;
            if ((gqCls = gqClass == null ? (gqClass = loadClassByName("gq")) : gqClass).equals(requestedService)) {
                Hashtable roots = new Hashtable();
                ResourceProvider styles;
                String photosFolder;
                if ((photosFolder = (styles = App.getInstance().getStyles()).getStringById(5)) != null) {
                    roots.put(FileType.PHOTO, photosFolder);
                }

                String separatorKey = styles.getValue(0, 13);
                String separatorValue = separatorKey == null ? null : styles.findString(separatorKey);
                // The file separator falls back to "/" when no style text or string is set.
                roots.put("file.separator", separatorValue == null ? "/" : separatorValue);
                return new FileListProvider(this, roots);
            } else {
                Class egCls;
                return (egCls = egClass == null ? (egClass = loadClassByName("PhoneBookReader")) : egClass).equals(requestedService) ? new ContactLister() : null;
            }
        }
    }

    private static Class loadClassByName(String name) {
        try {
            return Class.forName("unnamed." + name);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
