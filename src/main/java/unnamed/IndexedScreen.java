/*
 * Adds a public int index to the base screen; nothing here reads it.
 */
package unnamed;

public abstract class IndexedScreen extends BaseScreen {
    public int index;

    public IndexedScreen(final String name, final String title) {
        super(name, title);
    }
}
