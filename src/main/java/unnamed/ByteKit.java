package unnamed;

/**
 * Imports the device's phone book: the contacts the PhoneBookReader service reads go to the contact book,
 * which sends them to the server.
 */
public final class ByteKit
{
	private ByteKit()
	{
	}

	public static void flush()
	{
		App app = App.getInstance();
		try
		{
			app.getNotifier().addContacts(((PhoneBookReader) app.getPlatform().getService(PhoneBookReader.class)).readContacts());
		}
		catch (PimException e)
		{
			UiEvents.showText("Phone contacts could not be read");
		}
	}
}
