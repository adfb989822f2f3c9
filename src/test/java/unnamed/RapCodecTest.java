package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrivel.shared.DialogItem;

import org.junit.Test;

public class RapCodecTest {

	@Test
	public void batchWithDialogItemSurvivesRoundTrip() {
		DialogItem item = new DialogItem("own", "u1", "chats", "u2", "hi \u00e9\u20ac", null, 1797506724000L);
		QueuedMessage[] batch = {
			new QueuedMessage(10003, 2, item, 5000L, 1),
			new QueuedMessage(10002, 1, null)
		};
		assertTrue(RapCodec.isSerializable(batch));
		PayloadBuilder builder = new RapCodec(null, true);
		byte[] data = builder.build(batch);

		QueuedMessage[] read = (QueuedMessage[]) new RapCodec(data, false).readObject(null);
		assertEquals(2, read.length);
		assertEquals(10003, read[0].code);
		assertEquals(2, read[0].subcode);
		assertEquals(item, read[0].payload);
		assertEquals(0, read[0].priority);
		assertEquals(10002, read[1].code);
		assertEquals(1, read[1].subcode);
		assertNull(read[1].payload);
	}

	@Test
	public void aValueTaggedOnlyAsCompressedIsReadDecompressed() throws Exception {
		// 'z', the length of what follows, the length once decompressed, 'l', a flag byte of literals
		byte[] data = "z7!3!l_abc".getBytes("ISO-8859-1");
		data[6] = (byte) 0xFF;
		assertEquals("abc", new String((byte[]) new RapCodec(data, false).readObject(null), "ISO-8859-1"));
	}
}
