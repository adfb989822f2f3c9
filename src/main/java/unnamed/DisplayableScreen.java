/*
 * Base screen backed by an LCDUI Displayable that subclasses assign and getDisplayable returns;
 * isDialog always reports true, and concrete subclasses must implement commandAction.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class DisplayableScreen extends BaseScreen implements CommandListener {

    protected Displayable displayable;

    public DisplayableScreen(final String name) {
        super(name);
    }

    public final Displayable getDisplayable() {
        return displayable;
    }

    public final boolean isDialog() {
        return true;
    }
}
