/*
 * Lays out a bar of three children in order: a caption, a text input and a status text, sharing
 * one background colour and font 30. The bar's height comes from the taller of the caption and the
 * padded input. Key commands are passed to the input only.
 */
package unnamed;

/**
 * Bar with a caption, an input field and an optional status text.
 */
public final class Label extends SelectableContainer
{
	private final boolean showStatus;
	private TextItem statusText;
	public final TextInputComponent input;
	private final boolean statusEnabled;
	private final TextItem caption;
	
	public Label(String nameLabel)
	{
		this(nameLabel, true, false);
	}
	
	/**
	 * showStatus puts the native editor in the input without a cursor and lets hasFocusedChild defer
	 * to the container. statusEnabled is what allows setStatus.
	 */
	public Label(String nameLabel, boolean showStatus, boolean statusEnabled)
	{
		super((byte) 0);
		this.showStatus = showStatus;
		this.statusEnabled = statusEnabled;
		caption = new TextItem(nameLabel, 0, -100, false);
		caption.setFont(30);
		caption.getPosition().paddingLeft = 4;
		caption.setBackground(Resources.getColor(47));
		caption.setTextColor(Resources.getColor(51));
		addChild(caption);
		input = new TextInputComponent(false, false, -100);
		input.useNativeEditor = showStatus;
		input.showCursor = !showStatus;
		input.measurer = App.getInstance().getStyles().getFontById(30);
		if (input.editable)
		{
			// Editable inputs get a fixed height of ascent plus twice the descent plus four
			// pixels, keeping their width; with ascent 10 and descent 3 that is 10 + 6 + 4 = 20.
			int height = TextMetrics.getAscent(input.measurer) + (TextMetrics.getDescent(input.measurer) << 1) + 2 + 2;
			int width = input.getPosition().width;
			input.setPosition(new SizedLayout(width, height));
		}
		input.getPosition().marginTop = 4;
		input.getPosition().marginRight = -50;
		input.getPosition().marginBottom = -50;
		addChild(input);
		statusText = new TextItem("", 0, -100, false);
		statusText.setFont(30);
		statusText.getPosition().paddingLeft = 4;
		statusText.getPosition().marginTop = 4;
		statusText.setBackground(Resources.getColor(47));
		statusText.setTextColor(Resources.getColor(51));
		addChild(statusText);
		// The input's preferred height gets the same four pixels added, so a 20-pixel input beside
		// an 18-pixel caption makes the bar 24 pixels tall.
		int cellHeightVisible = Math.max(caption.getPosition().getPreferredHeight(0), input.getPosition().getPreferredHeight(0) + 2 + 2);
		setPosition(new SizedLayout(-100, cellHeightVisible));
		setVisible(true);
	}
	
	public final void paint(GraphicsContext g, int width, int height)
	{
		g.setColor(Resources.getColor(47));
		g.fillRect(0, 0, width, height);
		super.paint(g, width, height);
	}
	
	public final void handleCommand(int commandType, int commandId, Object data)
	{
		switch (commandType)
		{
			case 4:
			// Only command type 4 is handled, and it goes to the input alone; other types are
			// dropped and never reach the container.
			input.handleCommand(4, commandId, data);
			break;
		}
	}
	
	public final void setStatus(String statusString)
	{
		if (!statusEnabled)
            throw new IllegalStateException("ActionBarComponent: tried to set status string when status string not enabled");
        statusText.setText(statusString);
	}
	
	public final void clearFocus()
	{
		input.focusable = false;
	}
	
	public final boolean hasFocusedChild()
	{
		if (showStatus)return super.hasFocusedChild();
        return false;
	}
}
