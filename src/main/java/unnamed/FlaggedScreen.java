/*
 * Selection screen with two flags, enabled and flagged, that callers set, toggle and read.
 * Selecting item 1 or 2 sends event 5 with argument 1 or 0, item 5 opens the options menu, and any
 * other item is ignored.
 */
package unnamed;

public class FlaggedScreen extends SelectionScreen {

    protected boolean enabled, flagged;

    protected final void onSelect(final int item) {
        switch (item) {
            case 1:
                Component.sendEventWithArg(5, 1, null, 10);
                return;

            case 2:
                Component.sendEventWithArg(5, 0, null, 10);
                return;

            case 5:
                openOptionsMenu();
                return;
        }
    }

    public void paint(final GraphicsContext pc, final int w, final int h) {
        throw new RuntimeException("todo");
    }

    public final void setEnabled(final boolean active) {
        enabled = active;
    }

    public final void markFlagged() {
        flagged = true;
    }

    public final boolean toggleFlag() {
        // Returns the new state, so a caller can flip the flag and read it in one call.
        flagged = !flagged;
        return flagged;
    }

    public final boolean isFlagged() {
        return flagged;
    }
}
