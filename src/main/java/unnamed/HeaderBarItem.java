/*
 * A header bar that draws a truncated title on a filled background, with an optional new-message
 * indicator, a spinner frame chosen by the upload controller's state, and an optional bottom
 * divider. It subscribes to connection event 24. Subcode 0 sets the static newMessage flag, which
 * the paint of every header bar reads, and may also vibrate the device.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderBarItem extends Component {
 private final int leftPadding;
 private final int rightPadding;
 public String title;
 private boolean showDivider;
 private final int backgroundColor;
 private final int foregroundColor;
 private final TextMeasurer font;
 private ResourceProvider settings;
 public static boolean newMessage;
 
 public HeaderBarItem(String _title, boolean _showDivider) {
  title = _title;
  showDivider = _showDivider;
  settings = App.getInstance().getStyles();
  rightPadding = settings.getInt(0, 18);
  leftPadding = settings.getInt(0, 19);
  font = App.getInstance().getStyles().getFontById(27);
  NativeImage spinner = settings.getImageById(34);
  // The height is one pixel above and one below the value maxItemHeight gives for the font and the
  // spinner image.
  int height = 1 + maxItemHeight(font, new NativeImage[] {spinner}) + 1;
  setPosition(new SizedLayout(-100, height));
  foregroundColor = settings.getIntById(48);
  backgroundColor = settings.getIntById(53);
  // This registration routes handleCommand calls with code 24 to this item.
  App.getInstance().getConnection().register(this, 24);
 }
 
 public final void paint(GraphicsContext g, int w, int h) {
  g.setColor(backgroundColor);
  g.fillRect(0, 0, w, h);
  g.setFont(font);
  g.setColor(foregroundColor);
  NativeImage spinner = settings.getImageById(34);
  NativeImage indicator = settings.getImageById(36);
  // the spinner image is a strip of seven frames
  int frameWidth = 0;
  if (spinner != null) {
   // For example, a 112-pixel strip gives 16-pixel frames.
   frameWidth = spinner.getWidth() / 7;
  }
  int textWidth;
  if (!newMessage) {
   // The title gets what remains after padding, a 4-pixel gap, one spinner frame and, when
   // newMessage is set, the indicator.
   textWidth = w - (frameWidth + leftPadding + 4 + rightPadding);
  }
  else {
   // Example: w 240, frame 16, both paddings 4 and indicator 10 leaves 240 - 38 = 202 pixels for
   // the title.
   textWidth = w - (frameWidth + leftPadding + 4 + indicator.getWidth() + rightPadding);
  }
  // Centres the title vertically: (h - font height) / 2.
  int y = (h - font.font.getHeight()) / 2;
  g.drawString(TextUtils.truncate(title, textWidth, font, true), leftPadding, y, 0);
  if (newMessage) {
   // The indicator is right-anchored just left of the spinner frame and its 4-pixel gap, and
   // centred vertically.
   g.drawImage(indicator, w - frameWidth - 4 - rightPadding, h / 2, Graphics.VCENTER | Graphics.RIGHT);
  }
  if (spinner != null) {
   // The source x is state * frameWidth, so state 2 with 16-pixel frames starts at x=32; the frame
   // stays inside the strip only while state is 0..6.
   g.drawRegion(spinner, App.getInstance().getUploadController().getState() * frameWidth, frameWidth, spinner.getHeight(), w - rightPadding, h / 2, Graphics.VCENTER | Graphics.RIGHT);
  }
  if (showDivider) {
   g.setColor(settings.getIntById(85));
   g.drawLine(0, h - 1, w - 1, h - 1);
  }
 }
 
 public final void handleCommand(int code, int command, Object args) {
  switch (code) {
   case 24: {
    switch (command) {
     case 0: {
      // The flag is static, so every header bar shows the indicator, and it is set before the
      // vibration checks.
      HeaderBarItem.newMessage = true;
      if (!GadgetManager.isEnabled()) break;
      long now = System.currentTimeMillis();
      // Vibrates at most once per 30000 ms: skip if the last recorded input is more recent,
      // otherwise vibrate and record now.
      if (now - GadgetManager.getLastInputTime() <= 30000L) break;
      App.getInstance().getPlatform().vibrate();
      GadgetManager.setLastInputTime(now);
      break;
     }
    }
    break;
   }
  }
 }
}
