package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrivel.client.framework.model.chat.DialogMessage;
import com.valrivel.messaging.Contact;
import com.valrivel.messaging.ContactId;
import com.valrivel.messaging.Group;
import com.valrivel.shared.DialogItem;
import com.valrivel.shared.communities.CommunityDescriptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

public class GroupChatTest {

	private final Vector events = new Vector();
	private final Vector registrations = new Vector();
	private final Vector riverItems = new Vector();
	private final Contact me = new Contact("Me", "447700900123", 8);

	private final EventBus bus = new EventBus() {
		public void register(CommandHandler handler, int key) {
			registrations.addElement(key + "/-1");
		}

		public void register(CommandHandler handler, int key, int flag) {
			registrations.addElement(key + "/" + flag);
		}

		public void dispatch(int id, int code, Object command) {
			events.addElement(id + "/" + code);
		}

		public void dispatchWithPriority(int id, int code, Object command, int delay) {
			events.addElement(id + "/" + code);
		}

		public void unregister(CommandHandler handler) {
		}

		public void stop() {
		}
	};

	private final ScreenHost host = new ScreenHost() {
		public void addItem(RiverEvent event) {
			riverItems.addElement(event);
		}

		public BaseScreen currentScreen() {
			return null;
		}

		public GroupsScreen getModel() {
			return null;
		}

		public void setModel(GroupsScreen model) {
		}
	};

	private static Object stub(Class type, final Object[] answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				for (int i = 0; i < answers.length; i += 2) {
					if (method.getName().equals(answers[i])) {
						return answers[i + 1] instanceof Contact && args != null ? new Contact("Ann", (String) args[0], 8) : answers[i + 1];
					}
				}
				return null;
			}
		});
	}

	private GroupsController start() {
		CommunityDescriptor own = new CommunityDescriptor();
		Dictionary d = DictionaryFactory.create();
		d.put("n", "xumii");
		d.put("i", new Integer(8));
		d.put("f", new int[0]);
		own.fromDictionary(d);
		final CommunityManager communities = new CommunityManager();
		Vector descriptors = new Vector();
		descriptors.addElement(own);
		communities.handleCommand(10014, 7, descriptors);
		final ContactBook book = (ContactBook) stub(ContactBook.class, new Object[] {"getIdentities", new Contact[] {me}, "findContactByNumber", me});
		Platform clock = (Platform) stub(Platform.class, new Object[] {"currentTimeMillis", new Long(System.currentTimeMillis())});
		new App(clock, bus, null, null) {
			{
				contactBook = book;
				registry.put("communities", communities);
			}

			public void shutdown() {
			}

			public Vector getExitPrompts() {
				return null;
			}
		};
		return new GroupsController(host);
	}

	private Group band() {
		Group group = new Group("Band");
		group.id = "g1";
		group.ownerId = "447700900999";
		group.ownerName = "Bob";
		group.members.addElement(new ContactId("xumii", me.getAlias()));
		return group;
	}

	@Test
	public void aMemberLineReachesTheGroupChatAndTheRiver() {
		GroupsController groups = start();
		Group group = band();
		groups.handleCommand(10006, 2, new Object[] {new Integer(-1), group});

		groups.handleCommand(10006, 10, new DialogItem("xumii", "447700900456", "groups", "g1", "hello", null, 5000L));

		Vector lines = groups.getMessages(group);
		assertEquals(1, lines.size());
		DialogMessage line = (DialogMessage) lines.elementAt(0);
		assertEquals("hello", line.text);
		assertEquals("447700900456", line.contact.getAlias());
		assertSame(group, line.peer);
		assertEquals(1, riverItems.size());
		RiverEvent notice = (RiverEvent) riverItems.elementAt(0);
		assertEquals("Band Group", notice.getLabel());
		assertSame(line, notice.source);
		assertTrue(events.contains("24/0"));
	}

	@Test
	public void ownLinesRaiseNoRiverItem() {
		GroupsController groups = start();
		Group group = band();
		groups.handleCommand(10006, 2, new Object[] {new Integer(-1), group});

		groups.handleCommand(10006, 10, new DialogItem("xumii", me.getAlias(), "groups", "g1", "me too", null, 0L));

		assertEquals(1, groups.getMessages(group).size());
		assertEquals(0, riverItems.size());
		assertFalse(events.contains("24/0"));
	}

	@Test
	public void onlyAFailedGroupRequestIsReported() {
		GroupsController groups = start();
		assertTrue(registrations.contains("7/0"));

		groups.handleCommand(7, 0, new QueuedMessage(10003, 2, null));
		assertFalse(events.contains("5/8"));
		groups.handleCommand(7, 0, new QueuedMessage(10006, 9, null));
		assertTrue(events.contains("5/8"));
	}
}
