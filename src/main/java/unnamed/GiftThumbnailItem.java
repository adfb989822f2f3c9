/*
 * Builds a square placeholder thumbnail with a two-pixel border. It marks the placeholder with a
 * centred icon when the gift has a preview image, or crosses it out when it has none. Each paint
 * asks the cache for the preview until it arrives, then tiles it over the placeholder once and
 * stops asking. The row text comes from GiftRowLayout, and paint places it at the same offset the
 * layout subtracts.
 */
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

  public GiftThumbnailItem(GiftTransferable gift, MenuDescriptor[] descriptors)
  {
    super(descriptors);
    this.gift = gift;
    ResourceProvider styles = App.getInstance().getStyles();
    this.titleFont = styles.getFontById(18);

    int size = getStartIndex();
    int center = size / 2;
    this.thumbnail = MediaFactory.getInstance().createBlankImage(size, size);
    GraphicsContext graphics = this.thumbnail.getGraphics();
    graphics.setColor(this.resources.getIntById(49));
    graphics.drawRect(0, 0, size - 1, size - 1);
    graphics.drawRect(1, 1, size - 3, size - 3);

    CacheStore cache = App.getInstance().getCacheStore();
    String preview;
    if ((preview = this.gift.prevImage) != null) {
      graphics.drawImage(this.resources.getImageById(11), center, center, 3);
      // The returned image is not used here; paint requests the same key again until the cache
      // returns one.
      cache.getImage(preview, size, size, "PNG", 1);
    }
    else {
      // no preview image: draw a crossed-out box
      graphics.setColor(this.resources.getIntById(80));
      graphics.drawLine(0, 0, size, size);
      graphics.drawLine(size, 0, 0, size);
    }
    setMenuDescriptors(descriptors);
    setPosition(new GiftRowLayout(this));
  }

  /**
   * Option 5 opens the options menu, and options 1 and 2 send event 5 with codes 1 and 0; other
   * options do nothing.
   */
  protected final void onSelect(int option) {
    switch (option)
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

  public final void paint(GraphicsContext g, int width, int height) {
    int size = getStartIndex();
    int center = size / 2;
    int k;
    // thumbnailDrawn is set only after a loaded preview is drawn, so until then every paint
    // repeats the cache lookup.
    if (!this.thumbnailDrawn) {
      k = getStartIndex();
      CacheStore cache = App.getInstance().getCacheStore();
      String preview;
      NativeImage image;
      if (((preview = this.gift.prevImage) != null) && ((image = cache.getImage(preview, k, k, "PNG", 1)) != null)) {
        // tile the loaded preview over the placeholder thumbnail
        GraphicsContext graphics = this.thumbnail.getGraphics();
        for (int y = 0; y < this.thumbnail.getHeight(); y += image.getHeight())
          for (int x = 0; x < this.thumbnail.getWidth(); x += image.getWidth()) {
            graphics.drawImage(image, x, y, 0);
          }
        this.thumbnailDrawn = true;
      }
    }
    if (this.thumbnail != null) {
      g.drawImage(this.thumbnail, center, center, 3);
    }
    if (this.repaintRequested) {
      // The highlight starts 6 pixels past the thumbnail and stops 4 pixels before the right edge:
      // size 40 and width 200 give a box from x 46 that is 150 wide.
      k = size + 4 + 2;
      g.setColor(this.resources.getIntById(52));
      g.fillRoundRect(k, 1, width - k - 4, height - 2, 10, 10);
    }
    // Text starts at the thumbnail width plus 8, the same offset GiftRowLayout subtracts, and y
    // centres the font height in the row. The parameters are reused as coordinates.
    width = size + 4 + 4;
    height = (height - this.titleFont.font.getHeight()) / 2;

    g.setColor(this.repaintRequested ? this.resources.getIntById(80) : this.resources.getIntById(48));
    g.setFont(this.titleFont);
    g.drawString(((GiftRowLayout)getPosition()).text, width, height, 0);
  }

  /**
   * The avatar size is read once and kept; a stored 0 counts as unread, so it is read again on
   * each call.
   */
  protected final int getStartIndex() {
    if (this.imageSize == 0) {
      this.imageSize = AvatarLoader.getAvatarSize();
    }
    return this.imageSize;
  }

  /**
   * The row is the thumbnail plus 2 pixels above and below; the argument is not used.
   */
  public final int getRowHeight(int row) {
    return 2 + getStartIndex() + 2;
  }
}
