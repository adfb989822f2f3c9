package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class MediaJobsTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
		Harness.fsRoot = null;
	}

	/** A phone file system with one small JPG, plus padding bytes when big. */
	static File phone(boolean big) throws Exception {
		File root = Files.createTempDirectory("phone").toFile();
		File dir = new File(root, "c/photos");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "cat.jpg"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		if (big) out.write(new byte[300000]);
		out.close();
		return root;
	}

	/** Moves the focus down the list (up once it stops at the end) until its focused row shows label, then presses Fire. */
	void pick(Object list, String label) throws Exception {
		Object row = Harness.call(list, "getSelectedChild");
		String text = row == null ? "" : run.text(row);
		for (int i = 0, key = Harness.DOWN; i < 20 && text.indexOf(label) < 0; i++) {
			run.key(key);
			for (int t = 0; t < 40 && Harness.call(list, "getSelectedChild") == row; t++) Thread.sleep(50);
			if (Harness.call(list, "getSelectedChild") == row) key = Harness.UP;
			row = Harness.call(list, "getSelectedChild");
			text = row == null ? "" : run.text(row);
		}
		assertTrue("no row " + label + ": " + text, text.indexOf(label) >= 0);
		run.key(Harness.FIRE);
	}

	/** Home > the row of that label. */
	void home(String label) throws Exception {
		Object home = run.waitFor("HomeScreen", 5000);
		for (int t = 0; t < 100 && Harness.get(home, "menuList") == null; t++) Thread.sleep(50);
		pick(Harness.get(home, "menuList"), label);
	}

	/** Home > Share Media: the own online album tab (Photo Hub) once its albums arrived. */
	Object shareMedia() throws Exception {
		home("Share Media");
		return run.waitFor("Holidays", 10000);
	}

	/** The photos the stub keeps in album n of its seed data. */
	Vector photos(int n) {
		return (Vector) Harness.get(((Vector) Harness.get(run.backend, "albums")).elementAt(n), "photos");
	}

	/** Waits for the photo screen of the album of that title. */
	Object album(String title) throws Exception {
		for (int t = 0; t < 200; t++, Thread.sleep(50)) {
			Object s = run.screen();
			if (s.getClass().getSimpleName().equals("PhotoAlbumScreen") && title.equals(Harness.get(Harness.get(s, "album"), "title"))) return s;
		}
		throw new AssertionError("no album " + title + "; showing " + run.describe());
	}

	/** Options > upload > the phone's photo > upload, from the own album's photo screen. */
	void uploadFromPhone() throws Exception {
		run.waitFor("Up the hill", 10000);
		run.key(Harness.SOFT_LEFT);
		run.waitFor("PopUpMenuScreen", 5000);
		run.key(Harness.FIRE);
		album("Local photos");
		run.key(Harness.FIRE);
		run.waitFor("ContextMenuScreen", 5000);
		run.key(Harness.FIRE);
	}

	@Test
	public void ownAlbumPhotoOpensInTheViewer() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		Object albums = shareMedia();
		assertTrue(run.text(albums).indexOf("Photo Hub|phone|youtube") >= 0);
		run.key(Harness.FIRE);
		run.waitFor("PhotoAlbumScreen", 5000);
		run.waitFor("Up the hill", 10000);
		run.key(Harness.FIRE);
		Object viewer = run.waitFor("ImageViewerScreen", 5000);
		assertTrue(run.text(viewer).indexOf("At the beach") >= 0);
	}

	@Test
	public void emptyPhoneTabSaysSo() throws Exception {
		Harness.fsRoot = Files.createTempDirectory("phone").toFile();
		new File(Harness.fsRoot, "c").mkdir();
		run = Harness.signedIn("15550000001", "1234");
		shareMedia();
		run.key(Harness.RIGHT);
		run.waitFor("unable to retrieve any photos", 10000);
	}

	/** View Wall > Options > Post Media: the photo picker in share mode. */
	void postMedia() throws Exception {
		home("View Wall");
		run.waitFor("WallScreen", 5000);
		Thread.sleep(500);
		run.key(Harness.SOFT_LEFT);
		run.waitFor("PopUpMenuScreen", 5000);
		run.key(Harness.DOWN);
		run.key(Harness.FIRE);
		run.waitFor("Holidays", 10000);
	}

	/** Sends the share text box with that text; returns the post it made on Alice's wall. */
	Object send(String text) throws Exception {
		run.waitFor("Enter Message:", 5000);
		run.type(text, "Send");
		for (int t = 0; t < 100; t++, Thread.sleep(50)) {
			Vector posts = (Vector) Harness.get(((Vector) ((Hashtable) Harness.get(run.backend, "walls")).get("15550000001")).elementAt(0), "posts");
			if (text.equals(Harness.call(posts.lastElement(), "get", "m"))) return posts.lastElement();
		}
		throw new AssertionError("no post " + text);
	}

	@Test
	public void photoIsSharedInAChat() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		photoHubFriends();
		run.key(Harness.FIRE);
		run.waitFor("ContextMenuScreen", 5000);
		run.key(Harness.FIRE);
		for (int t = 0; t < 100 && !run.screen().getClass().getSimpleName().equals("ChatScreen"); t++) Thread.sleep(50);
		Thread.sleep(500);
		run.key(Harness.SOFT_LEFT);
		run.waitFor("PopUpMenuScreen", 5000);
		run.key(Harness.DOWN);
		run.key(Harness.FIRE);
		run.waitFor("may not receive", 5000);
		run.key(Harness.FIRE);
		run.waitFor("Holidays", 10000);
		Thread.sleep(300);
		run.key(Harness.FIRE);
		run.waitFor("Up the hill", 10000);
		run.key(Harness.FIRE);
		run.waitFor("Enter Message:", 5000);
		run.type("Look", "Send");
		Vector held = (Vector) Harness.get(((Hashtable) Harness.get(run.backend, "accounts")).get("15550000002"), "held");
		for (int t = 0; t < 300 && String.valueOf(held).indexOf("Look") < 0; t++) Thread.sleep(50);
		assertTrue(String.valueOf(held), String.valueOf(held).indexOf("a=photos:photo?s=pics&u=alice%40pics&p=") >= 0);
	}

	@Test
	public void videoIsSharedOnTheWall() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		postMedia();
		run.key(Harness.LEFT);
		run.waitFor("City lights", 10000);
		run.key(Harness.FIRE);
		run.waitFor("Video list: Featured", 5000);
		run.key(Harness.FIRE);
		run.waitFor("ContextMenuScreen", 5000);
		run.key(Harness.FIRE);
		Object post = send("Watch");
		assertEquals("videos:video?v=demo:v1&c=demo", Harness.call(post, "get", "a"));
	}

	@Test
	public void phonePhotoIsUploadedInChunksAndShowsInTheAlbum() throws Exception {
		Harness.fsRoot = phone(false);
		run = Harness.signedIn("15550000001", "1234");
		shareMedia();
		run.key(Harness.FIRE);
		uploadFromPhone();
		run.waitFor("Photo upload in progress", 5000);
		run.key(Harness.SOFT_LEFT);
		Object album = run.waitFor("Posted with Pixaro", 10000);
		assertEquals("PhotoAlbumScreen", album.getClass().getSimpleName());
		assertEquals(3, photos(0).size());
	}

	/** A photo sent while another is still uploading waits, then goes out numbered from its own first chunk. */
	@Test
	public void aPhotoQueuedBehindAnotherIsUploadedToo() throws Exception {
		Harness.fsRoot = phone(true);
		run = Harness.signedIn("15550000001", "1234");
		Object queue = Harness.call(run.app(), "getUploadController");
		for (int i = 0; i < 2; i++) {
			Object source = run.cls("com.valrivel.shared.upload.UploadSource").getConstructor(String.class, String.class, String.class).newInstance("Cat " + i, "", "PNG");
			Object album = run.cls("com.valrivel.shared.upload.UploadDestination").getConstructor(String.class, Object.class).newInstance("pics", "a1");
			assertEquals(Boolean.TRUE, Harness.call(queue, "upload", "file:///c/photos/cat.jpg", source, album));
		}
		for (int t = 0; t < 200 && photos(0).size() < 4; t++) Thread.sleep(50);
		assertEquals(4, photos(0).size());
	}

	@Test
	public void largePhotoAsksFirst() throws Exception {
		Harness.fsRoot = phone(true);
		run = Harness.signedIn("15550000001", "1234");
		shareMedia();
		run.key(Harness.FIRE);
		uploadFromPhone();
		run.waitFor("large photo upload", 5000);
		run.key(Harness.SOFT_RIGHT);
		album("Holidays");
		Thread.sleep(1500);
		assertEquals(2, photos(0).size());
		uploadFromPhone();
		run.waitFor("large photo upload", 5000);
		run.key(Harness.SOFT_LEFT);
		for (int t = 0; t < 200 && photos(0).size() == 2; t++) Thread.sleep(50);
		assertEquals(3, photos(0).size());
	}

	@Test
	public void videoTabListsChannelsVideosAndPlays() throws Exception {
		final Vector urls = new Vector();
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				urls.addElement(text);
			}
		});
		run = Harness.signedIn("15550000001", "1234");
		shareMedia();
		run.key(Harness.LEFT);
		run.waitFor("City lights", 10000);
		assertEquals("VideoChannelListScreen", run.screen().getClass().getSimpleName());
		run.key(Harness.FIRE);
		run.waitFor("Video list: Featured", 5000);
		run.key(Harness.FIRE);
		for (int t = 0; t < 100 && urls.isEmpty(); t++) Thread.sleep(50);
		assertTrue(String.valueOf(urls).indexOf("videos:video?v=demo:v1") >= 0);
	}

	static Object view(Object people) {
		int i = ((Integer) Harness.get(people, "index")).intValue();
		return i < 0 ? null : ((String[]) Harness.get(people, "sectionTitles"))[i];
	}

	/** Friend Chat > the Photo Hub view, Bob's row focused. */
	Object photoHubFriends() throws Exception {
		home("Friend Chat");
		Object people = run.waitFor("FriendChatScreen", 5000);
		for (int v = 0; v < 60 && !"Photo Hub".equals(view(people)); v++, Thread.sleep(100)) {
			if (v % 6 == 0) run.key(Harness.RIGHT);
		}
		for (int v = 0; v < 60 && run.text(Harness.get(people, "chatList")).indexOf("bob@pics") < 0; v++) Thread.sleep(100);
		Thread.sleep(300);
		return people;
	}

	/** Friend Chat > the Photo Hub view > Bob > Profile > Options > Photos. */
	Object friendsPhotos() throws Exception {
		photoHubFriends();
		run.key(Harness.FIRE);
		run.waitFor("ContextMenuScreen", 5000);
		run.key(Harness.DOWN);
		run.key(Harness.FIRE);
		run.waitFor("bob@pics", 5000);
		run.key(Harness.SOFT_LEFT);
		run.waitFor("PopUpMenuScreen", 5000);
		for (int k = 0; k < 3; k++) run.key(Harness.DOWN);
		run.key(Harness.FIRE);
		return run.waitFor("AlbumListScreen", 5000);
	}

	@Test
	public void friendsAlbumsOpenFromTheProfile() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		friendsPhotos();
		run.waitFor("Trips", 10000);
		run.key(Harness.FIRE);
		run.waitFor("By the lake", 10000);
	}

	@Test
	public void friendWithoutAlbumsShowsNoAlbumsFound() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		((Vector) Harness.get(run.backend, "albums")).removeElementAt(1);
		friendsPhotos();
		run.waitFor("No albums found", 10000);
	}
}
