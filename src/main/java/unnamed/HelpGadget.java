package unnamed;

import com.valrivel.client.framework.gadget.GadgetDescriptor;

import java.util.Vector;

/**
 * Help gadget: shows a help screen built from the titles
 * and texts of the gadget descriptors.
 */
public class HelpGadget extends ChatHandler {
	/**
	 * Cache to store the question and answers
	 */
	private CacheStore store;
	/**
	 * Descriptor of the other gadgets
	 */
	private GadgetDescriptor[] descriptors;
	/**
	 * Indicates the order in which gadgets will
	 * be shown in the help text.
	 */
	private String[] gadgetNames = {
			"FriendsAndServices",
			"InvitingFriends",
			"MainGadget",
			"GroupsGadget",
			"PhotoGadget",
			"RiverGadget",
			"WallModule",
			"UpdateStatus",
			"UpdateAvailability",
			"GiftGadget",
			"VideoModule",
			"AccessingPhoneData",
	};

	/**
	 * Default constructor, keeps the application's store
	 * in which the question/answer pairs are cached.
	 */
	public HelpGadget()		{
		this.store = App.getInstance().getCacheStore();
	}

	/**
	 * Gadget title
	 */
	public final String getTitle()	{
		return "help";
	}

	/**
	 * Cancel function, does the same as accept
	 */
	protected final void onCancel()
	{
		this.onAccept();
	}

	/**
	 * Accept function, drops the "help" partition from memory.
	 */
	protected final void onAccept() {
		App.getInstance().getCacheStore().removePartition("help", true, false );
	}
	/**
	 * Refresh function, drops the "help" partition from the store.
	 */
	protected final void onRefresh()
	{
		// Drops it from the store instead of from memory, unlike onAccept, onCancel and onClose.
		App.getInstance().getCacheStore().removePartition("help", false, true );
	}	

	/**
	 * This is different than do cancel, though it drops the help partition the same way
	 */
	public final void onClose()
	{
		App.getInstance().getCacheStore().removePartition("help", true, false);
	}

	/**
	 * Stores the help title and the title/text pairs
	 * of the known gadgets.
	 */
	public final void refreshAll()		{
		super.refreshAll();
		String title = "Mingle Help";
		
		// The title and the help text share the "help" entry, which handleArgs reads back.
		this.store.store("help", "title", title, false);
		Vector helpText = new Vector();
		GadgetDescriptor gd;
		String question;
		String answer;
		// Follows gadgetNames so the help text keeps that order. Names with no descriptor, or with
		// a missing title or description, are skipped.
		for (int i = 0; i < gadgetNames.length; ++i)		{
			gd = this.findProvider(this.gadgetNames[i]);
			if (gd != null) {
				question = gd.title;
				answer = gd.description;
				if (question != null && answer != null)				{
					// The Vector alternates title and description: entry 2n is a question and
					// entry 2n + 1 is its answer.
					helpText.addElement(question);
					helpText.addElement(answer);
				}
			}
		}
		this.store.store("help", "helptext", helpText, false);
	}

	/**
	 * Builds the help screen from the stored
	 * title and question/answers
	 * @param args unused
	 */
	public final void handleArgs(Object[] args) {
		// Reads back what refreshAll stored under "help".
		String title = (String)this.store.load("help", "title", false);
		Vector helpText =  (Vector) this.store.load("help", "helptext", false);
		this.screen = new HelpScreen(title, helpText);
	}
	/**
	 * Find a provider descriptor with
	 * the given name, to get the question
	 * and answers
	 * @param name name of the provider
	 * @return descriptor
	 */
	private GadgetDescriptor findProvider(String name)
	{
		// Descriptors are fetched once and cached for later lookups.
		if (this.descriptors == null)		{
			this.descriptors = (GadgetDescriptor[]) App.getInstance().getStyles().getGadgetDescriptors();
		}

		for (int i = 0; i < this.descriptors.length; ++i)		{
			// Exact, case-sensitive match on the descriptor name. A descriptor from the styles
			// wins over the local text below.
			if (name.equals(this.descriptors[i].name))			{
				return this.descriptors[i];
			}
		}

		//gadget not found, use local descriptions
		if (name.equals("FriendsAndServices"))		{
			return new GadgetDescriptor("FriendsAndServices", false, false, null, 0, "Adding friends & services", "Mingle is a great way to have all your friends in the one place to chat and share stuff with.\n\nTo add friends from your different social network and IM services press \"Options\" on home screen > select \"Me\" > click on a service in section titled \"Add friends from\" > enter login details for that service > press \"Done\". Your friends from those services will then automatically be added to your Mingle friend list.\n\nTo add friends from your phone's address book press \"Options\" on Friend Chat screen > select \"Import from phone\". Repeat this step periodically to import new phone contacts added over time.\n\nTo see your Mingle friend list press \"Options\" > select \"GoTo\" > click \"Friend Chat\".\n\nTip: \"Options\" > \"GoTo\" always takes you back to the home screen");
		}
		else if (name.equals("InvitingFriends"))
		{
			return new GadgetDescriptor("InvitingFriends", false, false, null, 0, "Inviting friends to Mingle", "Mingle is more fun with friends! Inviting a friend to join Mingle is easy. Just click \"Friend Chat\" on home screen > press \"Options\" > select \"Invite friend\" > enter your friend's name and mobile number > press \"Apply\". You can also go to www.mingle.example and invite friends using your PC.\n\nNote: Mingle friends appear in your Mingle friend list with a small Mingle icon to the right of their name.");
		}
		else if (name.equals("UpdateStatus")) {
			return new GadgetDescriptor("UpdateStatus", false, false, null, 0, "Updating your status message", "Mingle allows you to update your status message on Mingle and your favourite social networks when you're on the move.\n\nTo update your status message on all your social networks at once press \"Options\" on home screen > select \"Set my Status\" > type your status message > press \"Apply\".\n\nTo update your status message on only one particular social network at a time press \"Options\" on home screen > select \"Me\" > select a social network from your list of existing services > select \"set status\" > type your status message > press \"Apply\".");
		}
		else if (name.equals("UpdateAvailability"))
		{
			return new GadgetDescriptor("UpdateAvailability", false, false, null, 0, "Updating your availability", "To change your availability on Mingle and all your IM services at once press \"Options\" on home screen > select \"Me\" > select \"Options\" on my services screen > select \"Set Unavailable\" or \"Set Available\" (as appropriate).");
		}
		else if (name.equals("AccessingPhoneData")) {
			return new GadgetDescriptor("AccessingPhoneData", false, false, null, 0, "Accessing phone data", 
					"On your phone you may see prompts to allow access to features such as viewing your photos or loading phone friends. It is often" +
					" possible to switch off these prompts in your phone settings. On your phone settings, navigate to the area for application settings" +
					" and select the setting to permit Mingle to access phone data. Please consult your phone's user manual to learn how to adjust these" +
					" security settings accordingly.");
		}
		return null;
	}
}
