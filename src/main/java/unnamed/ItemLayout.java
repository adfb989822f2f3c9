/*
 * Holds an item's margins, padding, width and height, each resolved to pixels against a parent
 * size when asked. Width and height start at -100, which resolves to the whole parent. Subclasses
 * may override getHeight to give a height driven by content. They may also override onResize,
 * which does nothing here.
 */
package unnamed;

public abstract class ItemLayout {
	public int marginLeft = 0;
	public int marginRight = 0;
	public int marginTop = 0;
	public int marginBottom = 0;
	
	public int paddingLeft = 0;
	public int paddingRight = 0;
	public int paddingTop = 0;
	public int paddingBottom = 0;
	
	public int width = -100;
	public int height = -100;
	
	public ItemLayout(int w, int h) {
		this.width = w;
		this.height = h;
	}
	  
	// Negative sizes are percentages of the parent size
	private static int resolveSize(int size, int parent) {
		// With parent 240, -50 gives 120 and -100 gives 240; integer division truncates, so -33 of
		// 10 gives 3.
		if (size < 0) {
			return -size * parent / 100;
		} else {
			return size;
		}
	}
	  
	public final int getPreferredWidth() {
		// Resolves against 0, so percentage values count as 0 and only pixel sizes add up; it sums
		// the padding on all four sides and ignores the margins.
		return getPaddingLeft(0) + getPaddingRight(0) + getPaddingTop(0) + getPaddingBottom(0) + getWidth(0);
	}
	
	public final int getPreferredHeight(int parent) {
		return getMarginLeft(parent) + getMarginRight(parent) + getMarginTop(parent) + getMarginBottom(parent) + getHeight(parent);
	}
	
	public final int getPaddingLeft(int parent) {
		return resolveSize(this.paddingLeft, parent);
	}
	
	public final int getPaddingTop(int parent) {
		return resolveSize(this.paddingTop, parent);
	}
	
	public final int getMarginLeft(int parent) {
		return resolveSize(this.marginLeft, parent);
	}
	
	public final int getMarginTop(int parent) {
		return resolveSize(this.marginTop, parent);
	}
	
	public final int getPaddingRight(int parent) {
		return resolveSize(this.paddingRight, parent);
	}
	
	public final int getPaddingBottom(int parent) {
		return resolveSize(this.paddingBottom, parent);
	}
	
	public final int getMarginRight(int parent) {
		return resolveSize(this.marginRight, parent);
	}
	
	public final int getMarginBottom(int parent) {
		return resolveSize(this.marginBottom, parent);
	}
	
	public int getHeight(int parent) {
		return resolveSize(this.height, parent);
	}
	
	public final int getWidth(int parent) {
		return resolveSize(this.width, parent);
	}

	public void onResize(int parentWidth) {
	}
}
