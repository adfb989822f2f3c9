package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Issue 11, jobs 33-40: the group screens run by Alice; Bob's side goes through the stub's state. */
public class GroupJobsTest {
	private static final String ALICE = "15550000001", BOB = "15550000002", CAROL = "15550000003";
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	/** Signs Alice in after adding the seed lines (stub data format) and opens Home > Group Chat. */
	private void groups(String[] records) throws Exception {
		run = Harness.start();
		for (int i = 0; i < records.length; i++) Harness.call(run.backend, "record", (Object) records[i].split("\\|", -1));
		run.signIn(ALICE, "1234");
		openGroups();
	}

	private void openGroups() throws Exception {
		run.waitFor("HomeScreen", 30000);
		Thread.sleep(500);
		run.key(Harness.DOWN);
		Thread.sleep(300);
		run.key(Harness.DOWN);
		Thread.sleep(300);
		run.key(Harness.FIRE);
		run.waitFor("GroupsScreen", 5000);
	}

	/** The names of the rows the groups screen shows now (a footer row by its text). */
	private String rows() {
		Object list = Harness.get(run.screen(), "list");
		if (!run.screen().getClass().getName().endsWith("GroupsScreen") || list == null) return run.describe();
		Object model = Harness.get(list, "children");
		StringBuffer b = new StringBuffer();
		int n = ((Integer) Harness.call(model, "size")).intValue();
		for (int i = 0; i < n; i++) {
			Object item = Harness.call(model, "get", Integer.valueOf(i));
			if (!((Boolean) Harness.call(item, "isVisible")).booleanValue()) continue;
			Object group = Harness.get(item, "group");
			b.append(group != null ? Harness.get(group, "name") : run.text(item)).append(';');
		}
		return b.toString();
	}

	private String waitRows(String expected) throws InterruptedException {
		for (int i = 0; i < 100 && !rows().equals(expected); i++) Thread.sleep(100);
		assertEquals(expected, rows());
		return expected;
	}

	private void tab(int key, String expected) throws InterruptedException {
		run.key(key);
		waitRows(expected);
	}

	/** Moves down the screen's list (field) to the row or entry that shows the label and fires it. */
	private void pick(Object screen, String field, String label) throws InterruptedException {
		Object list = null;
		for (int i = 0; i < 50 && (list == null || Harness.call(list, "getSelectedChild") == null); i++) {
			Thread.sleep(100);
			list = Harness.get(screen, field);
		}
		for (int i = 0; i < 40 && name(Harness.call(list, "getSelectedChild")).indexOf(label) < 0; i++) {
			Object was = Harness.call(list, "getSelectedChild");
			run.key(Harness.DOWN);
			for (int j = 0; j < 20 && Harness.call(list, "getSelectedChild") == was; j++) Thread.sleep(50);
			if (Harness.call(list, "getSelectedChild") == was) break;
		}
		Thread.sleep(500);
		run.key(Harness.FIRE);
	}

	private String name(Object row) {
		Object o = row == null ? null : Harness.get(row, "contact");
		Object g = row == null ? null : Harness.get(row, "group");
		return o != null ? (String) Harness.get(o, "name") : g != null ? (String) Harness.get(g, "name") : run.text(row);
	}

	/** Options (left soft key) > the entry of that label. */
	private void option(String label) throws InterruptedException {
		run.key(Harness.SOFT_LEFT);
		pick(run.waitFor("PopUpMenuScreen", 5000), "content", label);
	}

	/** Waits for the native text box of that title. */
	private void box(String title) throws InterruptedException {
		for (int i = 0; i < 50 && !(run.displayable() instanceof javax.microedition.lcdui.TextBox); i++) Thread.sleep(100);
		assertEquals(title, run.displayable().getTitle());
	}

	private Object group(String name) {
		Vector all = (Vector) Harness.get(run.backend, "groups");
		for (int i = 0; i < all.size(); i++) if (name.equals(Harness.get(all.elementAt(i), "name"))) return all.elementAt(i);
		return null;
	}

	private String members(String name) {
		Vector m = (Vector) Harness.get(group(name), "members");
		String s = "";
		for (int i = 0; i < m.size(); i++) s += Harness.get(m.elementAt(i), "alias") + ";";
		return s;
	}

	private Object account(String mobile) {
		return ((Hashtable) Harness.get(run.backend, "accounts")).get(mobile);
	}

	/** Job 33: the tabs list the own, the public and the others' groups; the tab is kept for the next start. */
	@Test
	public void tabsShowOwnPublicAndOthersGroupsAndTheTabIsKept() throws Exception {
		groups(new String[] {"group|g3|Walkers|" + BOB + "|true|"});
		waitRows("Hikers;Walkers;");
		Object children = Harness.call(run.screen(), "getChildCount");
		Thread.sleep(1000);
		assertEquals("the shown screen keeps its parts (each paint added its list again)", children, Harness.call(run.screen(), "getChildCount"));
		tab(Harness.RIGHT, "Book club;");
		tab(Harness.RIGHT, "Hikers;");
		tab(Harness.LEFT, "Book club;");
		run.restart();
		openGroups();
		waitRows("Book club;");
	}

	/** Job 33: "more" on the Public tab loads the next page of public groups. */
	@Test
	public void moreLoadsTheNextPageOfPublicGroups() throws Exception {
		String[] clubs = new String[25];
		for (int i = 0; i < clubs.length; i++) clubs[i] = "group|c" + i + "|Club " + (char) ('a' + i) + "|" + BOB + "|true|";
		groups(clubs);
		String page = waitRows("Hikers;Club a;Club b;Club c;Club d;Club e;Club f;Club g;Club h;Club i;Club j;Club k;Club l;Club m;Club n;"
				+ "Club o;Club p;Club q;Club r;Club s;Club t;Club u;Club v;Club w;Club x;more|;");
		pick(run.screen(), "list", "more");
		waitRows(page.substring(0, page.length() - 6) + "Club y;");
	}

	/** Job 33: keypad letters in the Find field narrow the public groups (multi-tap: 9 is w, 2 is a, 555 is l). */
	@Test
	public void findNarrowsThePublicGroups() throws Exception {
		groups(new String[] {"group|g3|Walkers|" + BOB + "|true|", "group|g4|Waders|" + BOB + "|true|"});
		waitRows("Hikers;Walkers;Waders;");
		run.keys("92");
		waitRows("Walkers;Waders;");
		for (int i = 0; i < 3; i++) run.key('5');
		waitRows("Walkers;");
		assertEquals("wal", Harness.call(Harness.get(Harness.get(run.screen(), "labelItem"), "input"), "getText"));
	}

	/** Job 34: a new group is named, its members picked, and the server keeps it; an empty or taken name is refused. */
	@Test
	public void createAGroupWithItsMembers() throws Exception {
		groups(new String[0]);
		tab(Harness.RIGHT, "Book club;");
		tab(Harness.RIGHT, "Hikers;");
		option("Create Group");
		box("Enter Group Name");
		run.type(" ", "Ok");
		run.waitFor("You should provide a group name", 5000);
		run.key(Harness.FIRE);
		option("Create Group");
		box("Enter Group Name");
		run.type("HIKERS", "Ok");
		run.waitFor("That group already exists", 5000);
		run.key(Harness.FIRE);
		option("Create Group");
		box("Enter Group Name");
		run.type("Walkers", "Ok");
		Object picker = run.waitFor("GroupMembersScreen", 5000);
		pick(picker, "list", "Carol");
		run.key(Harness.SOFT_LEFT);
		run.waitFor("GroupsScreen", 5000);
		waitRows("Hikers;Walkers;");
		assertEquals(CAROL + ";", members("Walkers"));
		assertEquals(ALICE, Harness.get(group("Walkers"), "owner"));
	}

	private Object openChat(int[] tabs, String rows, String name) throws Exception {
		for (int i = 0; i < tabs.length; i++) run.key(tabs[i]);
		waitRows(rows);
		pick(run.screen(), "list", name);
		return run.waitFor("GroupChatScreen", 5000);
	}

	/** The contact names the members screen lists. */
	private String memberRows() throws InterruptedException {
		Object model = Harness.get(Harness.get(run.waitFor("GroupMemberListScreen", 5000), "membersMenu"), "children");
		String s = "";
		for (int i = 0; i < ((Integer) Harness.call(model, "size")).intValue(); i++) s += name(Harness.call(model, "get", Integer.valueOf(i))) + ";";
		return s;
	}

	/** Job 35: the owner of a private group ticks one more member, and the server adds that member. */
	@Test
	public void editTheMembersOfAnOwnPrivateGroup() throws Exception {
		groups(new String[] {"group|g3|Trail|" + ALICE + "|false|" + BOB});
		openChat(new int[] {Harness.LEFT}, "Hikers;Trail;", "Trail");
		option("members");
		assertEquals("Alice;Bob;", memberRows());
		option("Edit Members");
		Object picker = run.waitFor("GroupMembersScreen", 5000);
		pick(picker, "list", "Carol");
		run.key(Harness.SOFT_LEFT);
		for (int i = 0; i < 50 && members("Trail").length() < 24; i++) Thread.sleep(100);
		assertEquals(BOB + ";" + CAROL + ";", members("Trail"));
	}

	/** Job 39: a member sees who is in another owner's group; only the owner of a private group may edit it. */
	@Test
	public void viewTheMembersOfAGroup() throws Exception {
		groups(new String[0]);
		openChat(new int[] {Harness.RIGHT}, "Book club;", "Book club");
		option("members");
		assertEquals("Bob;Alice;Carol;", memberRows());
		option("Edit Members");
		Thread.sleep(1000);
		assertEquals("GroupMemberListScreen", run.screen().getClass().getSimpleName());
	}

	/** Job 36: the owner deletes a group from My Own; it leaves the list and the server, and its members are told. */
	@Test
	public void deleteAnOwnGroup() throws Exception {
		groups(new String[0]);
		tab(Harness.LEFT, "Hikers;");
		option("Delete Group");
		waitRows("");
		for (int i = 0; i < 50 && group("Hikers") != null; i++) Thread.sleep(100);
		assertNull(group("Hikers"));
		QueuedMessage told = (QueuedMessage) ((Vector) Harness.get(account(BOB), "held")).lastElement();
		assertEquals("10006/7 g1", told.code + "/" + told.subcode + " " + ((Object[]) told.payload)[0]);
	}

	/** Job 37: a member reads the history, posts a line and sees another member's line. */
	@Test
	public void readAndPostInAGroupChat() throws Exception {
		groups(new String[0]);
		openChat(new int[] {Harness.LEFT}, "Hikers;", "Hikers");
		run.waitFor("Count me in", 10000);
		run.keys("5");
		box("Enter Message:");
		run.type("Hello all", "Send");
		Vector lines = (Vector) Harness.get(group("Hikers"), "messages");
		for (int i = 0; i < 50 && lines.size() < 3; i++) Thread.sleep(100);
		assertEquals("Hello all", Harness.call(lines.lastElement(), "get", "t"));
		run.waitFor("Hello all", 5000);
		Harness.call(run.backend, "groupMessage", account(BOB), new com.valrivel.shared.DialogItem("xumii", BOB, "groups", "g1", "See you there", null).toDictionary());
		run.waitFor("See you there", 5000);
	}

	/** Jobs 37 and 38: a non-member of a public group reads it but can't post; after the prompt to join, can. */
	@Test
	public void joinAPublicGroupBeforePosting() throws Exception {
		groups(new String[] {"group|g3|Walkers|" + BOB + "|true|", "groupmsg|g3|" + BOB + "|Sunday walk"});
		openChat(new int[0], "Hikers;Walkers;", "Walkers");
		run.waitFor("Sunday walk", 10000);
		run.waitFor("Select Options to join the group.", 5000);
		run.keys("5");
		Thread.sleep(1000);
		assertTrue(run.describe(), run.displayable() == Harness.get(Harness.get(run.midlet, "mainMenu"), "canvas"));
		option("Join Group");
		run.waitFor("Join Group?", 5000);
		run.key(Harness.SOFT_LEFT);
		for (int i = 0; i < 50 && members("Walkers").length() == 0; i++) Thread.sleep(100);
		assertEquals(ALICE + ";", members("Walkers"));
		run.waitFor("GroupChatScreen", 5000);
		option("share text");
		box("Enter Message:");
	}

	/** Job 40: the owner removes the user from a group: it leaves the Others tab and the river tells why. */
	@Test
	public void aRemovedMemberIsTold() throws Exception {
		groups(new String[0]);
		tab(Harness.RIGHT, "Book club;");
		Harness.call(run.backend, "editGroup", account(BOB), new Object[] {"g2", "Book club", new Object[] {"xumii", "xumii"},
				new Object[] {ALICE, CAROL}, new Object[] {Boolean.FALSE, Boolean.TRUE}, Boolean.FALSE});
		waitRows("");
		run.key(Harness.SOFT_RIGHT);
		run.waitFor("HomeScreen", 5000);
		run.key(Harness.UP);
		Thread.sleep(300);
		run.key(Harness.UP);
		Thread.sleep(300);
		run.key(Harness.FIRE);
		run.waitFor("You have been removed from Bob's Book club group", 5000);
	}
}
