package unnamed;

import com.valrivel.client.framework.model.chat.DialogMessage;

final class DialogMessageLayout extends ItemLayout {
 private final DialogMessage message;
 private final int lineHeight;
 private final int nameHeight;
 private final int rowHeight;
 String timeText;
 String bodyText;
 String[] bodyLines;
 int contentTop;
 int textCenterY;
 final int baselineY;
 final int nameY;
 final int iconAreaWidth;
 final int iconCenterX;
 final int iconY;
 final int paddingLeft2;
 int timeX;
 private final int iconWidth;
 private final int minIconWidth;
 private final int minLineHeight;
 
 DialogMessageLayout(ContactChatScreen dv, DialogMessage m) {
  super(-100, 1);
  message = m;
  lineHeight = ContactChatScreen.getListFont().font.getHeight();
  nameHeight = ContactChatScreen.getBodyFont().font.getHeight();
  NativeImage ae = StatusIcons.getKindIcon((byte)4);
  iconWidth = ae.getWidth();
  minIconWidth = 16;
  minLineHeight = 16;
  // The header row is as tall as the tallest of icon 4, the body font and the title font.
  rowHeight = Math.max(StatusIcons.getKindIcon((byte)4).getHeight(), Math.max(ContactChatScreen.getBodyFont().font.getHeight(), ContactChatScreen.getTitleFont().font.getHeight()));
  paddingLeft2 = 4;
  iconCenterX = paddingLeft2 + iconWidth / 2;
  iconY = 4 + (rowHeight - ae.getHeight()) / 2;
  nameY = 4 + (rowHeight - nameHeight) / 2;
  baselineY = nameY + ContactChatScreen.getBodyFont().font.getBaselinePosition();
  // Content starts below 4 pixels of top padding, the header row and a 2-pixel gap.
  contentTop = 4 + rowHeight + 2;
  iconAreaWidth = 4 + Math.max(iconWidth, minIconWidth) + 4;
 }
 
 public final void onResize(int width) {
  int contentWidth = width - iconAreaWidth - 4;
  timeText = StringPair.timeAgo(message.time);
  timeX = width - 4 - ContactChatScreen.getTitleFont().stringWidth(timeText);
  // The sender name is cut to fit between the icon area and the time text, leaving 4 pixels.
  bodyText = TextUtils.truncate(message.getSenderName(), timeX - 4 - iconAreaWidth, ContactChatScreen.getBodyFont(), true);
  bodyLines = TextUtils.wrapText(message.text, ContactChatScreen.getListFont(), contentWidth, 2);
  int l = bodyLines.length * lineHeight;
  // The body block is never shorter than 16 pixels. For example, two 12-pixel lines give 24, so
  // height is 4 + rowHeight + 2 + 24 + 5.
  if (l < minLineHeight) {
   l = minLineHeight;
  }
  textCenterY = 4 + rowHeight + 2 + l / 2;
  height = 4 + rowHeight + 2 + l + 5;
 }
}
