/*
 * Computes the geometry of one chat message row: a header with kind icon 4, the sender name and
 * the relative time, above the wrapped message text. The constructor fixes the values that depend
 * only on fonts and the icon. onResize recomputes the time text, the truncated name, the body
 * lines and the total height for a given width, so it must run before those fields are read.
 */
package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;

final class DialogMessageLayout extends ItemLayout {
 private final DialogMessage message;
 private final int lineHeight;
 private final int nameHeight;
 private final int rowHeight;
 String timeText;
 String nameText;
 String[] bodyLines;
 int contentTop;
 int textCenterY;
 final int baselineY;
 final int nameY;
 final int iconAreaWidth;
 final int iconCenterX;
 final int iconY;
 final int iconX;
 int timeX;
 private final int iconWidth;
 private final int minIconWidth;
 private final int minLineHeight;
 
 DialogMessageLayout(ContactChatScreen dv, DialogMessage m) {
  // onResize assigns height, replacing the 1 given here.
  super(-100, 1);
  message = m;
  lineHeight = ContactChatScreen.getTextFont().font.getHeight();
  nameHeight = ContactChatScreen.getNameFont().font.getHeight();
  NativeImage kindIcon = StatusIcons.getKindIcon((byte)4);
  iconWidth = kindIcon.getWidth();
  minIconWidth = 16;
  minLineHeight = 16;
  // The header row is as tall as the tallest of icon 4, the name font and the time font.
  rowHeight = Math.max(StatusIcons.getKindIcon((byte)4).getHeight(), Math.max(ContactChatScreen.getNameFont().font.getHeight(), ContactChatScreen.getTimeFont().font.getHeight()));
  iconX = 4;
  iconCenterX = iconX + iconWidth / 2;
  // The icon and the name are each centred vertically in the header row, below a 4-pixel top
  // margin. For example, a 20-pixel row and a 16-pixel icon give iconY = 4 + 2 = 6.
  iconY = 4 + (rowHeight - kindIcon.getHeight()) / 2;
  nameY = 4 + (rowHeight - nameHeight) / 2;
  baselineY = nameY + ContactChatScreen.getNameFont().font.getBaselinePosition();
  contentTop = 4 + rowHeight + 2;
  // The icon column reserves at least 16 pixels plus 4 pixels on each side, so a 10-pixel icon
  // still yields 24.
  iconAreaWidth = 4 + Math.max(iconWidth, minIconWidth) + 4;
 }
 
 public final void onResize(int width) {
  // The body gets the width left after the icon column and a 4-pixel right margin; width 240 with
  // a 24-pixel column gives 212.
  int contentWidth = width - iconAreaWidth - 4;
  timeText = StringPair.timeAgo(message.time);
  // The time is right-aligned 4 pixels from the edge, and the name is then truncated to fit
  // between the icon column and 4 pixels before the time.
  timeX = width - 4 - ContactChatScreen.getTimeFont().stringWidth(timeText);
  nameText = TextUtils.truncate(message.getSenderName(), timeX - 4 - iconAreaWidth, ContactChatScreen.getNameFont(), true);
  bodyLines = TextUtils.wrapText(message.text, ContactChatScreen.getTextFont(), contentWidth, 2);
  int l = bodyLines.length * lineHeight;
  // The body height is raised to at least 16, so a single 12-pixel line still gives 16.
  if (l < minLineHeight) {
   l = minLineHeight;
  }
  textCenterY = 4 + rowHeight + 2 + l / 2;
  // Total height is a 4-pixel top margin, the header row, a 2-pixel gap, the body and a 5-pixel
  // bottom margin; a 20-pixel row with a 24-pixel body gives 55.
  height = 4 + rowHeight + 2 + l + 5;
 }
}
