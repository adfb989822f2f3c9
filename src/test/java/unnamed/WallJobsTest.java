package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** Issue 13: walls, gifts, Check Updates and the map, run as Alice (Bob acts through the stub). */
public class WallJobsTest {
	/** The URLs of the program's platform requests (MicroEmulator logs them). */
	static Vector requests;
	private Harness run;

	@Before
	public void signIn() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		if (requests == null) {
			requests = new Vector();
			Logger.addAppender(new LoggerAppender() {
				public void append(LoggingEvent e) {
					String m = String.valueOf(e.getMessage());
					int at = m.indexOf("the following URL: ");
					if (at >= 0) requests.addElement(m.substring(at + 19));
				}
			});
		}
		requests.removeAllElements();
		Thread.sleep(1500);
	}

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	private void key(int code) throws InterruptedException {
		run.key(code);
		Thread.sleep(300);
	}

	/** Bob posts on a wall (owner:wallId) through the stub. */
	private void bobPosts(String target, String text, String attachment) {
		RapObject d = new RapObject("com.valrivel.shared.DialogItem");
		d.put("k", "xumii");
		d.put("c", target);
		d.put("t", text);
		if (attachment != null) d.put("a", attachment);
		synchronized (run.backend) {
			Harness.call(run.backend, "wallPost", ((Hashtable) Harness.get(run.backend, "accounts")).get("15550000002"), d);
		}
	}

	/** The stub's copy of Alice's wall w1. */
	private Object aliceW1() {
		return ((Vector) ((Hashtable) Harness.get(run.backend, "walls")).get("15550000001")).elementAt(0);
	}

	/** The stub's posts of Alice's wall w1 once they hold (or no longer hold) text: queued requests may go out late. */
	private String storedPosts(String text, boolean present) throws InterruptedException {
		String posts = null;
		for (int i = 0; i < 200 && (posts = String.valueOf(Harness.get(aliceW1(), "posts"))).indexOf(text) >= 0 != present; i++) Thread.sleep(100);
		return posts;
	}

	/** Home's last row "View Wall": the own wall, first wall w1. */
	private Object openWall() throws Exception {
		for (int i = 0; i < 4; i++) key(Harness.DOWN);
		key(Harness.FIRE);
		run.waitFor("WallScreen", 10000);
		return waitShown("Thanks", true);
	}

	/** Waits until the selected wall's posts (the list on screen) hold text, or no longer do. */
	private Object waitShown(String text, boolean present) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Object s = run.screen();
			if (Harness.get(s, "entries") != null && (run.text(Harness.get(Harness.get(s, "postList"), "children")).indexOf(text) >= 0) == present) return s;
			Thread.sleep(100);
		}
		throw new AssertionError((present ? "no " : "still ") + text + " on " + run.describe());
	}

	/** Moves the focus of the menu (Options pop-up or context menu) on screen to label and fires it. */
	private void choose(String label) throws Exception {
		Object menu = run.waitFor(label, 5000);
		for (int i = 0; i < 10; i++) {
			Object content = Harness.get(menu, "content");
			Object sel = Harness.call(content != null ? content : menu, "getDeepSelectedChild");
			if (run.text(sel).startsWith(label)) {
				key(Harness.FIRE);
				return;
			}
			key(Harness.DOWN);
		}
		throw new AssertionError("no entry " + label + " on " + run.describe());
	}

	private void options(String label) throws Exception {
		key(Harness.SOFT_LEFT);
		run.waitFor("PopUpMenuScreen", 5000);
		choose(label);
	}

	/** Focuses the wall post of that text and opens its menu. */
	private void postMenu(String text) throws Exception {
		for (int i = 0; i < 10 && !text.equals(Harness.get(Harness.get(Harness.call(run.screen(), "getDeepSelectedChild"), "post"), "message")); i++) key(Harness.DOWN);
		key(Harness.FIRE);
		run.waitFor("ContextMenuScreen", 5000);
	}

	/** Runs the memory check (MemoryWatch) as often as in a minute of use, the sixth time collecting garbage; lets its events pass. */
	private void memoryChecked() throws Exception {
		for (int i = 0; i < 6; i++) Harness.call(Harness.get(run.app(), "memoryWatch"), "runAction");
		Thread.sleep(500);
	}

	/** Presses the key at a user's pace; returns what the screen drew after it, once that holds text. */
	private String drawnAfter(int code, String text) throws Exception {
		Thread.sleep(500);
		run.drawn();
		run.key(code);
		return waitDrawn(text);
	}

	/** What the screen drew since the last run.drawn(), once that holds text, and in the 300 ms after; fails if it never does. */
	private String waitDrawn(String text) throws Exception {
		String drawn = "";
		for (int i = 0; i < 100 && drawn.indexOf(text) < 0; i++) {
			Thread.sleep(100);
			drawn += run.drawn();
		}
		assertTrue(text + " not drawn: " + drawn, drawn.indexOf(text) >= 0);
		Thread.sleep(300);
		return drawn + run.drawn();
	}

	@Test
	public void wallsSwitchLeftAndRightAndAFriendsWallOpens() throws Exception {
		for (int i = 0; i < 4; i++) key(Harness.DOWN);
		drawnAfter(Harness.FIRE, "Nice wall!");
		drawnAfter(Harness.SOFT_RIGHT, "View Wall");
		memoryChecked();
		String wall = drawnAfter(Harness.FIRE, "Nice wall!");
		assertTrue(wall, wall.indexOf("Thanks") >= 0);
		wall = drawnAfter(Harness.RIGHT, "Hello from");
		assertTrue(wall, wall.indexOf("Thanks") < 0 && wall.indexOf("w2|") >= 0);
		assertEquals("w2's theme (sunset) behind it", 0xcc6633, run.pixel(2, 100));
		wall = drawnAfter(Harness.LEFT, "Thanks");
		assertTrue(wall, wall.indexOf("Hello from") < 0 && wall.indexOf("w1|") >= 0);
		assertEquals("w1's theme (classic) behind it", 0x336699, run.pixel(2, 100));
		postMenu("Nice wall!");
		choose("wall");
		waitDrawn("Hi Bob");
	}

	@Test
	public void aPostShowsOnTheWallAndItsOwnerIsTold() throws Exception {
		java.lang.reflect.Field told = run.cls("unnamed.HeaderBarItem").getDeclaredField("newMessage");
		told.setAccessible(true);
		told.set(null, Boolean.FALSE);
		bobPosts("15550000001:w1", "Bob was here", null);
		for (int i = 0; i < 50 && !Boolean.TRUE.equals(told.get(null)); i++) Thread.sleep(100);
		assertEquals(Boolean.TRUE, told.get(null));
		key(Harness.FIRE);
		run.waitFor("LifeScreen", 5000);
		run.waitFor("Bob was here", 5000);
		key(Harness.FIRE);
		waitShown("Bob was here", true);
		options("Post Text");
		run.waitFor("Post text", 5000);
		run.type("Hello wall", "Post");
		waitShown("Hello wall", true);
		String posts = storedPosts("m=Hello wall", true);
		assertTrue(posts, posts.indexOf("m=Hello wall") >= 0);
	}

	@Test
	public void aGiftAPhotoAndAVideoArePostedOnTheWall() throws Exception {
		openWall();
		options("Post Gift");
		run.waitFor("ShareGiftScreen", 5000);
		key(Harness.FIRE);
		choose("send gift");
		run.waitFor("Rose", 5000);
		run.type("For you", "Send");
		waitShown("For you", true);
		options("Post Media");
		run.waitFor("AlbumListScreen", 10000);
		key(Harness.FIRE);
		run.waitFor("At the beach", 10000);
		key(Harness.FIRE);
		run.waitFor("Enter Message:", 5000);
		run.type("Sand", "Send");
		waitShown("Sand", true);
		options("Post Media");
		run.waitFor("AlbumListScreen", 10000);
		for (int i = 0; i < 4 && run.describe().indexOf("VideoChannelListScreen") < 0; i++) {
			key(Harness.RIGHT);
			Thread.sleep(1000);
			if (run.describe().indexOf("WarningScreen") >= 0) key(Harness.FIRE);
		}
		key(Harness.FIRE);
		run.waitFor("VideoListScreen", 5000);
		key(Harness.FIRE);
		choose("Share");
		run.waitFor("Enter Message:", 5000);
		run.type("Watch", "Send");
		waitShown("Watch", true);
		String posts = storedPosts("m=Watch", true);
		assertTrue(posts, posts.indexOf("a=gift:rose") >= 0 && posts.indexOf("a=photos:photo?") >= 0 && posts.indexOf("a=videos:") >= 0);
	}

	@Test
	public void aDeletedPostLeavesTheWall() throws Exception {
		openWall();
		options("Delete Post");
		waitShown("Thanks", false);
		String posts = storedPosts("Thanks", false);
		assertTrue(posts, posts.indexOf("Thanks") < 0 && posts.indexOf("Nice wall!") >= 0);
	}

	@Test
	public void aThemeChangesTheBackgroundAndColours() throws Exception {
		Object wall = openWall();
		assertEquals("classic", Harness.get(Harness.get(wall, "backgroundTheme"), "name"));
		options("Set Theme");
		run.waitFor("ThemeChooserScreen", 5000);
		key(Harness.DOWN);
		key(Harness.FIRE);
		run.waitFor("WallScreen", 5000);
		for (int i = 0; i < 50 && !"sunset".equals(Harness.get(aliceW1(), "theme")); i++) Thread.sleep(100);
		assertEquals("sunset", Harness.get(aliceW1(), "theme"));
		Thread.sleep(500);
		assertEquals("sunset", Harness.get(Harness.get(wall, "backgroundTheme"), "name"));
	}

	@Test
	public void giftsPreviewOpenAndAMissingOne() throws Exception {
		bobPosts("15550000001:w1", "A rose", "gift:rose");
		bobPosts("15550000001:w1", "A ghost", "gift:ghost");
		openWall();
		options("Post Gift");
		run.waitFor("Cake", 5000);
		key(Harness.FIRE);
		choose("preview");
		run.waitFor("ViewGiftScreen", 5000);
		key(Harness.SOFT_RIGHT);
		run.waitFor("ShareGiftScreen", 5000);
		key(Harness.SOFT_RIGHT);
		waitShown("A rose", true);
		postMenu("A rose");
		choose("open gift");
		Object view = run.waitFor("ViewGiftScreen", 5000);
		assertTrue(run.text(view), run.text(view).indexOf("From Bob") >= 0 && run.text(view).indexOf("A rose") >= 0);
		key(Harness.SOFT_RIGHT);
		waitShown("A ghost", true);
		postMenu("A ghost");
		choose("open gift");
		run.waitFor("Sorry, we couldn't find the gift.", 5000);
	}

	@Test
	public void aPostsMenuOffersChatWallCallAndProfile() throws Exception {
		openWall();
		postMenu("Nice wall!");
		String menu = run.describe();
		assertTrue(menu, menu.indexOf("chat|") >= 0 && menu.indexOf("wall|") >= 0);
		choose("call");
		for (int i = 0; i < 30 && requests.isEmpty(); i++) Thread.sleep(100);
		assertEquals("tel:+15550000002", requests.elementAt(0));
		postMenu("Nice wall!");
		choose("profile");
		run.waitFor("ContactProfileScreen", 5000);
	}

	@Test
	public void checkUpdatesTabsAndANewsItem() throws Exception {
		drawnAfter(Harness.FIRE, "Welcome");
		drawnAfter(Harness.SOFT_LEFT, "View Wall");
		memoryChecked();
		String river = drawnAfter(Harness.FIRE, "Hello from Carol");
		assertTrue(river, river.indexOf("Thanks") >= 0 && river.indexOf("Call me when you are back") >= 0 && river.indexOf("Welcome") >= 0);
		river = drawnAfter(Harness.RIGHT, "Call me when you are back");
		assertTrue(river, river.indexOf("Thanks") < 0 && river.indexOf("Welcome") < 0);
		river = drawnAfter(Harness.RIGHT, "Welcome");
		assertTrue(river, river.indexOf("Call me") < 0);
		drawnAfter(Harness.FIRE, "The service is running");
		drawnAfter(Harness.SOFT_LEFT, "Welcome");
		drawnAfter(Harness.LEFT, "Call me when you are back");
		drawnAfter(Harness.LEFT, "Thanks");
		key(Harness.DOWN);
		key(Harness.DOWN);
		String wall = drawnAfter(Harness.FIRE, "Nice wall!");
		assertTrue(wall, wall.indexOf("Thanks") >= 0);
		drawnAfter(Harness.SOFT_RIGHT, "Thanks");
		String home = drawnAfter(Harness.SOFT_LEFT, "View Wall");
		assertTrue(home, home.indexOf("Thanks") < 0);
	}

	@Test
	public void aLocationOpensTheMap() throws Exception {
		bobPosts("15550000001:w1", "Here", "locations:51.5,-0.12");
		openWall();
		waitShown("Here", true);
		postMenu("Here");
		choose("open map");
		for (int i = 0; i < 30 && requests.isEmpty(); i++) Thread.sleep(100);
		assertEquals("locations:51.5,-0.12", requests.elementAt(0));
	}
}
