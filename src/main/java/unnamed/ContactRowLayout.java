/*
 * Layout whose height is the row height the ContactItem reports for the given width.
 */
package unnamed;

final class ContactRowLayout extends ItemLayout {

    private final ContactItem source;

    public ContactRowLayout(ContactItem source) {
        super(-100, 0);
        this.source = source;
    }

    public final void onResize(int width) {
        height = source.getRowHeight(width);
    }
}
