/*
 * A checkbox with a wrapped text label. paint draws a 12-pixel box, crossed when checked, and then
 * the label lines that its CheckBoxLayout computed. Dialog commands under code 4 either toggle the
 * state or send an event, then dismiss the dialog.
 */
package unnamed;

public final class CheckBoxItem extends Component {
 String text;
 public boolean checked;
 TextMeasurer labelFont;
 public int color;
 
 public CheckBoxItem(String text, boolean checked) {
  this.text = text;
  this.checked = checked;
  labelFont = App.getInstance().getStyles().getFontById(42);
  setVisible(true);
  setPosition(new CheckBoxLayout(this));
 }
 
 public final void paint(GraphicsContext g, int w, int h) {
  // The background fill in style colour 52 is drawn only while a repaint is requested; the border
  // and label are drawn every time.
  if (repaintRequested) {
   g.setColor(resources.getIntById(52));
   g.fillRect(0, 1, 12, 12);
  }
  g.setColor(0);
  g.drawRect(0, 1, 12, 12);
  if (checked) {
   // Two diagonals form an X, from (0,1) to (12,13) and from (0,13) to (12,1).
   g.drawLine(0, 1, 12, 12+1);
   g.drawLine(0, 12+1, 12, 1);
  }
  g.setColor(color);
  g.setFont(labelFont);
  String[] lines = ((CheckBoxLayout)getPosition()).lines;
  // Lines start at y=1 beside the box at x=20, each one a font height lower; with a 12-pixel font,
  // three lines sit at y 1, 13 and 25.
  int y      = 1;
  for (int idx = 0; idx < lines.length; idx++) {
   g.drawString(lines[idx], 20, y, 0);
   y += labelFont.font.getHeight();
  }
 }
 
 public final void toggle() {
  checked = !checked;
 }
 public final boolean hasFocusedChild() {
  return true;
 }
 public final void handleCommand(int code, int command, Object args) {
  switch (code) {
   case 4: {
    switch (command) {
     case 1: {
      sendEventWithArg(5, 1, null, 10);
      break;
     }
     case 2: {
      sendEventWithArg(5, 0, null, 10);
      break;
     }
     case 5: {
      toggle();
      break;
     }
    }
    // Every code-4 command, recognised or not, dismisses the dialog.
    UiEvents.dismissDialog();
    break;
   }
  }
 }
}
