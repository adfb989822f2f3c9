package unnamed;

/**
 * The river tab that is shown: 0 "updates" lists every event, 1 "messages" the chat and group
 * lines (types 1 and 2), 2 "news" the feed entries (type 32); no event is a video (tab 3).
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
		case 2:
			return 32;
		default:
			return 0;
		}
	}
}
