package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class TransportTest {
	private HttpServer server;
	private final Vector requests = new Vector();
	private final Vector calls = new Vector();

	private static void frame(OutputStream out, String name, String key, String value) throws IOException {
		EventData ev = new EventData(name);
		ev.put(key, value);
		ev.writeTo(out);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void joinRefusedWith401JoinsAgain() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pushlet", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getQuery();
				requests.addElement(query);
				if (requests.size() == 1) {
					ex.sendResponseHeaders(401, -1);
					ex.close();
					return;
				}
				ex.sendResponseHeaders(200, 0);
				OutputStream out = ex.getResponseBody();
				if (query.indexOf("p_event=join-listen") >= 0) {
					frame(out, "join-listen-ack", "p_id", "S1");
					frame(out, "refresh", "p_wait", "10");
				} else {
					frame(out, "hb", "p_id", "S1");
					frame(out, "abort", "p_id", "S1");
				}
				out.close();
			}
		});
		server.start();
		final PushletSession session = new PushletSession("http://127.0.0.1:" + server.getAddress().getPort() + "/pushlet?v=1", "test");
		final String listen = session.url + "&p_event=join-listen&p_format=xml&p_mode=pull&p_subject=/maelstrom";
		PushletListener listener = new PushletListener() {
			public void onAbort() {
				calls.addElement("end");
			}
			public void onData(EventData ev) {
				calls.addElement("data");
			}
			public void onHeartbeat() {
				calls.addElement("hb");
				session.subscription.close();
			}
			public void onJoined() {
				calls.addElement("joined " + session.sessionId);
			}
			public void onError(Throwable t) {
				calls.addElement(t instanceof SessionException ? "expired" : "error " + t);
				session.subscription = new Subscription(session, this, listen);
				session.subscription.start();
			}
		};
		session.subscription = new Subscription(session, listener, listen);
		session.subscription.start();
		for (int i = 0; i < 100 && !calls.contains("hb"); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertEquals("[expired, joined S1, hb]", calls.toString());
		assertEquals(3, requests.size());
		assertTrue(((String) requests.elementAt(1)).endsWith("p_event=join-listen&p_format=xml&p_mode=pull&p_subject=/maelstrom"));
		assertEquals("v=1&p_event=refresh&p_id=S1", requests.elementAt(2));
	}
}
