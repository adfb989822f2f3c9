/*
 * Replacement (stand-in) of the program's backend server, for local runs on 127.0.0.1.
 * This class is its pushlet transport: join-listen, refresh, publish, unsubscribe and leave,
 * framed with the project's own EventData and RapCodec. Backend answers the published messages.
 * Start: java -cp <client classes>:<stub classes> server.Main PORT [DATA_FILE]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Executors;

import unnamed.EventData;
import unnamed.QueuedMessage;
import unnamed.RapCodec;
import unnamed.RapObject;

public final class Main implements HttpHandler {
	static final long POLL_MS = 20000L;
	static final String WAIT_MS = "300";

	private final Backend backend;
	private final Hashtable sessions = new Hashtable();
	private int lastSession;
	private final String runId = Long.toString(System.currentTimeMillis() % 1000000000L, 36);

	/** One pushlet session (p_id): the messages waiting for its listener. */
	static final class Session {
		final String id;
		final Vector queue = new Vector();
		boolean closed;
		volatile long seen = System.currentTimeMillis();

		Session(String id) {
			this.id = id;
		}

		synchronized void push(QueuedMessage m) {
			queue.addElement(m);
			notifyAll();
		}

		/** A session whose listener stopped polling for a minute counts as gone. */
		boolean alive() {
			return !closed && System.currentTimeMillis() - seen < 60000L;
		}

		synchronized QueuedMessage[] take(long waitMs) {
			long end = (seen = System.currentTimeMillis()) + waitMs;
			long left;
			while (queue.isEmpty() && !closed && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			long linger = System.currentTimeMillis() + 50L;
			while (waitMs > 0 && !queue.isEmpty() && !closed && (left = linger - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
			QueuedMessage[] out = new QueuedMessage[queue.size()];
			queue.copyInto(out);
			queue.removeAllElements();
			seen = System.currentTimeMillis();
			return out;
		}

		synchronized void close() {
			closed = true;
			notifyAll();
		}
	}

	Main(Backend backend) {
		this.backend = backend;
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		String data = args.length > 1 ? args[1] : "stubs/server/data.txt";
		Backend backend = new Backend("http://127.0.0.1:" + port + "/img/");
		backend.load(data);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		http.createContext("/", new Main(backend));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		log("listening on http://127.0.0.1:" + port + "/pushlet?v=1 (data " + data + ")");
	}

	static void log(String s) {
		System.out.println(System.currentTimeMillis() % 100000000L + " " + s);
	}

	/** Short text of a payload for the log. */
	public static String show(Object o) {
		if (o instanceof Object[]) {
			StringBuffer s = new StringBuffer("[");
			Object[] a = (Object[]) o;
			for (int i = 0; i < a.length; i++) s.append(i > 0 ? ", " : "").append(show(a[i]));
			return s.append(']').toString();
		}
		if (o instanceof byte[]) return "byte[" + ((byte[]) o).length + "]";
		if (o instanceof unnamed.Transferrable) return show(((unnamed.Transferrable) o).toDictionary());
		if (o instanceof RapObject) {
			RapObject r = (RapObject) o;
			StringBuffer s = new StringBuffer(r.getClassName() == null ? "{" : r.getClassName().substring(r.getClassName().lastIndexOf('.') + 1) + "{");
			Object[] keys = r.keys();
			for (int i = 0; i < keys.length; i++) s.append(i > 0 ? ", " : "").append(keys[i]).append('=').append(show(r.get(keys[i])));
			return s.append('}').toString();
		}
		return String.valueOf(o);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Hashtable params = parseQuery(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/img/")) {
				byte[] img = backend.imageBytes(path.substring(5), -1, -1, "PNG");
				reply(ex, img == null ? 404 : 200, img == null ? new byte[0] : img);
				return;
			}
			if (path.equals("/redirect")) {
				ex.getResponseHeaders().set("Location", params.get("scheme") + "://" + params.get("url"));
				reply(ex, 302, new byte[0]);
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			if (body.length > 0) {
				readEvent(body, params);
			}
			String event = (String) params.get("p_event");
			if ("join-listen".equals(event)) {
				join(ex);
			} else if ("refresh".equals(event)) {
				refresh(ex, session((String) params.get("p_id")));
			} else if ("publish".equals(event)) {
				publish(ex, params);
			} else if ("unsubscribe".equals(event) || "leave".equals(event)) {
				Session s = session((String) params.get("p_id"));
				if (s == null) {
					reply(ex, 401, new byte[0]);
					return;
				}
				log(event + " " + s.id);
				synchronized (sessions) {
					sessions.remove(s.id);
				}
				s.close();
				replyEvents(ex, new EventData[] {event(event + "-ack", null, null)});
			} else {
				Hashtable p = new Hashtable();
				p.put("p_reason", "unknown event " + event);
				replyEvents(ex, new EventData[] {event("nack", p, null)});
			}
		} catch (Throwable t) {
			log("error " + t);
			t.printStackTrace();
			reply(ex, 500, new byte[0]);
		}
	}

	private void join(HttpExchange ex) throws IOException {
		Session s;
		synchronized (sessions) {
			s = new Session(runId + "-" + (++lastSession));
			sessions.put(s.id, s);
		}
		log("join-listen -> " + s.id);
		Vector frames = new Vector();
		frames.addElement(event("join-listen-ack", null, s.id));
		QueuedMessage[] waiting = s.take(0L);
		if (waiting.length > 0) frames.addElement(dataEvent(s, waiting));
		frames.addElement(refreshEvent(s));
		EventData[] out = new EventData[frames.size()];
		frames.copyInto(out);
		replyEvents(ex, out);
	}

	private void refresh(HttpExchange ex, Session s) throws IOException {
		if (s == null || s.closed) {
			reply(ex, 401, new byte[0]);
			return;
		}
		QueuedMessage[] msgs = s.take(POLL_MS);
		if (s.closed) {
			reply(ex, 401, new byte[0]);
			return;
		}
		EventData first = msgs.length > 0 ? dataEvent(s, msgs) : event("hb", null, s.id);
		replyEvents(ex, new EventData[] {first, refreshEvent(s)});
	}

	private void publish(HttpExchange ex, Hashtable params) throws IOException {
		Session s = session((String) params.get("p_id"));
		if (s == null) {
			reply(ex, 401, new byte[0]);
			return;
		}
		s.seen = System.currentTimeMillis();
		String appSid = (String) params.get("x_app_sid");
		Object data = params.get("data");
		QueuedMessage[] msgs = data instanceof byte[] ? (QueuedMessage[]) new RapCodec((byte[]) data, false).readObject(null) : new QueuedMessage[0];
		backend.publish(appSid != null ? appSid : s.id, s, msgs);
		replyEvents(ex, new EventData[] {event("publish-ack", null, s.id)});
	}

	private Session session(String id) {
		synchronized (sessions) {
			return id == null ? null : (Session) sessions.get(id);
		}
	}

	private static EventData event(String name, Hashtable props, String pid) {
		Hashtable p = props == null ? new Hashtable() : props;
		if (pid != null) p.put("p_id", pid);
		return new EventData(name, p);
	}

	private static EventData refreshEvent(Session s) {
		Hashtable p = new Hashtable();
		p.put("p_wait", WAIT_MS);
		return event("refresh", p, s.id);
	}

	private static EventData dataEvent(Session s, QueuedMessage[] msgs) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < msgs.length; i++) {
			names.append(' ').append(msgs[i].code).append('/').append(msgs[i].subcode);
			msgs[i] = Backend.onWire(msgs[i]);
		}
		log("data -> " + s.id + names);
		Hashtable p = new Hashtable();
		p.put("p_from", "pushletServerId");
		p.put("p_subject", "/maelstrom");
		p.put("data", new RapCodec(null, true).build(msgs));
		return event("data", p, s.id);
	}

	/** The body is one frame in EventData.writeTo's format; its attributes join the query's. */
	private static void readEvent(byte[] body, Hashtable params) throws IOException {
		byte[] frame = RapCodec.readByteArray(new java.io.ByteArrayInputStream(body), -1);
		RapObject ro = (RapObject) new RapCodec(frame, false).readObject((Stack) null);
		Object[] keys = ro.keys();
		for (int i = 0; i < keys.length; i++) {
			Object v = ro.get(keys[i]);
			if (v != null) params.put(keys[i], v);
		}
	}

	private static void replyEvents(HttpExchange ex, EventData[] events) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < events.length; i++) events[i].writeTo(out);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		reply(ex, 200, out.toByteArray());
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Hashtable parseQuery(String query) throws IOException {
		Hashtable p = new Hashtable();
		if (query == null) return p;
		String[] parts = query.split("&");
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(parts[i].substring(0, eq), "UTF-8"), URLDecoder.decode(parts[i].substring(eq + 1), "UTF-8"));
		}
		return p;
	}
}
