package unnamed;

final class IndexedItem extends ItemLayout {

	private final PhotoAlbumItem source;

	public IndexedItem(PhotoAlbumItem source, int left) {
		super(-100, left);
		this.source = source;
	}
	
	public final void onResize(int availableWidth) {
		// Row height comes from the source screen and is recomputed on each resize.
		this.height = source.getRowHeight(availableWidth);
	}

}
