package unnamed;

final class GiftRowLayout extends ItemLayout
{
  private int cachedWidth;
  String text;
  private final GiftThumbnailItem owner;

  public GiftRowLayout(GiftThumbnailItem paramGiftThumbnailItem)
  {
    super(-100, 0);
    this.owner = paramGiftThumbnailItem;
  }

  public final void onResize(int paramInt) {
    if (paramInt != this.cachedWidth) {
      // Text budget is the row width minus the thumbnail and three 4px gaps: 240 wide with a 48px
      // thumbnail leaves 180.
      int i = paramInt - 4 - this.owner.getStartIndex() - 4 - 4;
      this.text = TextUtils.truncate(this.owner.gift.displayName, i, this.owner.titleFont, true);
      this.cachedWidth = paramInt;
    }
    this.height = this.owner.getRowHeight(paramInt);
  }
}
