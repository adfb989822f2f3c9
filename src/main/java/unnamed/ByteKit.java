package unnamed;

/**
 * Writes the stored data held in memory to the device's record stores.
 */
public final class ByteKit
{
	private ByteKit()
	{
	}

	public static void flush()
	{
		App.getInstance().getDialogs().onHide();
	}
}
