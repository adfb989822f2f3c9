/*
 * Row layout for a gift item that re-truncates the gift name only when the width changes.
 */
package unnamed;

final class GiftRowLayout extends ItemLayout
{
  private int cachedWidth;
  String text;
  private final GiftThumbnailItem owner;

  public GiftRowLayout(GiftThumbnailItem owner)
  {
    super(-100, 0);
    this.owner = owner;
  }

  public final void onResize(int width) {
    if (width != this.cachedWidth) {
      // Width 100 with a 40-pixel thumbnail leaves 100-4-40-8 = 48 pixels for the name.
      int textWidth = width - 4 - this.owner.getStartIndex() - 4 - 4;
      this.text = TextUtils.truncate(this.owner.gift.displayName, textWidth, this.owner.titleFont, true);
      this.cachedWidth = width;
    }
    this.height = this.owner.getRowHeight(width);
  }
}
