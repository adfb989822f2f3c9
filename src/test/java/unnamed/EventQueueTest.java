package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class EventQueueTest {

	@Test
	public void deliversByTypeAndSubtypeUntilUnregistered() throws Exception {
		final Vector got = new Vector();
		CommandHandler handler = new CommandHandler() {
			public void handleCommand(int type, int subtype, Object data) {
				got.addElement(type + "/" + subtype);
			}
		};
		EventQueue queue = new EventQueue();
		queue.register(handler, 5);
		queue.register(handler, 10004, 2);
		Thread worker = new Thread(queue);
		worker.setDaemon(true);
		worker.start();

		queue.dispatch(5, 1, null);
		queue.dispatch(10004, 3, null);
		queue.dispatch(10004, 2, null);
		queue.dispatch(6, 1, null);
		queue.dispatch(9, 9, null);
		Thread.sleep(300);
		queue.unregister(handler);
		queue.dispatch(5, 2, null);
		Thread.sleep(300);

		assertEquals("[5/1, 10004/2]", got.toString());
	}

	@Test
	public void aHandlerThatUnregistersWhileHandlingLeavesTheNextOneItsEvent() throws Exception {
		final Vector got = new Vector();
		final EventQueue queue = new EventQueue();
		queue.register(new CommandHandler() {
			public void handleCommand(int type, int subtype, Object data) {
				got.addElement("once");
				queue.unregister(this);
			}
		}, 5);
		queue.register(new CommandHandler() {
			public void handleCommand(int type, int subtype, Object data) {
				got.addElement("always");
			}
		}, 5);
		Thread worker = new Thread(queue);
		worker.setDaemon(true);
		worker.start();

		queue.dispatch(5, 1, null);
		queue.dispatch(5, 2, null);
		Thread.sleep(300);

		assertEquals("[once, always, always]", got.toString());
	}
}
