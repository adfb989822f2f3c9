/*
 * Layout for a message whose wrapped body and truncated footer are recomputed only when the width
 * changes, while the height is asked of the source on every resize.
 */
package unnamed;

final class MessageBlock extends ItemLayout {
  private final MessageSource source;
  private int cachedWidth;
  String headerText;
  String footerText;
  String[] bodyLines;

  public MessageBlock(MessageSource source) {
    super(-100, 0);
    this.source = source;
    headerText = TextUtils.normalize(source.message.getHeader());
  }

  public final void onResize(int width) {
    if (width != cachedWidth) {
      int maxWidth = width - 4 - 4;
      bodyLines = TextUtils.wrapText(source.message.getBody(), source.bodyFont, maxWidth, 2);
      // With width 240 and a 60-pixel header, the footer gets 232 - 56 = 176 pixels.
      int footerWidth = maxWidth - (source.headerFont.stringWidth(headerText) - 4);
      footerText = TextUtils.truncate(source.message.getFooter(), footerWidth,
          source.footerFont, true);
      cachedWidth = width;
    }
    this.height = source.computeHeight(width);
  }
}
