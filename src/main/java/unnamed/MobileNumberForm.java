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
		this.addTextItem(true);

		this.fieldX = ActionHandler2.getColor(48);
		this.backgroundColor = 0xFF0000CC;
		this.fieldY = ActionHandler2.getColor(52);
		this.fieldWidth = ActionHandler2.getColor(53);
		this.buildFields();
		this.buildCommands();
		this.setVisible(true);
	}

	protected abstract void buildFields();

	protected abstract void buildCommands();

	protected final Item createMobileNumberField() {
		SelectableItem field = new SelectableItem("Mobile Number", -90);
		field.getPosition().marginRight = -5;
		field.getPosition().paddingRight = 10;
		field.setBackground(this.fieldWidth);
		field.setTextColor(this.fieldX);
		return field;
	}
}
