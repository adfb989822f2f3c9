package unnamed;

/**
 * Imports the device's phone book: the contacts the PhoneBookReader service reads go to the contact book,
 * which sends them to the server.
 */
public final class PhoneBookImport
{
	private PhoneBookImport()
	{
	}

	public static void importContacts()
	{
		App app = App.getInstance();
		try
		{
			app.getContactBook().addContacts(((PhoneBookReader) app.getPlatform().getService(PhoneBookReader.class)).readContacts());
		}
		catch (PimException e)
		{
			UiEvents.showText("Phone contacts could not be read");
		}
	}
}
