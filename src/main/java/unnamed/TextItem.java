package unnamed;

/**
 * Text row laid out by a WrappedTextRow, with separate colours for the focused and normal states.
 */
public class TextItem extends Component
{
  protected String text = "";
  public boolean centered;
  public boolean bordered;
  public boolean underlined;
  protected boolean selectable;
  protected TextMeasurer font;
  private boolean drawBackground = true;

  public int focusColor;

  protected int normalBackground;
  public int focusBackground;

  protected int textColor;
  protected int focusTextColor;
  public int disabledColor;

  protected boolean highlighted = true;

  int paddingLeft;
  int paddingRight;

  boolean fixedWidth;
  boolean leftAligned;

  public TextItem(String paramString)
  {
    this(paramString, (byte)0);
  }

  /**
   * Default form: selectable, font 42, and both layout arguments zero, so fixed width and left
   * aligned.
   */
  private TextItem(String paramString, byte paramByte) {
    resetStyle();
    this.selectable = true;
    // Null becomes empty so width measuring never sees null.
    this.text = (paramString == null ? "" : paramString);
    this.font = App.getInstance().getStyles().getFontById(42);
    this.leftAligned = true;
    this.fixedWidth = true;
    setPosition(new WrappedTextRow(this, 0, 0));
  }

  public TextItem(String paramString, int paramInt)
  {
    this(paramString, paramInt, 0, true);
  }

  public TextItem(String paramString, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    this(paramString, paramInt1, paramInt2, 42, paramBoolean);
  }

  public TextItem(String paramString, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    resetStyle();
    this.text = (paramString == null ? "" : paramString);
    this.selectable = paramBoolean;
    this.font = App.getInstance().getStyles().getFontById(paramInt3);
    this.fixedWidth = false;
    // A zero first layout argument means fixed width and a zero second one means left alignment;
    // both also go to WrappedTextRow unchanged.
    if (paramInt1 == 0) this.fixedWidth = true;
    this.leftAligned = false;
    if (paramInt2 == 0) this.leftAligned = true;
    setPosition(new WrappedTextRow(this, paramInt1, paramInt2));
  }

  /**
   * Padding is always 4px. The layout is reloaded so the wrapped lines account for it.
   */
  public final void setLeftPadding()
  {
    this.paddingLeft = 4;
    refreshItem();
  }

  public final void setRightPadding() {
    this.paddingRight = 4;
    refreshItem();
  }

  public final void setText(String paramString) {
    this.text = paramString;
    refreshItem();
  }

  public final void setFont(int paramInt) {
    this.font = App.getInstance().getStyles().getFontById(paramInt);
    refreshItem();
  }

  private void resetStyle() {
    // Normal and focus backgrounds start with the same colour.
    this.normalBackground = (this.focusBackground = this.resources.getIntById(53));
    this.textColor = this.resources.getIntById(50);
    this.focusTextColor = this.resources.getIntById(47);
    this.focusColor = this.resources.getIntById(80);
    this.disabledColor = this.resources.getIntById(49);
  }

  public final void clearHighlight() {
    this.highlighted = false;
  }

  protected void paintBackground(GraphicsContext paramGraphics2, int paramInt1, int paramInt2) {
    paramGraphics2.fillRect(0, 0, paramInt1, paramInt2);
  }

  public final String getText() {
    return this.text;
  }

  public void handleCommand(int paramInt1, int paramInt2, Object paramObject)
  {
    switch (paramInt1)
    {
    // Codes 1 and 2 send event 5 with argument 1 and 0. Other group-4 codes go to the superclass,
    // while other groups never do.
    case 4:
      switch (paramInt2)
      {
      case 1:
        Component.sendEventWithArg(5, 1, null, 10);
        return;
      case 2:
        Component.sendEventWithArg(5, 0, null, 10);
        return;
      default:
        super.handleCommand(4, paramInt2, paramObject);
        return;
      }
    default:
      // commands of other groups are ignored
      break;
    }
  }

  public final void setBackground(int paramInt) {
    this.normalBackground = paramInt;
  }

  public final void setFocusTextColor(int paramInt) {
    this.focusTextColor = paramInt;
  }

  public final void setTextColor(int paramInt) {
    this.textColor = paramInt;
  }

  public final int getContentWidth() {
    int j;
    if ((getPosition() instanceof WrappedTextRow)) {
      WrappedTextRow localWrappedTextRow = (WrappedTextRow)getPosition();
      // Uses the width of the first wrapped line only, plus padding; at least one line must exist.
      int i = this.font.stringWidth(localWrappedTextRow.lines[0]);
      j = i + this.paddingLeft + this.paddingRight;
    } else {
      j = this.font.stringWidth(this.text);
    }
    return j;
  }

  public final void paint(GraphicsContext paramGraphics2, int paramInt1, int paramInt2) {
    if (this.drawBackground) {
      // A focused row is filled with focusTextColor; focusBackground only colours the side
      // borders.
      if (this.repaintRequested)
        paramGraphics2.setColor(this.focusTextColor);
      else {
        paramGraphics2.setColor(this.normalBackground);
      }
      paintBackground(paramGraphics2, paramInt1, paramInt2);
    }
    if (this.bordered) {
      paramGraphics2.setColor(this.focusBackground);
      paramGraphics2.drawLine(0, 0, 0, paramInt2 - 1);
      paramGraphics2.drawLine(paramInt1 - 1, 0, paramInt1 - 1, paramInt2 - 1);
    }
    if (this.repaintRequested)
      paramGraphics2.setColor(this.focusColor);
    else {
      paramGraphics2.setColor(this.highlighted ? this.textColor : this.disabledColor);
    }
    paramGraphics2.setFont(this.font);
    Object localObject = getPosition();
    if ((localObject instanceof WrappedTextRow)) {
      String[] arrayOfString = ((WrappedTextRow)localObject).lines;
      if (arrayOfString != null) {
        int i = 0;
        for (int j = 0; j < arrayOfString.length; j++) {
          int k = this.paddingLeft;
          // Centring ignores the left padding: a 60px line in a 100px row starts at 20.
          if (this.centered) k = (paramInt1 - this.font.stringWidth(arrayOfString[j])) / 2;
          // A single line is drawn with drawLabel over the full height. Several lines are stacked
          // by row height, each underlined at its own baseline across the full width.
          if (arrayOfString.length == 1) {
            paramGraphics2.drawLabel(arrayOfString[j], k, paramInt2, this.underlined);
          } else {
            paramGraphics2.drawString(arrayOfString[j], k, i, 0);
            if (this.underlined) {
              int m = this.font.font.getBaselinePosition() + i;
              paramGraphics2.drawLine(0, m, paramInt1, m);
            }
          }
          i += ((WrappedTextRow)getPosition()).getRowHeight();
        }
      }
    } else {
      // Without a WrappedTextRow the text starts at a fixed x of 10 unless centred.
      int i = 10;
      if (this.centered) {
        i = (paramInt1 - this.font.stringWidth(this.text)) / 2;
      }
      paramGraphics2.drawLabel(this.text, i, paramInt2, this.underlined);
    }
  }

  private void refreshItem() {
    // Other position types keep their previous layout after a text or font change.
    Object localObject = getPosition();
    if ((localObject instanceof WrappedTextRow))
      ((WrappedTextRow)localObject).reload();
  }
}
