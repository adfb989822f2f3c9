package unnamed;

/**
 * Registers the GroupsController for the failures of queued requests (event 7, code 0), so a
 * group message that could not be sent is reported.
 */
public final class GroupsWatcher {
	public GroupsWatcher(GroupsController controller) {
		App.getInstance().getConnection().registerWithFlag(controller, 7, 0);
	}
}
