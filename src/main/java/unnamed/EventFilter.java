package unnamed;

/**
 * The river tab that is shown. Tab 0 lists every event, tab 1 the chat and group messages (types
 * 1 and 2), any later tab the other events.
 */
public final class EventFilter {
	private static int current;

	private EventFilter() {
	}

	public static int current() {
		return current;
	}

	public static void select(int tab) {
		current = tab;
	}

	public static int toMask(int tab) {
		switch (tab) {
		case 0:
			return -1;
		case 1:
			return 1 | 2;
		default:
			return ~(1 | 2);
		}
	}
}
