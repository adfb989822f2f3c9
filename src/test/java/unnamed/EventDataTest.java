package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.junit.Test;

public class EventDataTest {

	private static byte[] frames(EventData[] events) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < events.length; i++) events[i].writeTo(out);
		return out.toByteArray();
	}

	@Test
	public void framesWrittenByWriteToReadBack() throws IOException {
		Hashtable props = new Hashtable();
		props.put("p_id", "S2");
		props.put("data", new byte[] {'S', '!', 0, -1});
		InputStream in = new ByteArrayInputStream(frames(new EventData[] {new EventData("publish", props), new EventData("leave")}));

		EventData first = FileResource.readProperties(in);
		assertEquals("publish", first.getEventName());
		assertEquals("S2", first.getString("p_id"));
		assertArrayEquals(new byte[] {'S', '!', 0, -1}, (byte[]) first.get("data"));
		assertEquals("leave", FileResource.readProperties(in).getEventName());
	}

	@Test(expected = IOException.class)
	public void frameShorterThanItsLengthFails() throws IOException {
		byte[] frame = frames(new EventData[] {new EventData("leave")});
		FileResource.readProperties(new ByteArrayInputStream(frame, 0, frame.length - 1));
	}
}
