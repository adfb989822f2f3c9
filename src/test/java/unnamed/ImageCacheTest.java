package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.valrivel.client.system.cache.CachedImage;
import com.valrivel.shared.upload.UploadDestination;
import com.valrivel.shared.upload.UploadSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

public class ImageCacheTest {

	private final ByteStore memory = new MemoryStore();

	private static final Platform clock = new Platform() {
		public void exit() {}
		public String getSystemProperty(String key) { return null; }
		public int getScreenWidth() { return 0; }
		public boolean platformRequest(String key, boolean defaults) { return defaults; }
		public int getPermission(String key) { return 0; }
		public Object getService(Class svc) { return null; }
		public Object openConnection(String key) { return null; }
		public long currentTimeMillis() { return System.currentTimeMillis(); }
		public void vibrate() {}
		public long getTotalMemory() { return 0; }
		public String getJadProperty(String key) { return null; }
		public long getFreeMemory() { return 0; }
		public int getScreenHeight() { return 0; }
		public long getUsedMemory() { return 0; }
		public int getVersion() { return 0; }
	};

	@Test
	public void serverImagesOutliveASaveAndReload() {
		ImageCache cache = new ImageCache(memory, null, null, clock, null, null);
		cache.linkAliases("photo:1:thumb", "photo:1", 1);
		cache.findImage("photo:1:thumb").putImage(8, 6, new byte[] {1, 2, 3}, 16, 12);

		cache.pause();
		assertNull(cache.findImage("photo:1:thumb"));
		cache.resume();

		CachedImage thumb = cache.findImage("photo:1:thumb");
		assertEquals("photo:1:thumb", thumb.getUrl());
		assertEquals(1, thumb.getType());
		assertEquals(2, thumb.getPriority());
		thumb.releaseImages();
		assertEquals(2, thumb.getPriority());
		// holds nothing of its own, so it is not saved
		assertNull(cache.findImage("photo:1"));
		thumb.clearImages();
		assertFalse(thumb.isPersistent());
	}

	@Test
	public void aServerImageIsRequestedOnceUntilItArrives() {
		final Vector requested = new Vector();
		UploadController queue = new UploadController() {
			public void postEvent(int type, int code, Object data, int flags, long timeoutMillis) {
				Object[] request = (Object[]) data;
				requested.addElement(type + "/" + code + " " + request[0] + " " + request[1]);
			}
			public void send(QueuedMessage[] messages) {}
			public int getState() { return 0; }
			public boolean upload(String name, UploadSource source, UploadDestination destination) { return false; }
			public void start() {}
			public void setMode(int mode) {}
			public void stop() {}
			public void init() {}
			public void close() {}
			public void pause() {}
			public void resume() {}
		};
		ImageCache cache = new ImageCache(memory, null, queue, clock, null, null);

		assertNull(cache.getImage("avatar:7", 32, 32, false, "PNG", 0, false));
		assertNull(cache.getImage("avatar:7", 32, 32, false, "PNG", 0, false));
		cache.findImage("avatar:7").putImage(32, 32, new byte[] {1}, 64, 64);
		assertNull(cache.getImage("avatar:7", 48, 48, false, "PNG", 0, false));

		assertEquals("[10004/1 avatar:7 32, 10004/1 avatar:7 48]", requested.toString());
	}

	@Test
	public void storedSignInSettingsOutliveASaveAndReload() {
		ImageCache cache = new ImageCache(memory, null, null, clock, null, null);
		cache.setUserSettings(new UserSettings());
		cache.setPartitionPrefix("447700900123");
		UserSettings root = cache.getUserSettings();
		root.setUserId("447700900123");
		root.setPin("1234");
		root.setLastSignInTime(42L);
		root.setGroupsTab(2);

		cache.pause();
		cache.resume();

		assertEquals("447700900123", root.getUserId());
		assertEquals("1234", root.getPin());
		assertEquals(new Long(42L), root.store.load("settings", "l", false));
		assertEquals(new Integer(2), root.store.load("settings", "g", true));
		assertNull(root.store.load("settings", "g", false));
	}

	/** A JPEG stream that gives its first bytes (FF D8 FF D8: the file's and the thumbnail's start markers), then fails as a dropped connection does. */
	private static InputStream failingAfter(final int bytes) {
		return new InputStream() {
			int read;

			public int read() throws IOException {
				if (read == bytes) throw new IOException("connection dropped");
				return read++ % 2 == 0 ? 0xFF : 0xD8;
			}
		};
	}

	@Test(timeout = 10000)
	public void aThumbnailReadEndsWhenItsStreamFails() {
		assertNull(ThumbnailExtractor.readThumbnail(failingAfter(2)));
		assertNull(ThumbnailExtractor.readThumbnail(failingAfter(4)));
	}
}
