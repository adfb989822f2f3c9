package unnamed;

public abstract class MobileNumberForm extends BaseScreen {

	protected int fieldWidth;
	protected int fieldX;
	protected int fieldY;
	protected int backgroundColor;

	public MobileNumberForm(String header, String text) {
		super(header, text);
	}

	/**
	 * The field values are read before the subclass hooks run, so buildFields and buildCommands
	 * can use them. This method is final so that order cannot change.
	 */
	public final void onLoad() {
		this.addHeader(true);

		this.fieldX = Resources.getColor(48);
		this.backgroundColor = 0xFF0000CC;
		this.fieldY = Resources.getColor(52);
		this.fieldWidth = Resources.getColor(53);
		this.buildFields();
		this.buildCommands();
		this.setVisible(true);
	}

	protected abstract void buildFields();

	protected abstract void buildCommands();

	protected final Component createMobileNumberField() {
		TextItem field = new TextItem("Mobile Number", -90);
		field.getPosition().marginRight = -5;
		field.getPosition().paddingRight = 10;
		field.setBackground(this.fieldWidth);
		field.setTextColor(this.fieldX);
		return field;
	}
}
