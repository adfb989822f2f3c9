package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.shared.gift.GiftTransferable;

/**
 * Gift row: a square thumbnail of avatar size followed by the gift name, which GiftRowLayout
 * truncates.
 */
public final class GiftThumbnailItem extends SelectionScreen
{
  TextMeasurer titleFont;
  private NativeImage thumbnail;
  private int imageSize;
  private boolean thumbnailDrawn;
  GiftTransferable gift;

  public GiftThumbnailItem(GiftTransferable paramGiftTransferable, MenuDescriptor[] paramArrayOfMenuDescriptor)
  {
    super(paramArrayOfMenuDescriptor);
    this.gift = paramGiftTransferable;
    ResourceProvider localStyles = App.getInstance().getStyles();
    this.titleFont = localStyles.getFontById(18);

    int i = getStartIndex();
    int j = i / 2;
    this.thumbnail = MediaFactory.getInstance().createBlankImage(i, i);
    GraphicsContext localGraphics2 = this.thumbnail.getGraphics();
    localGraphics2.setColor(this.resources.getIntById(49));
    // The two nested rectangles give the placeholder a 2px frame.
    localGraphics2.drawRect(0, 0, i - 1, i - 1);
    localGraphics2.drawRect(1, 1, i - 3, i - 3);

    CacheStore localCacheStore = App.getInstance().getCacheStore();
    String str;
    if ((str = this.gift.prevImage) != null) {
      localGraphics2.drawImage(this.resources.getImageById(11), j, j, 3);
      // The preview is requested here already; paint repeats the same request and tiles the image
      // in once it returns non-null.
      localCacheStore.getImage(str, i, i, "PNG", 1);
    }
    else {
      // no preview image: draw a crossed-out box
      localGraphics2.setColor(this.resources.getIntById(80));
      localGraphics2.drawLine(0, 0, i, i);
      localGraphics2.drawLine(i, 0, 0, i);
    }
    setMenuDescriptors(paramArrayOfMenuDescriptor);
    setPosition(new GiftRowLayout(this));
  }

  protected final void onSelect(int paramInt) {
    switch (paramInt)
    {
    case 5:
      openOptionsMenu();
      break;
    case 1:
      Component.sendEventWithArg(5, 1, null, 10);
      break;
    case 2:
      Component.sendEventWithArg(5, 0, null, 10);
    }
  }

  public final void paint(GraphicsContext paramGraphics2, int paramInt1, int paramInt2) {
    int i = getStartIndex();
    int j = i / 2;
    int k;
    // The flag is set only after a successful load, so paint keeps retrying; without a preview it
    // never becomes true.
    if (!this.thumbnailDrawn) {
      k = getStartIndex();
      CacheStore localCacheStore = App.getInstance().getCacheStore();
      String str;
      NativeImage localNativeImage;
      if (((str = this.gift.prevImage) != null) && ((localNativeImage = localCacheStore.getImage(str, k, k, "PNG", 1)) != null)) {
        // tile the loaded preview over the placeholder thumbnail
        GraphicsContext localGraphics2 = this.thumbnail.getGraphics();
        for (int m = 0; m < this.thumbnail.getHeight(); m += localNativeImage.getHeight())
          for (int n = 0; n < this.thumbnail.getWidth(); n += localNativeImage.getWidth()) {
            localGraphics2.drawImage(localNativeImage, n, m, 0);
          }
        this.thumbnailDrawn = true;
      }
    }
    if (this.thumbnail != null) {
      paramGraphics2.drawImage(this.thumbnail, j, j, 3);
    }
    if (this.repaintRequested) {
      // The highlight starts 6px right of the thumbnail and stops 4px short of the right edge.
      k = i + 4 + 2;
      paramGraphics2.setColor(this.resources.getIntById(52));
      paramGraphics2.fillRoundRect(k, 1, paramInt1 - k - 4, paramInt2 - 2, 10, 10);
    }
    // Text starts at the thumbnail width plus 8, the same offset GiftRowLayout subtracts, and y
    // centres the font height in the row. The parameters are reused as coordinates.
    paramInt1 = i + 4 + 4;
    paramInt2 = (paramInt2 - this.titleFont.font.getHeight()) / 2;

    paramGraphics2.setColor(this.repaintRequested ? this.resources.getIntById(80) : this.resources.getIntById(48));
    paramGraphics2.setFont(this.titleFont);
    paramGraphics2.drawString(((GiftRowLayout)getPosition()).text, paramInt1, paramInt2, 0);
  }

  protected final int getStartIndex() {
    // Zero means not read yet, so a reported size of 0 is fetched again on every call.
    if (this.imageSize == 0) {
      this.imageSize = AvatarLoader.getAvatarSize();
    }
    return this.imageSize;
  }

  public final int getRowHeight(int paramInt) {
    // 2px margin above and below the thumbnail.
    return 2 + getStartIndex() + 2;
  }
}
