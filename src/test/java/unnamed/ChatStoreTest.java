package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.Group;

import java.util.Vector;

import org.junit.Test;

public class ChatStoreTest {

	private final ByteStore memory = new MemoryStore();

	@Test
	public void savedChatsComeBackAfterASaveAndReload() {
		ImageCache cache = new ImageCache(memory, null, null, null, null, null);
		cache.setPartitionPrefix("447700900123");
		Contact ann = new Contact("Ann", "447700900456", 8);
		ann.putData("im", "ann@im");
		DialogMessage line = new DialogMessage("hi", 1797506724000L, "photos:7", ann, ann);
		line.read = true;
		Group group = new Group("Band");
		group.id = "g1";
		DialogMessage notice = new DialogMessage("", 1797506725000L, null, ann, group);
		notice.notice = "ann left";
		Vector chat = new Vector();
		chat.addElement(line);
		chat.addElement(notice);
		cache.store("chat", "xumii:447700900456", chat, true);

		cache.pause();
		cache.resume();

		Vector read = (Vector) cache.load("chat", "xumii:447700900456", true);
		DialogMessage first = (DialogMessage) read.elementAt(0);
		assertEquals("hi", first.text);
		assertEquals(1797506724000L, first.time);
		assertEquals("photos:7", first.attachment);
		assertEquals(ann, first.contact);
		assertEquals("ann@im", ((Contact) first.peer).getData("im"));
		assertTrue(first.read);
		assertNull(first.notice);
		DialogMessage second = (DialogMessage) read.elementAt(1);
		assertEquals(group, second.peer);
		assertEquals("ann left", second.getSubject());
	}
}
