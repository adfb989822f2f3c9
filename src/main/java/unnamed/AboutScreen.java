/*
 * Builds a static about page. The constructor assembles one block of text from resource strings
 * and application properties. onLoad lays it out as a header, a one-pixel coloured rule and a
 * single-entry text list with an Ok menu.
 */
package unnamed;

/**
 * About screen
 */
public final class AboutScreen extends BaseScreen
{
	private final String copyright;
	private String text;
	private final String version;
	private final String buildInfo;
	private final String website;
	private final String license;
	private final String buildLabel;
	private final String versionLabel;
	
	public AboutScreen()
	{
		super("AboutScreen", "");
		setHeaderTitle(Resources.getProperty("MIDlet-Name"));
		versionLabel = Resources.getString(2, 94);
		version = TextUtils.format(new Object[] {versionLabel, Resources.getProperty("MIDlet-Version")});
		buildLabel = Resources.getString(2, 95);
		buildInfo = TextUtils.format(new Object[] {buildLabel, Resources.getProperty("Build-Timestamp")});
		copyright = "\u00a9 " + Resources.getString(2, 96);
		website = Resources.getString(2, 97);
		license = Resources.getString(2, 98);
		text = TextUtils.format(new Object[] {"%0\n%1\n\n%2\n\n%3\n\n%4", version, buildInfo, copyright, website, license});
	} 
	public final void onLoad()
	{
		addHeader(true);
		addChild(new Spacer(Resources.getColor(49), 1, false));
		TextMeasurer font = App.getInstance().getStyles().getFontById(54);
        ListView textField = new ListView(new String[]{ text }, new TextMeasurer[]{ font });
        addChild(textField);
        MenuHelper.getInstance();
        setMenu(null, MenuHelper.createMenu("Ok"));
        selectNextFocusable();
        selectChild( textField );
        setVisible( true );
	}	
	
	public final void handleCommand(int commandType, int commandId, Object data)
	{
		switch (commandType)
		{
			case 4 :
			switch (commandId)
			{
				case 5 :
				case 18 :
					// Commands 5 and 18 go to the menu bar instead of the base screen, so the menu
					// set in onLoad handles them.
					menuBar.handleCommand(commandType, commandId, data);
					return;
			}
			break;
		}
		super.handleCommand(commandType, commandId, data);
	}	
}
