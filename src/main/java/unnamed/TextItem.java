/*
 * Text component that draws either wrapped lines from its WrappedTextRow position or a single
 * label. Colours come from the style resources at construction and can be overridden by setters.
 * Focus, shown by repaintRequested, switches to the focus background and text colour, and
 * clearHighlight switches unfocused text to the disabled colour. Setters that change text, font or
 * padding reload the wrapped row so its lines are recomputed, while colour setters only affect the
 * next paint.
 */
package unnamed;

public class TextItem extends Component
{
  protected String text = "";
  public boolean centered;
  public boolean bordered;
  public boolean underlined;
  protected boolean selectable;
  protected TextMeasurer font;
  private boolean drawBackground = true;

  public int focusTextColor;

  protected int normalBackground;
  public int borderColor;

  protected int textColor;
  protected int focusBackground;
  public int disabledColor;

  protected boolean highlighted = true;

  int paddingLeft;
  int paddingRight;

  boolean fixedWidth;
  boolean leftAligned;

  public TextItem(String text)
  {
    this(text, (byte)0);
  }

  /**
   * Sets the same state as the five-argument constructor with width 0, height 0, font 42 and
   * selectable true.
   */
  private TextItem(String text, byte defaults) {
    resetStyle();
    this.selectable = true;
    this.text = (text == null ? "" : text);
    this.font = App.getInstance().getStyles().getFontById(42);
    this.leftAligned = true;
    this.fixedWidth = true;
    setPosition(new WrappedTextRow(this, 0, 0));
  }

  public TextItem(String text, int width)
  {
    // With height 0, leftAligned is true; fixedWidth is true only when width is 0.
    this(text, width, 0, true);
  }

  public TextItem(String text, int width, int height, boolean selectable)
  {
    this(text, width, height, 42, selectable);
  }

  public TextItem(String text, int width, int height, int fontId, boolean selectable)
  {
    resetStyle();
    this.text = (text == null ? "" : text);
    this.selectable = selectable;
    this.font = App.getInstance().getStyles().getFontById(fontId);
    this.fixedWidth = false;
    if (width == 0) this.fixedWidth = true;
    this.leftAligned = false;
    if (height == 0) this.leftAligned = true;
    setPosition(new WrappedTextRow(this, width, height));
  }

  public final void setLeftPadding()
  {
    this.paddingLeft = 4;
    refreshItem();
  }

  public final void setRightPadding() {
    this.paddingRight = 4;
    refreshItem();
  }

  /**
   * Unlike the constructors, a null text is stored as it is.
   */
  public final void setText(String text) {
    this.text = text;
    refreshItem();
  }

  public final void setFont(int fontId) {
    this.font = App.getInstance().getStyles().getFontById(fontId);
    refreshItem();
  }

  private void resetStyle() {
    // Background and border start with the same colour, resource 53.
    this.normalBackground = (this.borderColor = this.resources.getIntById(53));
    this.textColor = this.resources.getIntById(50);
    this.focusBackground = this.resources.getIntById(47);
    this.focusTextColor = this.resources.getIntById(80);
    this.disabledColor = this.resources.getIntById(49);
  }

  public final void clearHighlight() {
    this.highlighted = false;
  }

  protected void paintBackground(GraphicsContext g, int width, int height) {
    g.fillRect(0, 0, width, height);
  }

  public final String getText() {
    return this.text;
  }

  /**
   * Family 4 codes 1 and 2 send event 5 with codes 1 and 0; any other family 4 code goes to the
   * base class.
   */
  public void handleCommand(int type, int code, Object data)
  {
    switch (type)
    {
    case 4:
      switch (code)
      {
      case 1:
        Component.sendEventWithArg(5, 1, null, 10);
        return;
      case 2:
        Component.sendEventWithArg(5, 0, null, 10);
        return;
      default:
        super.handleCommand(4, code, data);
        return;
      }
    default:
      // commands of other groups are ignored
      break;
    }
  }

  public final void setBackground(int color) {
    this.normalBackground = color;
  }

  public final void setFocusBackground(int color) {
    this.focusBackground = color;
  }

  public final void setTextColor(int color) {
    this.textColor = color;
  }

  /**
   * Only the first wrapped line is measured, plus both paddings: a 60-pixel first line with both
   * paddings set gives 68.
   */
  public final int getContentWidth() {
    int width;
    if ((getPosition() instanceof WrappedTextRow)) {
      WrappedTextRow row = (WrappedTextRow)getPosition();
      int lineWidth = this.font.stringWidth(row.lines[0]);
      width = lineWidth + this.paddingLeft + this.paddingRight;
    } else {
      width = this.font.stringWidth(this.text);
    }
    return width;
  }

  public final void paint(GraphicsContext g, int width, int height) {
    if (this.drawBackground) {
      // A focused row is filled with focusBackground; borderColor only colours the side
      // borders.
      if (this.repaintRequested)
        g.setColor(this.focusBackground);
      else {
        g.setColor(this.normalBackground);
      }
      paintBackground(g, width, height);
    }
    if (this.bordered) {
      g.setColor(this.borderColor);
      g.drawLine(0, 0, 0, height - 1);
      g.drawLine(width - 1, 0, width - 1, height - 1);
    }
    if (this.repaintRequested)
      g.setColor(this.focusTextColor);
    else {
      g.setColor(this.highlighted ? this.textColor : this.disabledColor);
    }
    g.setFont(this.font);
    Object position = getPosition();
    if ((position instanceof WrappedTextRow)) {
      String[] lines = ((WrappedTextRow)position).lines;
      if (lines != null) {
        int y = 0;
        for (int j = 0; j < lines.length; j++) {
          int x = this.paddingLeft;
          // Centring ignores paddingLeft: width 100 and a 60-pixel line give x 20.
          if (this.centered) x = (width - this.font.stringWidth(lines[j])) / 2;
          // A single line is drawn as a label over the full height. Several lines are stacked from
          // the top, one row height apart, and an underline spans the whole width at each line's
          // baseline.
          if (lines.length == 1) {
            g.drawLabel(lines[j], x, height, this.underlined);
          } else {
            g.drawString(lines[j], x, y, 0);
            if (this.underlined) {
              int baseline = this.font.font.getBaselinePosition() + y;
              g.drawLine(0, baseline, width, baseline);
            }
          }
          y += ((WrappedTextRow)getPosition()).getRowHeight();
        }
      }
    } else {
      // Without a wrapped row the text starts at a fixed 10 pixels instead of the padding.
      int x = 10;
      if (this.centered) {
        x = (width - this.font.stringWidth(this.text)) / 2;
      }
      g.drawLabel(this.text, x, height, this.underlined);
    }
  }

  /**
   * Positions other than WrappedTextRow are left unchanged.
   */
  private void refreshItem() {
    Object position = getPosition();
    if ((position instanceof WrappedTextRow))
      ((WrappedTextRow)position).reload();
  }
}
