package unnamed;

/**
 * Layout whose height follows the source item's row height for the given index.
 */
final class ListIndexUpdater extends ItemLayout {
	private final CommunityItem source;
	
	public ListIndexUpdater(CommunityItem source) {
		super(-100, 0);
		this.source = source;
	}

	public final void onResize(int i) {
		this.height = source.getRowHeight(i);
	}
}
