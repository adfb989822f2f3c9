package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 9: contacts, identities and status, run in the emulator signed in as Alice (the seed data's 15550000001). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactJobsTest {
	private static Harness run;

	@BeforeClass
	public static void signIn() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
	}

	@AfterClass
	public static void stop() {
		if (run != null) run.stop();
	}

	/** Back (Cancel on a native screen) until the home screen shows. */
	@Before
	public void home() throws Exception {
		for (int i = 0; i < 8 && !run.screen().getClass().getSimpleName().equals("HomeScreen"); i++) {
			if (run.displayable() instanceof Form || run.displayable() instanceof TextBox) run.command("Cancel");
			else run.key(run.screen().getClass().getSimpleName().equals("WarningScreen") ? Harness.FIRE : Harness.SOFT_RIGHT);
			Thread.sleep(500);
		}
		show("HomeScreen");
		Thread.sleep(700);
	}

	/** A row's label: a button's text, a contact's name and alias, a community's or an entry's title. */
	static String label(Object row) {
		Object c = Harness.get(row, "contact");
		Object cd = Harness.get(row, "community");
		Object text = Harness.get(row, "text");
		return c != null ? Harness.call(c, "getDisplayName") + " " + Harness.call(c, "getAlias") : cd != null ? (String) Harness.call(cd, "getDisplayName")
				: text instanceof String ? (String) text : String.valueOf(Harness.get(row, "title"));
	}

	/** Moves the focus down (then up) the list until the focused row's label holds label, then presses Fire. */
	static void pick(Object list, String label) throws Exception {
		for (int i = 0; i < 36; i++) {
			Object row = Harness.call(list, "getSelectedChild");
			if (row != null && (label(row).equals(label) || !(Harness.get(row, "text") instanceof String) && label(row).indexOf(label) >= 0)) {
				run.key(Harness.FIRE);
				return;
			}
			run.key(i < 12 ? Harness.DOWN : Harness.UP);
			Thread.sleep(200);
		}
		throw new AssertionError("no row " + label + " in " + run.text(list));
	}

	/** Options (left soft key), then the entry of that label. */
	static void options(String label) throws Exception {
		run.key(Harness.SOFT_LEFT);
		pick(content("PopUpMenuScreen"), label);
	}

	static void type(String text) throws Exception {
		for (int i = 0; i < text.length(); i++) {
			run.key(text.charAt(i));
			Thread.sleep(100);
		}
	}

	interface Probe {
		String get() throws Exception;
	}

	/** Waits until the probe's text holds what (the program and the server answer asynchronously; a list read while it changes is read again). */
	static String await(String what, Probe probe) throws Exception {
		String seen = null;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			try {
				if ((seen = probe.get()).indexOf(what) >= 0) return seen;
			} catch (RuntimeException changing) {
				seen = changing.toString();
			}
		}
		throw new AssertionError("no " + what + " in " + seen);
	}

	/** Waits until the program's top screen is of that class. */
	static Object show(String cls) throws Exception {
		for (int i = 0; i < 50 && !run.screen().getClass().getSimpleName().equals(cls); i++) Thread.sleep(100);
		assertEquals(cls, run.screen().getClass().getSimpleName());
		return run.screen();
	}

	/** The menu list of that screen once the screen has built it (its onLoad runs after it shows). */
	static Object content(String cls) throws Exception {
		Object s = show(cls);
		for (int i = 0; i < 50 && Harness.get(s, "content") == null; i++) Thread.sleep(100);
		return Harness.get(s, "content");
	}

	static TextBox nativeBox() throws Exception {
		for (int i = 0; i < 50 && !(run.displayable() instanceof TextBox); i++) Thread.sleep(100);
		return (TextBox) run.displayable();
	}

	static Object account(String mobile) {
		return ((Hashtable) Harness.get(run.backend, "accounts")).get(mobile);
	}

	/** Alice's identity on that community at the server: "alias kind status". */
	static String identity(String community) {
		Vector ids = (Vector) Harness.get(account("15550000001"), "identities");
		for (int i = 0; i < ids.size(); i++) {
			Object id = ids.elementAt(i);
			if (community.equals(Harness.get(id, "community"))) return Harness.get(id, "alias") + " " + Harness.get(id, "kind") + " " + Harness.get(id, "status");
		}
		return "none";
	}

	static void friendChat() throws Exception {
		pick(Harness.get(run.screen(), "menuList"), "Friend Chat");
		show("FriendChatScreen");
	}

	/** The Friend Chat view shown: its title, the names listed or the empty text, and the count. */
	static String view() {
		Object s = run.screen();
		Object list = Harness.get(s, "chatList");
		if (list == null) return run.describe();
		int n = ((Integer) Harness.call(list, "getChildCount")).intValue();
		StringBuffer b = new StringBuffer(((String[]) Harness.get(s, "sectionTitles"))[((Integer) Harness.get(s, "index")).intValue()]).append(": ");
		for (int i = 0; i < n; i++) {
			Object c = Harness.get(Harness.call(list, "getChild", i), "contact");
			b.append(c == null ? "chat" : Harness.call(c, "getDisplayName")).append(',');
		}
		if (n == 0) b.append(Harness.call(list, "getTitle"));
		return b.append(" [").append(Harness.call(Harness.get(Harness.get(s, "labelItem"), "statusText"), "getText")).append(']').toString();
	}

	static String toView(String title) throws Exception {
		for (int i = 0; i < 10 && !view().startsWith(title + ":"); i++) {
			run.key(Harness.RIGHT);
			Thread.sleep(300);
		}
		return view();
	}

	/** The rows of the Me screen: identities (community name: alias) and the communities offered. */
	static String identities() {
		Object list = Harness.get(run.screen(), "list");
		if (list == null) return run.describe();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < ((Integer) Harness.call(list, "getChildCount")).intValue(); i++) {
			Object row = Harness.call(list, "getChild", i);
			Object c = Harness.get(row, "contact");
			Object cd = Harness.get(row, "community");
			b.append(c != null ? Harness.call(c, "getGroupType") + ":" + Harness.call(c, "getAlias") + ":" + Harness.call(c, "getKind")
					: cd != null ? "+" + Harness.call(cd, "getDisplayName") : "").append(" ");
		}
		return b.toString();
	}

	static void me() throws Exception {
		options("Me");
		show("IdentitiesScreen");
		await("Add", () -> identities() + run.text(run.screen()));
	}

	@Test
	public void job13FriendChatViewsSwitchFilterAndEmptyText() throws Exception {
		friendChat();
		await("Online: Check back to see who is online []", ContactJobsTest::view);
		run.key(Harness.RIGHT);
		await("All: Bob,Carol,Dave, []", ContactJobsTest::view);
		run.key('c');
		await("All: Carol, []", ContactJobsTest::view);
		run.key('x');
		await("All: There are no contacts that match your search.", ContactJobsTest::view);
		run.key(Harness.LEFT);
		await("Online: There are no contacts that match your search.", ContactJobsTest::view);
		run.key(8);
		run.key(8);
		await("Instant Messenger: Bob, []", () -> toView("Instant Messenger"));
		await("Mobile: No contacts found for Mobile community []", () -> toView("Mobile"));
		await("Recent: chat, []", () -> toView("Recent"));
	}

	@Test
	public void job14ContactActionsMenu() throws Exception {
		friendChat();
		await("Bob", () -> toView("Friends"));
		run.key(Harness.FIRE);
		String menu = run.text(content("ContextMenuScreen"));
		assertTrue(menu, menu.indexOf("Chat|") >= 0 && menu.indexOf("Profile|") >= 0);
		pick(Harness.get(run.screen(), "content"), "Profile");
		show("ContactProfileScreen");
	}

	/** In the merged All view Bob (who has linked identities) opens his profile, which lists them. */
	@Test
	public void job15ContactProfileWithLinkedFriendsAndOptions() throws Exception {
		friendChat();
		await("Bob", () -> toView("All"));
		run.key(Harness.FIRE);
		Object profile = show("ContactProfileScreen");
		assertTrue(run.text(profile), run.text(profile).indexOf("bob@im") >= 0);
		options("Chat");
		show("ChatScreen");
	}

	@Test
	public void job16MyIdentities() throws Exception {
		me();
		assertTrue(identities(), identities().startsWith("xumii:15550000001:1 im:alice@im:1 "));
		assertTrue(identities(), identities().indexOf("+Social Network +Talk") > 0);
		options("Home");
		show("HomeScreen");
	}

	@Test
	public void job17IdentityProfileFriends() throws Exception {
		me();
		pick(Harness.get(run.screen(), "list"), "alice@im");
		pick(content("ContextMenuScreen"), "profile");
		show("ContactProfileScreen");
		options("Friends");
		Object friends = show("ContactListScreen");
		assertEquals("Bob", await("Bob", () -> {
			Object list = Harness.get(friends, "list");
			return ((Integer) Harness.call(list, "getChildCount")).intValue() == 1 ? (String) Harness.call(Harness.get(Harness.call(list, "getChild", 0), "contact"), "getDisplayName") : "";
		}));
	}

	/** Social Network is added on a PC; Talk by its login, which the server refuses for an empty name. */
	@Test
	public void job18AddServiceIdentity() throws Exception {
		me();
		pick(Harness.get(run.screen(), "list"), "Social Network");
		run.waitFor("requires you to add this service at", 5000);
		run.key(Harness.SOFT_RIGHT);
		show("IdentitiesScreen");
		pick(Harness.get(run.screen(), "list"), "Talk");
		show("AddServiceLoginScreen");
		run.drawn();
		options("Done");
		show("IdentitiesScreen");
		Object talk = Harness.call(run.cls("unnamed.CommunityManager"), "getCommunityById", 3);
		await("false", () -> String.valueOf(Harness.call(run.cls("unnamed.ContactManager"), "isCommunityActive", talk)));
		Thread.sleep(500);
		String refused = run.drawn();
		assertTrue("the refused Talk drawn again at once: " + refused, refused.lastIndexOf("|Talk|") > refused.lastIndexOf("Adding Talk"));
		pick(Harness.get(run.screen(), "list"), "Talk");
		show("AddServiceLoginScreen");
		type("alicetalk");
		run.key(Harness.DOWN);
		type("pw");
		options("Done");
		await("talk:alicetalk:1", ContactJobsTest::identities);
		assertEquals("alicetalk 1 null", identity("talk"));
		pick(Harness.get(run.screen(), "list"), "alicetalk");
		pick(content("ContextMenuScreen"), "profile");
		show("ContactProfileScreen");
		run.drawn();
		options("Friends");
		show("ContactListScreen");
		StringBuffer drawn = new StringBuffer();
		await("No contacts found for Talk|community", () -> drawn.append(run.drawn()).toString());
	}

	@Test
	public void job19RemoveIdentity() throws Exception {
		me();
		pick(Harness.get(run.screen(), "list"), "alice@im");
		String menu = run.text(content("ContextMenuScreen"));
		assertTrue(menu, menu.indexOf("remove") >= 0);
		run.key(Harness.SOFT_RIGHT);
		show("IdentitiesScreen");
		pick(Harness.get(run.screen(), "list"), "alicetalk");
		pick(content("ContextMenuScreen"), "remove");
		run.drawn();
		await("+Talk", ContactJobsTest::identities);
		assertEquals("none", identity("talk"));
		Thread.sleep(500);
		assertTrue("Talk offered again on screen", run.drawn().indexOf("|Talk|") >= 0);
	}

	@Test
	public void job20SetStatusOnEveryNetwork() throws Exception {
		options("Set my Status");
		nativeBox();
		run.type("Out hiking", "Apply");
		await("Out hiking", () -> identity("xumii") + identity("im"));
		assertEquals("15550000001 1 Out hiking", identity("xumii"));
		assertEquals("alice@im 1 Out hiking", identity("im"));
	}

	@Test
	public void job21SetStatusOnOneNetwork() throws Exception {
		me();
		pick(Harness.get(run.screen(), "list"), "alice@im");
		pick(content("ContextMenuScreen"), "set status");
		assertEquals("set status (Instant Messenger)", nativeBox().getTitle());
		run.type("In a meeting", "Apply");
		await("In a meeting", () -> identity("im"));
		assertTrue(identity("xumii"), identity("xumii").indexOf("In a meeting") < 0);
	}

	/** Unavailable: Alice's identities and what the server tells her friends about her turn to kind 3 (not online). */
	@Test
	public void job22SetAvailability() throws Exception {
		me();
		options("Set Unavailable");
		await("xumii:15550000001:3 im:alice@im:3", ContactJobsTest::identities);
		await("15550000001 3", () -> identity("xumii"));
		Object asBobSeesHer = Harness.call(run.backend, "contact", "xumii", "15550000001", null, 1);
		assertEquals(3, (((Integer) Harness.call(asBobSeesHer, "get", "pd")).intValue() >> 8) & 7);
		options("Set Available");
		await("xumii:15550000001:1 im:alice@im:1", ContactJobsTest::identities);
	}

	@Test
	public void job23ImportPhoneContacts() throws Exception {
		friendChat();
		options("Import from phone");
		run.waitFor("Importing phone contacts...", 5000);
		run.key(Harness.FIRE);
		assertEquals("Mobile: Erin, []", await("Erin", () -> toView("Mobile")));
	}

	static void invite(String name, String phone) throws Exception {
		friendChat();
		options("Invite friend");
		for (int i = 0; i < 50 && !(run.displayable() instanceof Form); i++) Thread.sleep(100);
		Form form = (Form) run.displayable();
		assertEquals("Invite friend", form.getTitle());
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(phone);
		run.command("Apply");
	}

	@Test
	public void job24InviteFriend() throws Exception {
		invite("Zoe", "15550000444");
		run.waitFor("Free invitation SMS sent to Zoe", 5000);
		await("15550000001", () -> String.valueOf(((Hashtable) Harness.get(run.backend, "invites")).get("15550000444")));
	}

	@Test
	public void job24InviteWithoutNumberIsRefused() throws Exception {
		invite("Yan", "");
		run.waitFor("Friend name and phone number required", 5000);
	}

	/** A new friend (an invited number that signs up on a second phone) and a friend's new status text reach Check Updates and Friend Chat. */
	@Test
	public void job25NewFriendAndStatusNotices() throws Exception {
		invite("Vy", "15550000666");
		run.waitFor("Free invitation SMS sent to Vy", 5000);
		home();
		java.lang.reflect.Constructor phone = Class.forName("server.Main$Session").getDeclaredConstructor(String.class);
		phone.setAccessible(true);
		Harness.call(run.backend, "publish", "vy", phone.newInstance("vy"), new QueuedMessage[] {new QueuedMessage(10002, 30, new Object[] {"15550000666", "1234", "1.0.0", null, "Vivian", null, "", "midlet"})});
		Harness.call(run.backend, "presence", account("15550000002"), new Object[] {null, new Object[] {"xumii"}, new Object[0], new Object[] {"Back home"}});
		Thread.sleep(1000);
		run.drawn();
		pick(Harness.get(run.screen(), "menuList"), "Check Updates");
		show("LifeScreen");
		StringBuffer drawn = new StringBuffer();
		await("Back home", () -> drawn.append(run.drawn()).toString());
		String row = await("is a friend", () -> drawn.append(run.drawn()).toString());
		assertTrue(row, row.indexOf("Vivian|<1 min|...is a friend") >= 0);
		run.key(Harness.SOFT_LEFT);
		show("HomeScreen");
		run.drawn();
		drawn.setLength(0);
		friendChat();
		toView("All");
		await("Vivian", () -> drawn.append(run.drawn()).toString());
	}

	/** '*' shows the status text on every row of the view, not only on the focused one. */
	@Test
	public void job26StarShowsTheStatusTextOfEveryRow() throws Exception {
		Harness.call(run.backend, "presence", account("15550000002"), new Object[] {null, new Object[] {"xumii"}, new Object[0], new Object[] {"Back home"}});
		friendChat();
		await("All: Bob,", () -> toView("All"));
		run.key(Harness.DOWN);
		Thread.sleep(500);
		run.drawn();
		run.key('*');
		StringBuffer drawn = new StringBuffer();
		await("Back home", () -> drawn.append(run.drawn()).toString());
	}
}
