package unnamed;

/**
 * Static shortcuts to the styles of the running application (App.getStyles()).
 */
public final class Resources {
    private Resources() {
    }

    public static int getColor(int id) {
        return App.getInstance().getStyles().getIntById(id);
    }

    public static String getText(int id) {
        return App.getInstance().getStyles().getStringAt(id);
    }

    public static String getString(int type, int index) {
        return App.getInstance().getStyles().getValue(type, index);
    }

    public static String getProperty(String key) {
        return App.getInstance().getStyles().findString(key);
    }

    public static NativeImage getImage(int id) {
        return App.getInstance().getStyles().getImageById(id);
    }

    public static TextMeasurer getFont(int id) {
        return App.getInstance().getStyles().getFontById(id);
    }

    public static Object getCommands(String name) {
        return App.getInstance().getStyles().getResource(name);
    }
}
