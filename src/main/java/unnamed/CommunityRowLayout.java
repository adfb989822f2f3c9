package unnamed;

/**
 * Layout whose height follows the community row height for the given width.
 */
final class CommunityRowLayout extends ItemLayout {
	private final CommunityItem source;
	
	public CommunityRowLayout(CommunityItem source) {
		super(-100, 0);
		this.source = source;
	}

	public final void onResize(int width) {
		this.height = source.getRowHeight(width);
	}
}
