package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valrivel.shared.DialogItem;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 10 (chat), jobs 26-32: Alice runs the program; Bob is a second client of the same stub,
 * whose requests go through the stub's own entry point (Backend.publish) with a session of his own.
 */
public class ChatJobsTest {
	static final String ALICE = "15550000001", BOB = "15550000002", CAROL = "15550000003";
	private Harness run;
	private Object bob;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	/** Bob's client: one request to the stub, as his program would publish it. */
	void bob(int code, int sub, Object payload) throws Exception {
		if (bob == null) {
			Constructor c = Class.forName("server.Main$Session").getDeclaredConstructor(String.class);
			c.setAccessible(true);
			bob = c.newInstance("bob");
		}
		Harness.call(run.backend, "publish", "bob", bob, new QueuedMessage[] {new QueuedMessage(code, sub, payload)});
	}

	void bobSays(String to, String text, String attachment) throws Exception {
		bob(10003, 2, new DialogItem("xumii", BOB, "chats", to, text, attachment));
	}

	/** Waits until the stub has passed Bob a chat line holding the text. */
	void bobGets(String text) throws Exception {
		for (int i = 0; i < 300 && ((Vector) Harness.get(bob, "queue")).toString().indexOf("t=" + text) < 0; i++) Thread.sleep(50);
		assertTrue(((Vector) Harness.get(bob, "queue")).toString(), ((Vector) Harness.get(bob, "queue")).toString().indexOf("t=" + text) >= 0);
	}

	/** The field's value once the program has set it (screens fill their fields when first shown). */
	static Object field(Object o, String name) throws InterruptedException {
		for (int i = 0; i < 100 && Harness.get(o, name) == null; i++) Thread.sleep(50);
		return Harness.get(o, name);
	}

	/** The program's top screen once it is of that class. */
	Object screen(String cls) throws InterruptedException {
		for (int i = 0; i < 300 && !run.screen().getClass().getSimpleName().equals(cls); i++) {
			run.waitFor("", 10);
			Thread.sleep(50);
		}
		assertEquals(run.describe(), cls, run.screen().getClass().getSimpleName());
		return run.screen();
	}

	/** Presses the key (again while the screen has not changed, as a key may come before the screen is ready) until a screen of that class shows. */
	Object press(int key, String cls) throws InterruptedException {
		Object before = run.screen();
		for (int i = 0; i < 3 && run.screen() == before; i++) {
			run.key(key);
			for (int t = 0; t < 40 && run.screen() == before; t++) Thread.sleep(50);
		}
		return screen(cls);
	}

	/** A list row shows the label: a contact row by its contact's alias, any other by its strings. */
	boolean shows(Object row, String label) {
		Object c = row == null ? null : Harness.get(row, "contact");
		return c != null ? label.equals(Harness.call(c, "getAlias")) : row != null && run.text(row).indexOf(label) >= 0;
	}

	/** Moves the list's focus up or down to the first row showing label, then presses Fire. */
	void pick(Object list, String label) throws Exception {
		for (int tries = 0; tries < 30; tries++) {
			int target = -1, at = -1;
			Object row = Harness.call(list, "getSelectedChild");
			for (int i = 0; i < ((Integer) Harness.call(list, "getChildCount")).intValue(); i++) {
				Object c = Harness.call(list, "getChild", i);
				if (target < 0 && shows(c, label)) target = i;
				if (c == row) at = i;
			}
			if (target >= 0 && at == target) {
				Thread.sleep(300);
				if (!shows(Harness.call(list, "getSelectedChild"), label)) continue;
				run.key(Harness.FIRE);
				return;
			}
			run.key(at > target ? Harness.UP : Harness.DOWN);
			for (int t = 0; t < 40 && Harness.call(list, "getSelectedChild") == row; t++) Thread.sleep(50);
		}
		throw new AssertionError("no row " + label + " in " + run.text(list));
	}

	/** Waits for the native text box, then types the text (null keeps it) and fires the command. */
	void type(String text, String command) throws InterruptedException {
		for (int i = 0; i < 100 && !(run.displayable() instanceof TextBox); i++) Thread.sleep(50);
		if (text == null) run.command(command);
		else run.type(text, command);
	}

	/** The entry of that label in the screen's Options menu (left soft key). */
	void option(String label) throws Exception {
		pick(field(press(Harness.SOFT_LEFT, "PopUpMenuScreen"), "content"), label);
	}

	/** Home > Friend Chat > All > the contact > Fire > Chat (from its menu or its profile's Options). */
	Object openChat(String alias) throws Exception {
		Object s = contactMenu(alias);
		if (s.getClass().getSimpleName().equals("ContactProfileScreen")) s = press(Harness.SOFT_LEFT, "PopUpMenuScreen");
		pick(field(s, "content"), "Chat");
		return screen("ChatScreen");
	}

	/** Home > Friend Chat > All > the contact > Fire: its menu, or its profile where the menu has one entry. */
	Object contactMenu(String alias) throws Exception {
		pick(field(screen("HomeScreen"), "menuList"), "Friend Chat");
		Object people = screen("FriendChatScreen");
		Object list = field(people, "chatList");
		run.key(Harness.RIGHT);
		for (int i = 0; i < 100 && ((Integer) Harness.call(list, "getChildCount")).intValue() == 0; i++) Thread.sleep(50);
		for (int i = 0; i < 5 && Harness.call(people, "getSelectedChild") != list; i++) {
			run.key(Harness.DOWN);
			Thread.sleep(300);
		}
		Object s = list;
		for (int k = 0; k < 3 && !s.getClass().getSimpleName().matches("ContextMenuScreen|ContactProfileScreen"); k++) {
			pick(list, alias);
			for (int i = 0; i < 60 && !(s = run.screen()).getClass().getSimpleName().matches("ContextMenuScreen|ContactProfileScreen"); i++) Thread.sleep(50);
		}
		// A one-entry context menu fires its entry (the profile) without loading a list.
		for (int i = 0; i < 100 && s.getClass().getSimpleName().equals("ContextMenuScreen") && Harness.get(s, "content") == null; i++) {
			Thread.sleep(50);
			s = run.screen();
		}
		return s;
	}

	/** Back (right soft key) until the home screen shows. */
	void home() throws Exception {
		for (int i = 0; i < 10 && !run.screen().getClass().getSimpleName().equals("HomeScreen"); i++) {
			Object s = run.screen();
			run.key(Harness.SOFT_RIGHT);
			for (int t = 0; t < 40 && run.screen() == s; t++) Thread.sleep(50);
		}
		screen("HomeScreen");
	}

	/** The chat's messages (the rows it paints) as "sender: text (time)", one a line, once one holds the text. */
	String rows(Object chat, String text) throws Exception {
		Vector messages = (Vector) Harness.get(Harness.get(chat, "messages"), "messages");
		StringBuffer b = new StringBuffer();
		for (int t = 0; t < 100 && b.indexOf(text) < 0; t++) {
			Thread.sleep(50);
			b.setLength(0);
			for (int i = 0; i < messages.size(); i++) {
				Object m = messages.elementAt(i);
				b.append(Harness.call(m, "getSubject")).append(": ").append(Harness.get(m, "text")).append(" (")
						.append(Harness.call(run.cls("unnamed.StringPair"), "timeAgo", Harness.get(m, "time"))).append(")\n");
			}
		}
		return b.toString();
	}

	boolean marker() throws Exception {
		return ((Boolean) Harness.get(run.cls("unnamed.HeaderBarItem"), "newMessage")).booleanValue();
	}

	@Test
	public void job26_aTextSentToAFriendShowsInBothChatsWithItsTime() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		Object chat = openChat(BOB);
		assertTrue(rows(chat, "Call me"), rows(chat, "Call me").startsWith("Bob: Call me when you are back (<1 min)"));
		option("Send Text");
		run.waitFor("This contact appears to be offline", 5000);
		run.key(Harness.FIRE);
		type("Hello Bob", "Send");
		screen("ChatScreen");
		assertTrue(rows(chat, "Hello Bob"), rows(chat, "Hello Bob").endsWith("Alice: Hello Bob (<1 min)\n"));
		bob(10002, 0, new Object[] {BOB, "1234"});
		bobGets("Hello Bob");
	}

	@Test
	public void job26_aSendThatTimesOutSaysNoDataConnection() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		openChat(BOB);
		((HttpServer) Harness.get(run, "http")).stop(0);
		option("Send Text");
		type("Lost", "Send");
		run.waitFor("Talkwave was unable to make a data connection to send your messages.", 90000);
	}

	/** Carol has no im or pics identity: Alice's im and pics rows on her profile offer no chat, the profile's Options > Chat opens one. */
	@Test
	public void job26_aChatFromAProfileNeedsAnIdentityOnThatNetwork() throws Exception {
		run = Harness.signedIn(CAROL, "1234");
		Object menu = contactMenu(ALICE);
		if (!menu.getClass().getSimpleName().equals("ContactProfileScreen")) pick(field(menu, "content"), "Profile");
		Object profile = screen("ContactProfileScreen");
		Object rows = null;
		for (int i = 0; rows == null && i < ((Integer) Harness.call(profile, "getChildCount")).intValue(); i++) {
			if (Harness.call(profile, "getChild", i).getClass().getSimpleName().equals("ScrollableChatList")) rows = Harness.call(profile, "getChild", i);
		}
		pick(rows, "alice@im");
		for (int i = 0; i < 60 && run.screen() == profile; i++) Thread.sleep(50);
		assertEquals(run.describe(), "ContactProfileScreen", run.screen().getClass().getSimpleName());
		assertTrue(run.describe(), run.text(run.screen()).indexOf("alice@im") >= 0);
		String options = run.text(field(press(Harness.SOFT_LEFT, "PopUpMenuScreen"), "content"));
		assertFalse(options, options.indexOf("Chat") >= 0);
		press(Harness.SOFT_LEFT, "ContactProfileScreen");
		press(Harness.SOFT_RIGHT, "ContactProfileScreen");
		run.drawn();
		option("Chat");
		screen("ChatScreen");
		Thread.sleep(500);
		assertTrue(run.drawn().indexOf("Alice") >= 0);
	}

	@Test
	public void job27_aMessageAndAPresenceChangeShowInTheOpenChatOrAsAnUpdate() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		Object chat = openChat(BOB);
		bobSays(ALICE, "In the chat", null);
		assertTrue(rows(chat, "In the chat"), rows(chat, "In the chat").endsWith("Bob: In the chat (<1 min)\n"));
		Object gadget = ((java.util.Hashtable) Harness.get(run.cls("unnamed.ChatHandler"), "handlersByName")).get("chats");
		Object updates = Harness.get(Harness.get(gadget, "dialogsManager"), "messageList");
		assertTrue(run.text(updates).indexOf("Call me when you are back") >= 0);
		assertFalse(run.text(updates).indexOf("In the chat") >= 0);
		bob(10002, 1, null);
		Thread.sleep(1000);
		option("Send Text");
		run.waitFor("This contact appears to be offline", 5000);
		run.key(Harness.FIRE);
		type(null, "Cancel");
		home();
		bob(10002, 0, new Object[] {BOB, "1234"});
		bobSays(ALICE, "Later", null);
		for (int i = 0; i < 100 && run.text(updates).indexOf("Later") < 0; i++) Thread.sleep(50);
		assertTrue(marker());
		pick(field(screen("HomeScreen"), "menuList"), "Check Updates");
		assertTrue(run.text(screen("LifeScreen")).indexOf("Later") >= 0);
	}

	@Test
	public void job28_recentChatsAreFriendChatsFirstView() throws Exception {
		run = Harness.signedIn(CAROL, "1234");
		pick(field(screen("HomeScreen"), "menuList"), "Friend Chat");
		Object list = field(screen("FriendChatScreen"), "chatList");
		run.key(Harness.LEFT);
		for (int i = 0; i < 100 && !"No chats to display".equals(Harness.call(list, "getTitle")); i++) Thread.sleep(50);
		assertEquals("No chats to display", Harness.call(list, "getTitle"));
		assertEquals(0, ((Integer) Harness.call(list, "getChildCount")).intValue());
		bob(10002, 0, new Object[] {BOB, "1234"});
		bobSays(CAROL, "Hi Carol", null);
		for (int i = 0; i < 100 && ((Integer) Harness.call(list, "getChildCount")).intValue() == 0; i++) Thread.sleep(50);
		assertTrue(run.text(Harness.call(list, "getChild", 0)).startsWith("Hi Carol|"));
	}

	@Test
	public void job29_aPhotoSentInAChat() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		Object chat = openChat(BOB);
		option("Send Media");
		screen("AlbumListScreen");
		Thread.sleep(1000);
		run.key(Harness.FIRE);
		screen("PhotoAlbumScreen");
		Thread.sleep(1000);
		run.key(Harness.FIRE);
		type("Look", "Send");
		assertTrue(rows(chat, "Look"), rows(chat, "Look").endsWith("Alice: Look (<1 min)\n"));
		bobGets("Look");
		assertTrue(((Vector) Harness.get(bob, "queue")).toString().indexOf("a=photos:photo?") >= 0);
	}

	@Test
	public void job30_aGiftSentInAChat() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		Object chat = openChat(BOB);
		option("Send Gift");
		pick(field(screen("ShareGiftScreen"), "menu"), "Cake");
		pick(field(screen("ContextMenuScreen"), "content"), "send gift");
		type(null, "Send");
		assertTrue(rows(chat, "Cake"), rows(chat, "Cake").endsWith("Alice: Cake (<1 min)\n"));
		bobGets("Cake");
		assertTrue(((Vector) Harness.get(bob, "queue")).toString().indexOf("a=gift:cake") >= 0);
	}

	@Test
	public void job31_myLocationSentInAChat() throws Exception {
		File jad = File.createTempFile("location", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write(new String(Files.readAllBytes(new File(Harness.JAD).toPath()), "UTF-8") + "Location: locations:52.52,13.40\n");
		w.close();
		run = new Harness(jad.getPath(), Harness.DATA);
		run.signIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		Object chat = openChat(BOB);
		option("Send Location");
		assertTrue(rows(chat, "My location"), rows(chat, "My location").endsWith("Alice: My location is 'locations:52.52,13.40'. (<1 min)\n"));
		bobGets("My location is 'locations:52.52,13.40'.");
	}

	@Test
	public void job32_aMessageIsOpenedForwardedAndRepliedTo() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		bobSays(ALICE, "By the lake", "photos:photo?s=pics&u=bob%40pics&p=" + java.net.URLEncoder.encode("http://127.0.0.1:" + run.port + "/img/photo/ph3", "UTF-8"));
		bobSays(ALICE, "For you", "gift:cake");
		Object chat = openChat(BOB);
		Object list = field(chat, "chat");
		pick(list, "By the lake");
		pick(field(screen("ContextMenuScreen"), "content"), "open");
		screen("ImageViewerScreen");
		int shown = 0;
		for (int i = 0; i < 100 && ((shown = run.pixel(88, 110)) & 0xFF) < (shown >> 16) + 64; i++) Thread.sleep(50);
		assertTrue("the photo (blue) drawn, not " + Integer.toHexString(shown), (shown & 0xFF) >= (shown >> 16) + 64);
		run.key(Harness.SOFT_RIGHT);
		list = field(screen("ChatScreen"), "chat");
		pick(list, "For you");
		pick(field(screen("ContextMenuScreen"), "content"), "open gift");
		screen("ViewGiftScreen");
		run.key(Harness.SOFT_RIGHT);
		screen("ChatScreen");
		pick(list, "For you");
		pick(field(screen("ContextMenuScreen"), "content"), "Forward");
		Object tabs = screen("TabbedSelectScreen");
		assertEquals("[Friends, Groups, Walls]", java.util.Arrays.toString((Object[]) Harness.get(tabs, "labels")));
		for (int t = 0; t < 3; t++) {
			Object rows = field(tabs, "list");
			for (int i = 0; i < 100 && Harness.call(rows, "getSelectedChild") == null; i++) Thread.sleep(50);
			pick(rows, t == 0 ? CAROL : t == 1 ? "Hikers" : "w1");
			Thread.sleep(300);
			run.key(Harness.RIGHT);
			Thread.sleep(300);
		}
		option("Ok");
		type("Look at this", "Send");
		screen("ChatScreen");
		Vector held = (Vector) Harness.get(((java.util.Hashtable) Harness.get(run.backend, "accounts")).get(CAROL), "held");
		for (int i = 0; i < 300 && held.toString().indexOf("t=Look at this") < 0; i++) Thread.sleep(50);
		assertTrue(held.toString(), held.toString().indexOf("a=gift:cake") >= 0 && held.toString().indexOf("t=Look at this") >= 0);
		pick(list, "For you");
		pick(field(screen("ContextMenuScreen"), "content"), "Reply");
		type("Thanks Bob", "Send");
		bobGets("Thanks Bob");
		bobSays(ALICE, "A video", "videos:video?v=v1&c=Featured");
		pick(field(screen("ChatScreen"), "chat"), "A video");
		assertTrue(run.text(field(screen("ContextMenuScreen"), "content")).indexOf("Forward") >= 0);
	}

	@Test
	public void savedChatsSurviveAnExitAndANewStart() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		bob(10002, 0, new Object[] {BOB, "1234"});
		openChat(BOB);
		option("Send Text");
		type("Saved line", "Send");
		screen("ChatScreen");
		home();
		option("Exit");
		for (int i = 0; i < 100 && Harness.get(run.cls("unnamed.App"), "instance") != null; i++) Thread.sleep(50);
		run.restart();
		Object chat = openChat(BOB);
		assertTrue(rows(chat, "Saved line"), rows(chat, "Saved line").indexOf("Alice: Saved line") >= 0);
	}
}
