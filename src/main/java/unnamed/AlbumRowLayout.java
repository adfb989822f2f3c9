/*
 * Item layout whose height is recomputed on each resize as the source album item's row height for
 * the available width.
 */
package unnamed;

final class AlbumRowLayout extends ItemLayout {

	private final PhotoAlbumItem source;

	public AlbumRowLayout(PhotoAlbumItem source, int height) {
		super(-100, height);
		this.source = source;
	}
	
	public final void onResize(int availableWidth) {
		this.height = source.getRowHeight(availableWidth);
	}

}
