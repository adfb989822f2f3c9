package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** Issue 8, jobs 1-12 (rows 1-12 of shared/gaps/jobs.md), run through the keys against the stub server. */
public class AccountJobsTest {
	private static final String ALICE = "15550000001";
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	private Object root() throws Exception {
		return Harness.call(Harness.call(run.app(), "getCacheStore"), "getUserSettings");
	}

	/** The stub's connection of the signed-in Alice (server.Backend.Client). */
	private Object aliceClient() {
		return Harness.get(((Hashtable) Harness.get(run.backend, "accounts")).get(ALICE), "client");
	}

	/** Waits until the program's top screen is of that class (waitFor also takes a screen whose strings hold the name). */
	private Object screen(String cls) throws Exception {
		for (int t = 0; t < 100 && !(run.screen().getClass().getSimpleName().equals(cls) && Boolean.TRUE.equals(Harness.call(run.screen(), "isLoaded"))); t++) Thread.sleep(50);
		Thread.sleep(200);
		return run.waitFor(cls, 10);
	}

	/** Moves the home screen's focus to row i (0 = Check Updates) and presses Fire. */
	private void home(int i) throws Exception {
		Object list = Harness.get(screen("HomeScreen"), "menuList");
		int at;
		for (int t = 0; t < 100 && (at = ((Integer) Harness.call(list, "getSelectedIndex")).intValue()) != i; t++) {
			if (t % 5 == 0) run.key(at < i ? Harness.DOWN : Harness.UP);
			Thread.sleep(20);
		}
		run.key(Harness.FIRE);
	}

	/** Options > entry i of a popup menu (0 = first). */
	private void menu(int i) throws Exception {
		run.key(Harness.SOFT_LEFT);
		run.waitFor("PopUpMenuScreen", 5000);
		for (int k = 0; k < i; k++) run.key(Harness.DOWN);
		run.key(Harness.FIRE);
	}

	/** Clears n characters before the cursor (the clear key). */
	private void clear(int n) {
		for (int k = 0; k < n; k++) run.key(8);
	}

	/** Job 1: the sign-up form refuses a short number, a leading 0 and a short PIN with their messages. */
	@Test
	public void signUpFormRules() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		run.keys("15555");
		run.key(Harness.FIRE);
		run.waitFor("Mobile Number must be between 6 and 15 digits in length.", 5000);
		run.key(Harness.FIRE);
		run.waitFor("SignUpScreen", 5000);
		clear(5);
		run.keys("0155500");
		run.key(Harness.FIRE);
		run.waitFor("Invalid country code, please try again.", 5000);
		run.key(Harness.FIRE);
		run.waitFor("SignUpScreen", 5000);
		clear(7);
		run.keys("1555111");
		run.key(Harness.DOWN);
		run.keys("12");
		run.key(Harness.FIRE);
		run.waitFor("PIN must be 4 digits.", 5000);
		assertEquals(null, ((Hashtable) Harness.get(run.backend, "accounts")).get("1555111"));
	}

	/** Signs Alice in with "Remember PIN?" unticked and starts again: the sign-in form, number filled in, PIN focused. */
	private void signInForgettingPin() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		menu(1);
		run.waitFor("SignInForm", 5000);
		run.keys(ALICE);
		run.key(Harness.DOWN);
		run.keys("1234");
		run.key(Harness.DOWN);
		run.key(Harness.FIRE);
		run.key(Harness.UP);
		run.key(Harness.FIRE);
		run.waitFor("HomeScreen", 30000);
		assertEquals("", Harness.call(root(), "getPin"));
		run.restart();
		run.waitFor("SignInForm", 20000);
	}

	/** Job 2: without "Remember PIN?" the PIN is not kept and the next start asks for it; with it, it is. */
	@Test
	public void signInWithAndWithoutRememberPin() throws Exception {
		signInForgettingPin();
		run.keys("1234");
		run.key(Harness.FIRE);
		run.waitFor("HomeScreen", 30000);
		assertEquals("1234", Harness.call(root(), "getPin"));
	}

	/** Job 2, errors: empty fields give their message; a wrong PIN gives the prompt whose Retry stays and Sign Up opens the sign-up form. */
	@Test
	public void wrongPinPromptsRetryOrSignUp() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		menu(1);
		run.waitFor("SignInForm", 5000);
		run.key(Harness.FIRE);
		run.waitFor("Enter mobile no. and pin", 5000);
		run.key(Harness.FIRE);
		run.waitFor("SignInForm", 5000);
		run.keys(ALICE);
		run.key(Harness.DOWN);
		run.keys("9999");
		run.key(Harness.FIRE);
		run.waitFor("Invalid Mobile Number or PIN", 30000);
		run.key(Harness.SOFT_RIGHT);
		run.waitFor("SignInForm", 5000);
		run.keys("9999");
		run.key(Harness.FIRE);
		run.waitFor("Invalid Mobile Number or PIN", 30000);
		run.key(Harness.SOFT_LEFT);
		Object form = run.waitFor("Display Name", 5000);
		assertEquals(ALICE, Harness.call(Harness.get(form, "mobileField"), "getText"));
	}

	/** Job 3: the next start signs in by itself from the stored account; a sign-in older than 7 days does not. */
	@Test
	public void automaticSignInWithinSevenDays() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		run.restart();
		run.waitFor("HomeScreen", 30000);
		Object store = Harness.get(root(), "store");
		Harness.call(store, "store", "settings", "l", new Long(System.currentTimeMillis() - 8L * 24 * 3600 * 1000), Boolean.FALSE);
		run.restart();
		run.waitFor("SignInForm", 20000);
		Thread.sleep(2000);
		run.waitFor("SignInForm", 100);
	}

	/** Job 4: Back on the Signing In screen (here of the automatic sign-in) cancels it and shows the sign-in form. */
	@Test
	public void cancelSignInInProgress() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		run.restart();
		run.waitFor("SigningInScreen", 20000);
		run.key(Harness.SOFT_RIGHT);
		run.waitFor("SignInForm", 5000);
		Thread.sleep(8000);
		run.waitFor("SignInForm", 100);
	}

	/** Job 5: the server ends the session (10002/7): back on the sign-in screen with its text. */
	@Test
	public void sessionEndedByServerReturnsToSignIn() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		Harness.call(aliceClient(), "send", new Integer(10002), new Integer(7), null);
		run.waitFor("Unable to make a data connection. Please try again.", 10000);
		run.key(Harness.FIRE);
		screen("SignInForm");
	}

	/** The text the program draws from now until it holds what (a prompt the server's reply brings). */
	private String drawnOnce(String what) throws Exception {
		StringBuffer seen = new StringBuffer();
		for (int t = 0; t < 200 && seen.indexOf(what) < 0; t++) {
			seen.append(run.drawn());
			Thread.sleep(50);
		}
		return seen.toString();
	}

	/**
	 * Job 6: a seed whose upgrade row is newer than the JAD's version: at sign-in the offer's prompt is drawn; Ok makes the
	 * platform request of its url, Cancel of an optional offer goes on, Cancel of a required one ends the program.
	 */
	@Test
	public void upgradeOfferPrompt() throws Exception {
		java.io.File data = java.io.File.createTempFile("upgrade", ".txt");
		data.deleteOnExit();
		String seed = new String(java.nio.file.Files.readAllBytes(new java.io.File(Harness.DATA).toPath()), "UTF-8");
		java.nio.file.Files.write(data.toPath(), seed.replace("upgrade|1.0.0|", "upgrade|1.0.1|").getBytes("UTF-8"));
		final java.util.Vector requests = new java.util.Vector();
		org.microemu.app.ui.Message.addListener((level, title, text, e) -> requests.addElement(text));
		run = new Harness(Harness.JAD, data.getPath());
		run.waitFor("SignUpScreen", 20000);
		run.drawn();
		run.signIn(ALICE, "1234");
		assertTrue(drawnOnce("A new version is ready").indexOf("A new version is ready") >= 0);
		run.key(Harness.SOFT_LEFT);
		screen("HomeScreen");
		String url = (String) ((Object[]) Harness.get(run.backend, "upgrade"))[1];
		for (int t = 0; t < 100 && requests.toString().indexOf(url) < 0; t++) Thread.sleep(50);
		assertTrue(requests.toString(), requests.toString().indexOf(url) >= 0);
		run.restart();
		run.waitFor("A new version is ready", 30000);
		run.key(Harness.SOFT_RIGHT);
		screen("HomeScreen");
		((Object[]) Harness.get(run.backend, "upgrade"))[3] = Boolean.FALSE;
		run.restart();
		run.waitFor("A new version is ready", 30000);
		run.key(Harness.SOFT_RIGHT);
		for (int t = 0; t < 100 && org.microemu.MIDletBridge.getMIDletContext(run.midlet) != null; t++) Thread.sleep(50);
		assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(run.midlet));
	}

	/** Job 7: Home > Options > Exit asks once per running upload, then closes; what it stored signs in at the next start. */
	@Test
	public void exitConfirmsRunningUploadAndSaves() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		((java.util.Vector) Harness.call(run.app(), "getExitPrompts")).addElement("Photos are currently being uploaded. Continue exit?");
		menu(4);
		run.waitFor("Photos are currently being uploaded. Continue exit?", 5000);
		run.key(Harness.SOFT_RIGHT);
		run.waitFor("HomeScreen", 5000);
		menu(4);
		run.waitFor("Photos are currently being uploaded. Continue exit?", 5000);
		run.key(Harness.SOFT_LEFT);
		long end = System.currentTimeMillis() + 5000;
		while (org.microemu.MIDletBridge.getMIDletContext(run.midlet) != null && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(run.midlet));
		run.restart();
		run.waitFor("HomeScreen", 30000);
	}

	/** Job 8: on the sign-in form, keys 1 9 8 2 # on "Remember PIN?" wipe the stored partitions: "Cache Cleared!". */
	@Test
	public void cacheWipeKeySequence() throws Exception {
		signInForgettingPin();
		assertEquals(ALICE, Harness.call(root(), "getUserId"));
		run.key(Harness.DOWN);
		run.keys("1982#");
		run.waitFor("Cache Cleared!", 5000);
		assertEquals("", Harness.call(root(), "getUserId"));
	}

	/** Job 9: the home screen's rows open Check Updates, Friend Chat, Group Chat, Share Media and View Wall, and Back returns. */
	@Test
	public void homeRowsOpenTheirScreens() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		String[] screens = {"LifeScreen", "FriendChatScreen", "GroupsScreen", "AlbumListScreen", "WallScreen"};
		int[] back = {Harness.SOFT_LEFT, Harness.SOFT_RIGHT, Harness.SOFT_RIGHT, Harness.SOFT_RIGHT, Harness.SOFT_RIGHT};
		for (int i = 0; i < screens.length; i++) {
			home(i);
			screen(screens[i]);
			run.key(back[i]);
			screen("HomeScreen");
		}
	}

	/** Job 10: Home > Options > Help lists the topics; Fire on one shows its text, Back returns to the topics. */
	@Test
	public void helpTopicsAndText() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		menu(3);
		Object help = screen("HelpScreen");
		run.waitFor("Adding friends & services", 100);
		Object list = Harness.get(help, "helpList"), text = Harness.get(help, "helpMenu");
		run.key(Harness.DOWN);
		run.key(Harness.FIRE);
		for (int t = 0; t < 100 && Boolean.TRUE.equals(Harness.call(list, "isVisible")); t++) Thread.sleep(20);
		assertEquals(Boolean.TRUE, Harness.call(text, "isVisible"));
		assertEquals(Boolean.FALSE, Harness.call(list, "isVisible"));
		run.key(Harness.SOFT_RIGHT);
		for (int t = 0; t < 100 && Boolean.FALSE.equals(Harness.call(list, "isVisible")); t++) Thread.sleep(20);
		assertEquals(Boolean.FALSE, Harness.call(text, "isVisible"));
		run.key(Harness.SOFT_RIGHT);
		run.waitFor("HomeScreen", 5000);
	}

	/** Job 11: Home > Options > About shows the JAD's name, version and build, and the about texts. */
	@Test
	public void aboutShowsJadValues() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		menu(2);
		Object about = screen("AboutScreen");
		String text = run.text(about);
		assertTrue(text, text.indexOf("Client|") >= 0);
		assertTrue(text, text.indexOf("Version 1.0.0\nBuild local build\n\n\u00a9 the authors\n\nwww.chatterly.example\n\nAll rights reserved.") >= 0);
	}

	/** Job 12: a menu's "Read new message" opens Check Updates and clears the indicator; a new chat message sets it again. */
	@Test
	public void newMessageIndicatorAndRead() throws Exception {
		run = Harness.signedIn(ALICE, "1234");
		Class header = run.cls("unnamed.HeaderBarItem");
		home(2);
		Object groups = Harness.get(screen("GroupsScreen"), "list");
		for (int t = 0; t < 200 && Harness.call(groups, "getSelectedChild") == null; t++) Thread.sleep(50);
		run.key(Harness.FIRE);
		screen("GroupChatScreen");
		menu(1);
		screen("LifeScreen");
		assertEquals(Boolean.FALSE, Harness.get(header, "newMessage"));
		Dictionary line = DictionaryFactory.create();
		line.put("k", "xumii");
		line.put("c", ALICE);
		line.put("t", "Are you there?");
		Harness.call(run.backend, "chat", ((Hashtable) Harness.get(run.backend, "accounts")).get("15550000002"), line);
		for (int t = 0; t < 200 && !Boolean.TRUE.equals(Harness.get(header, "newMessage")); t++) Thread.sleep(50);
		assertEquals(Boolean.TRUE, Harness.get(header, "newMessage"));
	}
}
