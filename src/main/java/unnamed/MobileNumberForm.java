/*
 * Base for mobile-number screens. onLoad adds the header, loads the theme colours, and then runs
 * the subclass hooks buildFields and buildCommands before showing the screen, so the colour fields
 * are ready while the subclasses build their components.
 */
package unnamed;

public abstract class MobileNumberForm extends BaseScreen {

	protected int textBackground;
	protected int textColor;
	protected int focusBackground;
	protected int backgroundColor;

	public MobileNumberForm(String header, String text) {
		super(header, text);
	}

	public final void onLoad() {
		this.addHeader(true);

		this.textColor = Resources.getColor(48);
		// Unlike the other three colours, this one is a fixed value and not a resource colour.
		this.backgroundColor = 0xFF0000CC;
		this.focusBackground = Resources.getColor(52);
		this.textBackground = Resources.getColor(53);
		this.buildFields();
		this.buildCommands();
		this.setVisible(true);
	}

	protected abstract void buildFields();

	protected abstract void buildCommands();

	/**
	 * Reads textBackground and textColor, so it must be called after onLoad has set them.
	 */
	protected final Component createMobileNumberLabel() {
		TextItem label = new TextItem("Mobile Number", -90);
		label.getPosition().marginRight = -5;
		label.getPosition().paddingRight = 10;
		label.setBackground(this.textBackground);
		label.setTextColor(this.textColor);
		return label;
	}
}
