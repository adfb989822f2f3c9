package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valrivel.client.framework.gadget.GadgetDescriptor;
import com.valrivel.client.system.updates.Update;
import com.valrivel.shared.feed.FeedEntry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

public class RiverTest {

	private static Object stub(Class type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getReturnType() == int.class ? (Object) new Integer(0) : null;
			}
		});
	}

	private static Update news(String group, String title, long time) {
		FeedEntry entry = new FeedEntry();
		entry.title = title;
		entry.source = "news";
		entry.group = group;
		entry.lastModified = new Long(time);
		return new Update(10000, String.valueOf(title).hashCode(), entry.source, entry.icon, 8, entry, entry.title, time);
	}

	private static MessageFeedController river() {
		new App((Platform) stub(Platform.class), (EventBus) stub(EventBus.class), null, (ResourceProvider) stub(ResourceProvider.class)) {
			public void shutdown() {
			}

			public Vector getExitPrompts() {
				return null;
			}
		};
		return new MessageFeedController(new GadgetDescriptor("MainGadget", true, false, "", 0, "", ""));
	}

	@Test
	public void aFeedUpdateBecomesANewsRowThatReplacesItsGroup() {
		MessageFeedController river = river();
		river.onMessageEvent(null, 4, news("weather", "Rain", 1000L));
		river.onMessageEvent(null, 4, news("weather", "Sun", 2000L));

		Vector rows = river.getMessageList().items;
		assertEquals(1, rows.size());
		RiverEvent row = (RiverEvent) rows.elementAt(0);
		assertEquals("Sun", row.message);
		assertEquals(32, row.type & EventFilter.toMask(2));
		assertEquals(0, row.type & EventFilter.toMask(1));
		assertSame(FeedEntry.class, row.source.getClass());
	}

	@Test
	public void aNewsUpdateWithoutATitleIsListedBesideAnother() {
		MessageFeedController river = river();
		river.onMessageEvent(null, 4, news("weather", "Rain", 1000L));
		river.onMessageEvent(null, 4, news("sport", null, 2000L));

		assertEquals(2, river.getMessageList().items.size());
	}
}
