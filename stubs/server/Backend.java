/*
 * Replacement (stand-in) of the program's backend server: the state it keeps in memory, seeded
 * from the data file, and the answer to every request code the client publishes. Sign-in is a
 * plain stand-in: it checks only the PIN an account was made with.
 */
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Transferrable;
import unnamed.Dictionary;
import unnamed.QueuedMessage;
import unnamed.RapObject;

final class Backend {
	static final String CONTACT = "com.valrivel.messaging.Contact";
	static final String DIALOG = "com.valrivel.shared.DialogItem";
	static final String COMMUNITY = "com.valrivel.shared.communities.CommunityDescriptor";
	static final String GROUP = "com.valrivel.messaging.Group";
	static final String ALBUM = "com.valrivel.shared.media.PhotoAlbum";
	static final String THEME = "com.valrivel.shared.theme.Theme";
	static final String WALL = "com.valrivel.shared.wall.WallTransferrable";
	static final String POST = "com.valrivel.shared.wall.WallPostTransferrable";
	static final String GIFT = "com.valrivel.shared.gift.GiftTransferable";
	static final String SOURCE = "com.valrivel.shared.media.Source";
	static final String CHANNEL = "com.valrivel.shared.media.Channel";
	static final String VIDEO = "com.valrivel.shared.media.Video";
	/** Contact flag bits ("pd"), as the client's Contact reads them. */
	static final int FRIEND = 0x1, REGISTERED = 0x2, VALID = 0x8, PENDING = 0x800, SENDABLE = 0x4000;
	static final int OFFLINE = 4;

	static final class Community {
		int id;
		String name;
		String display;
		int[] features;
	}

	static final class Identity {
		String community;
		String alias;
		String status;
		int kind = OFFLINE;
	}

	/** A contact-list entry, or a group member: a community name and an alias on it. */
	static final class Entry {
		String community;
		String alias;
		String name;
	}

	static final class Account {
		String mobile;
		String pin;
		String name;
		final Vector identities = new Vector();
		final Vector contacts = new Vector();
		final Vector held = new Vector();
		Client client;
	}

	/** One run of the client app, known by the first pushlet session id it had (x_app_sid). */
	static final class Client {
		final String sid;
		Main.Session session;
		final Vector pending = new Vector();
		Account account;

		Client(String sid) {
			this.sid = sid;
		}

		void send(int code, int sub, Object payload) {
			QueuedMessage m = new QueuedMessage(code, sub, payload);
			if (session != null && !session.closed) session.push(m);
			else pending.addElement(m);
		}

		boolean alive() {
			return account != null && session != null && session.alive();
		}
	}

	static final class Group {
		String id;
		String name;
		String owner;
		boolean isPublic;
		final Vector members = new Vector();
		final Vector messages = new Vector();

		boolean isMember(String mobile) {
			if (owner.equals(mobile)) return true;
			for (int i = 0; i < members.size(); i++) if (((Entry) members.elementAt(i)).alias.equals(mobile)) return true;
			return false;
		}
	}

	static final class Wall {
		String id;
		String owner;
		String theme;
		final Vector posts = new Vector();
	}

	static final class Album {
		String id;
		String community;
		String owner;
		String title;
		final Vector photos = new Vector();
	}

	final String imageBase;
	final Images images = new Images();
	final Vector communities = new Vector();
	final Hashtable accounts = new Hashtable();
	final Hashtable clients = new Hashtable();
	final Vector groups = new Vector();
	final Hashtable walls = new Hashtable();
	final Vector albums = new Vector();
	final Vector themes = new Vector();
	final Vector gifts = new Vector();
	final Vector channels = new Vector();
	final Vector feed = new Vector();
	final Hashtable uploads = new Hashtable();
	/** The next chunk number of each running upload. */
	final Hashtable chunks = new Hashtable();
	final Hashtable invites = new Hashtable();
	/** The newest client the seed offers (10002/11): version, url, title and whether it is optional; null for none. */
	Object[] upgrade;
	private long lastId = System.currentTimeMillis();

	Backend(String imageBase) {
		this.imageBase = imageBase;
	}

	// ---------------------------------------------------------------- transport entry points

	synchronized void publish(String sid, Main.Session s, QueuedMessage[] msgs) {
		Client c = (Client) clients.get(sid);
		if (c == null) {
			c = new Client(sid);
			clients.put(sid, c);
		}
		if (c.session != s) {
			c.session = s;
			for (int i = 0; i < c.pending.size(); i++) s.push((QueuedMessage) c.pending.elementAt(i));
			c.pending.removeAllElements();
		}
		for (int i = 0; i < msgs.length; i++) {
			Main.log("publish " + s.id + " (" + sid + ") " + msgs[i].code + "/" + msgs[i].subcode + " " + Main.show(msgs[i].payload));
			try {
				handle(c, msgs[i].code, msgs[i].subcode, msgs[i].payload);
			} catch (RuntimeException e) {
				Main.log("failed " + msgs[i].code + "/" + msgs[i].subcode + ": " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dialog items and posts are kept with their send time; a live line (10003/4, 10006/10) or a
	 * new post (10011/5) goes out with its age in ms instead, which the client turns back into a time.
	 */
	static QueuedMessage onWire(QueuedMessage m) {
		if (!(m.payload instanceof RapObject)) return m;
		RapObject from = (RapObject) m.payload;
		if (m.code == 10003 && m.subcode == 4 || m.code == 10006 && m.subcode == 10) return new QueuedMessage(m.code, m.subcode, aged(from, DIALOG, "m"));
		if (m.code != 10011 || m.subcode != 5) return m;
		RapObject w = aged(from, WALL, null);
		Object[] posts = (Object[]) from.get("p");
		Object[] out = new Object[posts.length];
		for (int i = 0; i < posts.length; i++) out[i] = aged((RapObject) posts[i], POST, "t");
		w.put("p", out);
		return new QueuedMessage(m.code, m.subcode, w);
	}

	/** A copy of item whose time under key (if not null) is its age in ms. */
	private static RapObject aged(RapObject item, String className, String key) {
		RapObject p = new RapObject(className);
		Object[] keys = item.keys();
		for (int i = 0; i < keys.length; i++) p.put(keys[i], item.get(keys[i]));
		if (key != null) p.put(key, new Long(Math.max(0L, System.currentTimeMillis() - ((Long) item.get(key)).longValue())));
		return p;
	}

	synchronized byte[] imageBytes(String key, int w, int h, String format) {
		Object[] img = images.get(key, w, h, format);
		return img == null ? null : (byte[]) img[0];
	}

	private void handle(Client c, int code, int sub, Object p) {
		Account a = c.account;
		switch (code * 100 + sub) {
		case 1001406: c.send(10014, 7, catalogue()); return;
		case 1000200: case 1000227: signIn(c, p, sub == 27); return;
		case 1000230: signUp(c, arr(p)); return;
		case 1000201: signOut(c); return;
		case 1000000: if (a != null) sendFeed(c); return;
		case 1001200: c.send(10012, 1, list(gifts)); return;
		case 1001000: c.send(10010, 1, list(themes)); return;
		case 1000700: c.send(10007, 1, videos()); return;
		case 1000401: image(c, arr(p)); return;
		}
		if (a == null) {
			Main.log("  ignored: not signed in");
			return;
		}
		switch (code * 100 + sub) {
		case 1000231: addIdentity(a, arr(p)); return;
		case 1000232: removeIdentity(a, (String) p); return;
		case 1001400: contactPage(a, arr(p)); return;
		case 1001402: contactDetails(a, dict(p)); return;
		case 1000104: addContacts(a, arr(p)); return;
		case 1000501: presence(a, arr(p)); return;
		case 1000302: chat(a, dict(p)); return;
		case 1001300: invite(a, dict(p)); return;
		case 1000600: groupList(a, dict(p)); return;
		case 1000605: editGroup(a, arr(p)); return;
		case 1000606: leaveGroup(a, (String) p); return;
		case 1000609: groupMessage(a, dict(p)); return;
		case 1000615: joinGroup(a, arr(p)); return;
		case 1001701: groupHistory(a, arr(p)); return;
		case 1000404: albumList(a, arr(p)); return;
		case 1000405: albumDetails(a, arr(p)); return;
		case 1000800: uploads.put(p, new ByteArrayOutputStream()); c.send(10008, 10, p); return;
		case 1000801: uploadChunk(c, arr(p)); return;
		case 1000802: uploadDone(a, arr(p)); return;
		case 1001100: wallRequest(a, arr(p)); return;
		case 1001107: wallTheme(a, arr(p)); return;
		case 1001108: wallPost(a, dict(p)); return;
		case 1001110: wallDelete(a, arr(p)); return;
		case 1001112: walls((String) p); return;
		}
		Main.log("  no handler for " + code + "/" + sub);
	}

	// ---------------------------------------------------------------- accounts

	private void signIn(Client c, Object p, boolean resume) {
		Object[] args = arr(p);
		Account a = (Account) accounts.get(args[0]);
		if (a == null || !a.pin.equals(args[1])) {
			c.send(10002, 5, new Integer(a == null ? 15 : 14));
			return;
		}
		start(c, a, resume ? 28 : 4);
		offerUpgrade(c, args.length > 2 ? args[2] : null);
	}

	private void signUp(Client c, Object[] args) {
		String mobile = (String) args[0];
		String pin = (String) args[1];
		String name = (String) args[4];
		int err = 0;
		if (mobile == null || !mobile.matches("[1-9][0-9]{5,14}")) err = mobile != null && mobile.length() > 15 ? 19 : 18;
		else if (pin == null || !pin.matches("[0-9]{4}")) err = 20;
		else if (accounts.get(mobile) != null) err = 22;
		else if (name == null || name.trim().length() == 0) err = 21;
		if (err != 0) {
			c.send(10002, 13, new Integer(err));
			return;
		}
		Account a = account(mobile, pin, name.trim());
		Vector inviters = (Vector) invites.remove(mobile);
		for (int i = 0; inviters != null && i < inviters.size(); i++) connect((Account) accounts.get(inviters.elementAt(i)), a);
		c.send(10014, 7, catalogue());
		start(c, a, 4);
		offerUpgrade(c, args.length > 2 ? args[2] : null);
	}

	/** Offers the seeded client (10002/11) to an app that signs in with an older version. */
	private void offerUpgrade(Client c, Object version) {
		if (upgrade != null && version instanceof String && older((String) version, (String) upgrade[0])) c.send(10002, 11, upgrade);
	}

	/** True when the dotted version a is below b (1.0.0 below 1.0.1 and 1.1). */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d < 0;
		}
		return false;
	}

	/** Binds the account to this app run, marks it online and sends its identities and held messages. */
	private void start(Client c, Account a, int okSub) {
		if (a.client != null && a.client != c) {
			Client old = a.client;
			if (old.alive()) old.send(10002, 7, null);
			old.account = null;
			for (int i = 0; i < old.pending.size(); i++) {
				QueuedMessage m = (QueuedMessage) old.pending.elementAt(i);
				if (m.code == 10003 && m.subcode == 4 || m.code == 10006 && m.subcode == 10) a.held.addElement(m);
			}
			old.pending.removeAllElements();
		}
		if (c.account != null && c.account != a) signOut(c);
		a.client = c;
		c.account = a;
		c.send(10002, okSub, null);
		for (int i = 0; i < a.identities.size(); i++) {
			Identity id = (Identity) a.identities.elementAt(i);
			if (id.kind == OFFLINE) id.kind = 1;
			c.send(10005, 0, contact(id.community, id.alias, null, identityFlags(id)));
		}
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) sendOwnGroups(a);
			for (int i = 0; i < a.held.size(); i++) {
				QueuedMessage m = (QueuedMessage) a.held.elementAt(i);
				if ((m.code == 10006 && m.subcode == 10) == (pass == 1)) c.send(m.code, m.subcode, m.payload);
			}
		}
		a.held.removeAllElements();
		if (okSub == 4) sendFeed(c);
		for (int i = 0; i < a.identities.size(); i++) fanOut(a, (Identity) a.identities.elementAt(i), false);
	}

	private void signOut(Client c) {
		Account a = c.account;
		if (a == null) return;
		c.account = null;
		if (a.client != c) return;
		a.client = null;
		for (int i = 0; i < a.identities.size(); i++) {
			Identity id = (Identity) a.identities.elementAt(i);
			id.kind = OFFLINE;
			fanOut(a, id, false);
		}
	}

	private void addIdentity(Account a, Object[] args) {
		String comm = (String) args[0];
		Community cm = community(comm);
		String alias = (String) args[1];
		Account taken = cm == null || alias == null ? null : find(comm, alias);
		if (cm == null || isOwn(comm) || alias == null || alias.length() == 0 || taken != null && taken != a) {
			a.client.send(10002, 29, new Object[] {comm});
			return;
		}
		a.identities.removeElement(own(a, comm));
		Identity id = identity(a, cm.name, alias, null);
		id.kind = 1;
		a.client.send(10005, 0, contact(id.community, id.alias, null, identityFlags(id)));
	}

	private void removeIdentity(Account a, String comm) {
		Identity id = own(a, comm);
		if (id == null || isOwn(comm)) return;
		a.identities.removeElement(id);
		a.client.send(10002, 33, new Object[] {comm, Boolean.TRUE});
	}

	// ---------------------------------------------------------------- contacts and presence

	private void contactPage(Account a, Object[] args) {
		int max = args.length > 0 && args[0] instanceof Integer && ((Integer) args[0]).intValue() > 0 ? ((Integer) args[0]).intValue() : 500;
		String filter = args.length > 1 && args[1] != null ? (String) args[1] : "";
		Hashtable byCommunity = new Hashtable();
		int total = 0;
		for (int i = 0; i < a.contacts.size(); i++) {
			Entry e = (Entry) a.contacts.elementAt(i);
			String name = nameOf(e);
			if (!name.toLowerCase().startsWith(filter.toLowerCase()) && !e.alias.startsWith(filter)) continue;
			if (total++ >= max) continue;
			Vector v = (Vector) byCommunity.get(e.community);
			if (v == null) byCommunity.put(e.community, v = new Vector());
			v.addElement(e.alias);
		}
		RapObject r = new RapObject(1);
		r.put("t", new Integer(total));
		r.put("f", filter);
		for (Enumeration en = byCommunity.keys(); en.hasMoreElements();) {
			Object k = en.nextElement();
			r.put(k, list((Vector) byCommunity.get(k)));
		}
		a.client.send(10014, 1, r);
	}

	private void contactDetails(Account a, Dictionary d) {
		Object[] keys = d.keys();
		RapObject r = new RapObject(1);
		for (int i = 0; i < keys.length; i++) {
			String comm = (String) keys[i];
			Object[] aliases = arr(d.get(comm));
			Object[] out = new Object[aliases.length];
			for (int j = 0; j < aliases.length; j++) {
				Entry e = entry(a, comm, (String) aliases[j]);
				out[j] = contact(comm, (String) aliases[j], e == null ? null : e.name, e == null ? 0 : FRIEND);
			}
			r.put(comm, out);
		}
		a.client.send(10014, 3, r);
	}

	private void addContacts(Account a, Object[] list) {
		RapObject r = new RapObject(1);
		Hashtable byCommunity = new Hashtable();
		for (int i = 0; i < list.length; i++) {
			Dictionary d = dict(list[i]);
			String alias = (String) d.get("u");
			Object pd = d.get("pd");
			Community cm = pd instanceof Integer ? community((((Integer) pd).intValue() >> 4) & 15) : null;
			if (cm == null) cm = community(4);
			if (alias == null || alias.length() == 0) continue;
			Entry e = entry(a, cm.name, alias);
			if (e == null) e = addEntry(a, cm.name, alias, (String) d.get("n"));
			Vector v = (Vector) byCommunity.get(cm.name);
			if (v == null) byCommunity.put(cm.name, v = new Vector());
			v.addElement(contact(e.community, e.alias, e.name, FRIEND));
		}
		for (Enumeration en = byCommunity.keys(); en.hasMoreElements();) {
			Object k = en.nextElement();
			r.put(k, list((Vector) byCommunity.get(k)));
		}
		if (r.size() > 0) a.client.send(10014, 3, r);
	}

	private void presence(Account a, Object[] args) {
		Object[] comms = arr(args[1]);
		Object[] kinds = arr(args[2]);
		Object[] texts = arr(args[3]);
		for (int i = 0; i < comms.length; i++) {
			Identity id = own(a, (String) comms[i]);
			if (id == null) continue;
			if (i < kinds.length && kinds[i] instanceof Byte) {
				int k = ((Byte) kinds[i]).intValue();
				if (k >= 1 && k <= 4) id.kind = k;
			}
			String t = i < texts.length ? (String) texts[i] : null;
			boolean changed = t != null && !t.equals(id.status);
			if (t != null) id.status = t;
			fanOut(a, id, changed);
		}
	}

	/** Passes a changed identity on to every online user who has it as a contact. */
	private void fanOut(Account a, Identity id, boolean statusChanged) {
		for (Enumeration en = accounts.elements(); en.hasMoreElements();) {
			Account w = (Account) en.nextElement();
			if (w == a || w.client == null || !w.client.alive()) continue;
			for (int i = 0; i < w.contacts.size(); i++) {
				Entry e = (Entry) w.contacts.elementAt(i);
				if (!same(e.community, id.community) || find(e.community, e.alias) != a) continue;
				RapObject r = new RapObject(1);
				r.put(e.community, new Object[] {contact(e.community, e.alias, e.name, FRIEND)});
				w.client.send(10014, 3, r);
				// The last value is the status text's age in ms (ContactManager.fetchUpdates): just now.
				if (statusChanged && id.status != null) w.client.send(10001, 3, new Object[] {e.community, e.alias, id.status, new Long(0L)});
			}
		}
	}

	private void invite(Account a, Dictionary d) {
		String number = (String) d.get("c");
		if (number == null) return;
		Account b = (Account) accounts.get(number);
		if (b != null) {
			connect(a, b);
			return;
		}
		Vector v = (Vector) invites.get(number);
		if (v == null) invites.put(number, v = new Vector());
		if (!v.contains(a.mobile)) v.addElement(a.mobile);
	}

	/** Makes two accounts contacts of each other on the own network. */
	private void connect(Account x, Account y) {
		if (x == null || y == null || x == y) return;
		Account[] pair = {x, y, y, x};
		for (int i = 0; i < 4; i += 2) {
			String own = community(8).name;
			// A number known only as a phone (mobile) contact still becomes a friend on the own network.
			boolean known = false;
			for (int k = 0; k < pair[i].contacts.size(); k++) {
				Entry e = (Entry) pair[i].contacts.elementAt(k);
				known |= e.community.equals(own) && e.alias.equals(pair[i + 1].mobile);
			}
			if (known) continue;
			addEntry(pair[i], own, pair[i + 1].mobile, pair[i + 1].name);
			if (pair[i].client == null || !pair[i].client.alive()) continue;
			RapObject r = new RapObject(1);
			r.put(own, new Object[] {contact(own, pair[i + 1].mobile, null, FRIEND | PENDING)});
			pair[i].client.send(10014, 3, r);
		}
	}

	// ---------------------------------------------------------------- chat

	private void chat(Account a, Dictionary d) {
		String comm = (String) d.get("k");
		String to = (String) d.get("c");
		Account peer = comm == null || to == null ? null : find(comm, to);
		if (peer == null) {
			Main.log("  chat to unknown " + comm + ":" + to + " dropped");
			return;
		}
		RapObject item = dialog(isOwn(comm) ? community(8).name : comm, aliasOn(a, comm), "chats", to, d.get("t"), d.get("a"));
		deliver(peer, 10003, 4, item);
	}

	private void deliver(Account to, int code, int sub, Object payload) {
		if (to.client != null && to.client.alive()) to.client.send(code, sub, payload);
		else to.held.addElement(new QueuedMessage(code, sub, payload));
	}

	// ---------------------------------------------------------------- groups

	private void groupList(Account a, Dictionary call) {
		int key = call.get("k") instanceof Integer ? ((Integer) call.get("k")).intValue() : -1;
		if (key < 1000 || key > 1002) {
			sendOwnGroups(a);
			return;
		}
		String filter = key == 1000 || call.get("i") == null ? "" : ((String) call.get("i")).toLowerCase();
		int first = call.get("g") instanceof Integer ? ((Integer) call.get("g")).intValue() : 0;
		int max = call.get("r") instanceof Integer ? ((Integer) call.get("r")).intValue() : 25;
		Vector out = new Vector();
		out.addElement(new Integer(key));
		int seen = 0;
		for (int i = 0; i < groups.size() && out.size() <= max; i++) {
			Group g = (Group) groups.elementAt(i);
			if (!g.isPublic || !g.name.toLowerCase().startsWith(filter)) continue;
			if (seen++ >= first) out.addElement(group(g, a));
		}
		a.client.send(10006, 2, list(out));
	}

	private void sendOwnGroups(Account a) {
		if (a.client == null || !a.client.alive()) return;
		Vector out = new Vector();
		out.addElement(new Integer(-1));
		for (int i = 0; i < groups.size(); i++) {
			Group g = (Group) groups.elementAt(i);
			if (g.isMember(a.mobile)) out.addElement(group(g, a));
		}
		a.client.send(10006, 2, list(out));
	}

	/** Sends the changed group to its members, except those in skip, as 10006/2 {-1, group}. */
	private void sendToMembers(Group g, Vector skip) {
		Vector all = members(g);
		for (int i = 0; i < all.size(); i++) {
			Account m = (Account) all.elementAt(i);
			if (!skip.contains(m) && m.client != null && m.client.alive()) m.client.send(10006, 2, new Object[] {new Integer(-1), group(g, m)});
		}
	}

	private void editGroup(Account a, Object[] args) {
		Group g = findGroup((String) args[0], null);
		if (g == null) {
			g = new Group();
			g.id = "g" + (++lastId);
			g.owner = a.mobile;
			g.isPublic = args.length > 5 && Boolean.TRUE.equals(args[5]);
			groups.addElement(g);
		} else if (!g.owner.equals(a.mobile)) {
			return;
		}
		if (args[1] != null) g.name = (String) args[1];
		if (g.name == null) g.name = g.id;
		Object[] comms = arr(args[2]);
		Object[] aliases = arr(args[3]);
		Object[] selected = arr(args[4]);
		Vector added = new Vector();
		for (int i = 0; i < aliases.length; i++) {
			Account m = find((String) comms[i], (String) aliases[i]);
			String mobile = m != null ? m.mobile : (String) aliases[i];
			boolean on = i < selected.length && Boolean.TRUE.equals(selected[i]);
			Entry e = member(g, mobile);
			if (on && e == null && !mobile.equals(g.owner)) {
				e = new Entry();
				e.community = m != null ? community(8).name : (String) comms[i];
				e.alias = mobile;
				g.members.addElement(e);
				if (m != null) added.addElement(m);
			} else if (!on && e != null) {
				g.members.removeElement(e);
				if (m != null) deliver(m, 10006, 7, new Object[] {g.id, mobile});
			}
		}
		for (int i = 0; i < added.size(); i++) deliver((Account) added.elementAt(i), 10006, 1, new Object[] {group(g, (Account) added.elementAt(i))});
		sendToMembers(g, added);
	}

	private void leaveGroup(Account a, String id) {
		Group g = findGroup(id, null);
		if (g == null) g = findGroup(null, id);
		if (g == null || !g.isMember(a.mobile)) return;
		if (g.owner.equals(a.mobile)) {
			groups.removeElement(g);
			for (int i = 0; i < g.members.size(); i++) {
				Entry e = (Entry) g.members.elementAt(i);
				Account m = (Account) accounts.get(e.alias);
				if (m != null) deliver(m, 10006, 7, new Object[] {g.id, e.alias});
			}
			return;
		}
		g.members.removeElement(member(g, a.mobile));
		sendToMembers(g, new Vector());
	}

	private void groupMessage(Account a, Dictionary d) {
		Group g = findGroup((String) d.get("c"), null);
		if (g == null || !g.isMember(a.mobile)) return;
		RapObject item = dialog(community(8).name, a.mobile, "groups", g.id, d.get("t"), d.get("a"));
		g.messages.addElement(item);
		if (g.messages.size() > 100) g.messages.removeElementAt(0);
		Vector all = members(g);
		for (int i = 0; i < all.size(); i++) deliver((Account) all.elementAt(i), 10006, 10, item);
	}

	private void joinGroup(Account a, Object[] args) {
		Group g = findGroup((String) args[0], null);
		boolean ok = g != null && (g.isPublic || g.isMember(a.mobile));
		if (ok && !g.isMember(a.mobile)) {
			Entry e = new Entry();
			e.community = community(8).name;
			e.alias = a.mobile;
			g.members.addElement(e);
		}
		a.client.send(10006, 16, new Object[] {args[0], Boolean.valueOf(ok)});
		if (ok) sendToMembers(g, new Vector());
	}

	private void groupHistory(Account a, Object[] args) {
		Group g = findGroup((String) args[1], null);
		if (g == null || !(g.isPublic || g.isMember(a.mobile))) return;
		int max = args.length > 3 && args[3] instanceof Integer ? ((Integer) args[3]).intValue() : 40;
		int from = Math.max(0, g.messages.size() - max);
		Object[] out = new Object[g.messages.size() - from];
		for (int i = from; i < g.messages.size(); i++) out[i - from] = g.messages.elementAt(i);
		a.client.send(10017, 2, new Object[] {out, g.id});
	}

	private RapObject group(Group g, Account viewer) {
		RapObject r = new RapObject(GROUP);
		Account owner = (Account) accounts.get(g.owner);
		r.put("i", g.id);
		r.put("n", g.name);
		if (viewer == null || !g.owner.equals(viewer.mobile)) r.put("oi", g.owner);
		r.put("o", owner != null ? owner.name : g.owner);
		Vector m = new Vector();
		Object[] names = new Object[g.members.size()];
		for (int i = 0; i < g.members.size(); i++) {
			Entry e = (Entry) g.members.elementAt(i);
			RapObject id = new RapObject(1);
			id.put("s", e.community);
			id.put("u", e.alias);
			m.addElement(id);
			names[i] = nameOf(e);
		}
		r.put("m", m);
		r.put("k", names);
		r.put("gp", Boolean.valueOf(g.isPublic));
		r.put("mc", new Integer(g.members.size() + 1));
		return r;
	}

	private Vector members(Group g) {
		Vector v = new Vector();
		Account o = (Account) accounts.get(g.owner);
		if (o != null) v.addElement(o);
		for (int i = 0; i < g.members.size(); i++) {
			Account m = (Account) accounts.get(((Entry) g.members.elementAt(i)).alias);
			if (m != null && !v.contains(m)) v.addElement(m);
		}
		return v;
	}

	private static Entry member(Group g, String mobile) {
		for (int i = 0; i < g.members.size(); i++) {
			Entry e = (Entry) g.members.elementAt(i);
			if (e.alias.equals(mobile)) return e;
		}
		return null;
	}

	private Group findGroup(String id, String name) {
		for (int i = 0; i < groups.size(); i++) {
			Group g = (Group) groups.elementAt(i);
			if (id != null ? id.equals(g.id) : g.name.equalsIgnoreCase(name)) return g;
		}
		return null;
	}

	// ---------------------------------------------------------------- images, albums, uploads

	private void image(Client c, Object[] args) {
		String url = (String) args[0];
		int w = args[1] instanceof Integer ? ((Integer) args[1]).intValue() : -1;
		int h = args[2] instanceof Integer ? ((Integer) args[2]).intValue() : -1;
		Object[] img = images.get(key(url), w, h, args.length > 3 ? (String) args[3] : "PNG");
		if (img == null) {
			c.send(10004, 3, new Object[] {url, args[1], args[2]});
			return;
		}
		String b64 = java.util.Base64.getEncoder().encodeToString((byte[]) img[0]);
		c.send(10004, 2, new Object[] {url, args[1], args[2], b64, img[1], img[2]});
	}

	/**
	 * The store key of an image URL. A shared album photo travels as a link "photos:photo?s=..&u=..&p=<url>"
	 * that names it by its encoded URL; an uploaded share (s=upload) is stored under the link itself.
	 */
	private String key(String url) {
		int p = url.startsWith("photos:photo?") && !url.startsWith("photos:photo?s=upload&") ? url.indexOf("&p=") : -1;
		try {
			if (p >= 0) url = java.net.URLDecoder.decode(url.substring(p + 3), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.startsWith(imageBase) ? url.substring(imageBase.length()) : url;
	}

	private void albumList(Account a, Object[] args) {
		String comm = (String) args[0];
		String owner = (String) args[1];
		Account o = find(comm, owner);
		if (o == a && albumsOf(comm, owner).isEmpty()) {
			Album al = new Album();
			al.id = "a" + (++lastId);
			al.community = community(comm).name;
			al.owner = owner;
			al.title = "My Photos";
			albums.addElement(al);
		}
		Vector v = albumsOf(comm, owner);
		Object[] out = new Object[v.size()];
		for (int i = 0; i < out.length; i++) out[i] = album((Album) v.elementAt(i), a, false);
		a.client.send(10004, 6, new Object[] {comm, out});
	}

	private void albumDetails(Account a, Object[] args) {
		String comm = (String) args[0];
		Album al = findAlbum(comm, (String) args[1]);
		if (al == null && args.length > 2) {
			Vector v = albumsOf(comm, (String) args[2]);
			if (v.size() > 0) al = (Album) v.elementAt(0);
		}
		if (al == null) {
			a.client.send(10004, 6, new Object[] {comm, new Object[0]});
			return;
		}
		a.client.send(10004, 6, new Object[] {comm, new Object[] {album(al, a, true)}});
	}

	private RapObject album(Album al, Account viewer, boolean withPhotos) {
		RapObject r = new RapObject(ALBUM);
		r.put("a", al.id);
		r.put("o", al.owner);
		r.put("s", al.community);
		r.put("t", al.title);
		r.put("z", new Integer(al.photos.size()));
		r.put("d", Boolean.valueOf(find(al.community, al.owner) == viewer));
		if (withPhotos) r.put("p", list(al.photos));
		return r;
	}

	private Vector albumsOf(String comm, String owner) {
		Vector v = new Vector();
		for (int i = 0; i < albums.size(); i++) {
			Album al = (Album) albums.elementAt(i);
			if (same(al.community, comm) && al.owner.equals(owner)) v.addElement(al);
		}
		return v;
	}

	private Album findAlbum(String comm, String id) {
		for (int i = 0; i < albums.size(); i++) {
			Album al = (Album) albums.elementAt(i);
			if (al.id.equals(id) && (comm == null || same(al.community, comm))) return al;
		}
		return null;
	}

	private RapObject photo(String id, String title, String caption) {
		RapObject p = new RapObject(1);
		p.put("a", imageBase + "photo/" + id);
		p.put("i", imageBase + "photo/" + id);
		p.put("t", imageBase + "photo/" + id);
		if (caption != null || title != null) p.put("c", caption != null ? caption : title);
		return p;
	}

	private void uploadChunk(Client c, Object[] args) {
		ByteArrayOutputStream buf = (ByteArrayOutputStream) uploads.get(args[0]);
		if (buf == null) {
			c.send(10008, 13, args[0]);
			return;
		}
		// Chunks are numbered from 0 and taken only in order.
		Integer next = (Integer) chunks.get(args[0]);
		if (!args[1].equals(next == null ? new Integer(0) : next)) {
			c.send(10008, 13, args[0]);
			return;
		}
		chunks.put(args[0], new Integer(((Integer) args[1]).intValue() + 1));
		byte[] b = (byte[]) args[2];
		buf.write(b, 0, b.length);
		c.send(10008, 12, args[0]);
	}

	private void uploadDone(Account a, Object[] args) {
		ByteArrayOutputStream buf = (ByteArrayOutputStream) uploads.remove(args[0]);
		chunks.remove(args[0]);
		Dictionary src = args[1] == null ? null : dict(args[1]);
		Dictionary dest = args[2] == null ? null : dict(args[2]);
		if (buf == null || dest == null) {
			a.client.send(10008, 13, args[0]);
			return;
		}
		String name = (String) dest.get("s");
		Object value = dest.get("i");
		if ("share".equals(name)) {
			images.put(String.valueOf(value), buf.toByteArray());
			a.client.send(10008, 11, args[0]);
			return;
		}
		Album al = findAlbum(name, String.valueOf(value));
		if (al == null || find(al.community, al.owner) != a) {
			a.client.send(10008, 13, args[0]);
			return;
		}
		String id = "p" + (++lastId);
		images.put("photo/" + id, buf.toByteArray());
		String title = src != null && src.get("t") != null ? (String) src.get("t") : (String) args[3];
		al.photos.addElement(photo(id, title, title));
		a.client.send(10008, 14, args[0]);
	}

	// ---------------------------------------------------------------- walls, gifts, videos, feed

	private Vector walls(String owner) {
		Vector v = (Vector) walls.get(owner);
		if (v == null) walls.put(owner, v = new Vector());
		if (v.isEmpty() && accounts.get(owner) != null) {
			Wall w = new Wall();
			w.id = "w" + (++lastId);
			w.owner = owner;
			w.theme = themes.isEmpty() ? "" : (String) ((RapObject) themes.elementAt(0)).get("a");
			v.addElement(w);
		}
		return v;
	}

	private Wall findWall(String owner, String id) {
		Vector v = walls(owner);
		for (int i = 0; i < v.size(); i++) if (((Wall) v.elementAt(i)).id.equals(id)) return (Wall) v.elementAt(i);
		return null;
	}

	private void wallRequest(Account a, Object[] args) {
		String owner = (String) args[1];
		if (args.length < 3 || args[2] == null) {
			Vector v = walls(owner);
			Object[] out = new Object[v.size()];
			for (int i = 0; i < out.length; i++) out[i] = wall((Wall) v.elementAt(i), 0);
			a.client.send(10011, 2, out);
			return;
		}
		Wall w = findWall(owner, (String) args[2]);
		if (w != null) a.client.send(10011, 3, new Object[] {wall(w, 40)});
	}

	private void wallPost(Account a, Dictionary d) {
		String target = (String) d.get("c");
		int colon = target == null ? -1 : target.indexOf(':');
		if (colon < 0) return;
		String owner = target.substring(0, colon);
		Wall w = findWall(owner, target.substring(colon + 1));
		if (w == null) return;
		RapObject post = post(++lastId, a.mobile, (String) d.get("t"), (String) d.get("a"), System.currentTimeMillis());
		w.posts.addElement(post);
		Account o = (Account) accounts.get(owner);
		if (o != null && o != a) {
			RapObject one = wall(w, 0);
			one.put("p", new Object[] {post});
			deliver(o, 10011, 5, one);
		}
	}

	private void wallTheme(Account a, Object[] args) {
		Wall w = findWall(a.mobile, (String) args[2]);
		String theme = (String) args[1];
		if (w == null) {
			w = findWall(a.mobile, (String) args[1]);
			theme = (String) args[2];
		}
		if (w == null) return;
		w.theme = theme;
		a.client.send(10011, 11, wall(w, 40));
	}

	private void wallDelete(Account a, Object[] args) {
		Wall w = findWall((String) args[0], (String) args[1]);
		if (w == null || !(args[2] instanceof Long)) return;
		for (int i = 0; i < w.posts.size(); i++) {
			RapObject p = (RapObject) w.posts.elementAt(i);
			if (p.get("i").equals(args[2]) && (w.owner.equals(a.mobile) || a.mobile.equals(p.get("p")))) w.posts.removeElementAt(i--);
		}
	}

	private RapObject wall(Wall w, int max) {
		RapObject r = new RapObject(WALL);
		r.put("w", w.id);
		r.put("o", w.owner);
		r.put("t", w.theme);
		int from = Math.max(0, w.posts.size() - max);
		Object[] posts = new Object[w.posts.size() - from];
		for (int i = from; i < w.posts.size(); i++) posts[w.posts.size() - 1 - i] = aged((RapObject) w.posts.elementAt(i), POST, "t");
		r.put("p", posts);
		return r;
	}

	private RapObject post(long id, String poster, String text, String attachment, long time) {
		RapObject p = new RapObject(POST);
		p.put("i", new Long(id));
		p.put("p", poster);
		p.put("c", community(8).name);
		if (text != null) p.put("m", text);
		if (attachment != null) p.put("a", attachment);
		p.put("t", new Long(time));
		return p;
	}

	private RapObject videos() {
		RapObject src = new RapObject(SOURCE);
		src.put("p", "videos");
		src.put("c", list(channels));
		return src;
	}

	private void sendFeed(Client c) {
		if (feed.isEmpty()) return;
		RapObject v = new RapObject(0);
		for (int i = 0; i < feed.size(); i++) v.getVector().addElement(feed.elementAt(i));
		c.send(10000, 0, v);
	}

	// ---------------------------------------------------------------- model helpers

	private int identityFlags(Identity id) {
		return FRIEND | SENDABLE;
	}

	private RapObject contact(String comm, String alias, String fallbackName, int flags) {
		Community cm = community(comm);
		Account a = find(comm, alias);
		Identity id = a == null ? null : own(a, comm);
		RapObject c = new RapObject(CONTACT);
		c.put("n", a != null ? a.name : fallbackName != null ? fallbackName : alias);
		c.put("u", alias);
		if (id != null && id.status != null) c.put("st", id.status);
		RapObject linked = new RapObject(1);
		for (int i = 0; a != null && isOwn(comm) && i < a.identities.size(); i++) {
			Identity other = (Identity) a.identities.elementAt(i);
			if (!isOwn(other.community)) linked.put(other.community, other.alias);
		}
		if (linked.size() > 0) c.put("cd", linked);
		c.put("i", imageBase + "avatar/" + (a != null ? a.mobile : alias));
		int kind = id != null && a.client != null && a.client.alive() ? id.kind : OFFLINE;
		flags |= VALID | (a != null ? REGISTERED : 0);
		c.put("pd", new Integer(flags | ((cm == null ? 15 : cm.id) & 15) << 4 | (kind & 7) << 8));
		return c;
	}

	private static RapObject dialog(String k, String s, String z, String c, Object t, Object a) {
		RapObject item = new RapObject(DIALOG);
		item.put("k", k);
		item.put("s", s);
		item.put("z", z);
		item.put("c", c);
		if (t != null) item.put("t", t);
		if (a != null) item.put("a", a);
		item.put("m", new Long(System.currentTimeMillis()));
		return item;
	}

	private Vector catalogue() {
		Vector v = new Vector();
		for (int i = 0; i < communities.size(); i++) {
			Community cm = (Community) communities.elementAt(i);
			RapObject r = new RapObject(COMMUNITY);
			r.put("n", cm.name);
			r.put("i", new Integer(cm.id));
			r.put("s", cm.display);
			r.put("p", imageBase + "community/" + cm.name);
			r.put("f", cm.features);
			v.addElement(r);
		}
		return v;
	}

	Community community(int id) {
		for (int i = 0; i < communities.size(); i++) if (((Community) communities.elementAt(i)).id == id) return (Community) communities.elementAt(i);
		return null;
	}

	Community community(String name) {
		if ("private".equals(name)) return community(8);
		for (int i = 0; i < communities.size(); i++) if (((Community) communities.elementAt(i)).name.equalsIgnoreCase(name)) return (Community) communities.elementAt(i);
		return null;
	}

	/** Community 8 (the own network) and 4 (phone numbers) both know a person by mobile number. */
	boolean isOwn(String comm) {
		Community cm = community(comm);
		return cm != null && (cm.id == 4 || cm.id == 8);
	}

	boolean same(String x, String y) {
		return x.equalsIgnoreCase(y) || isOwn(x) && isOwn(y);
	}

	Account find(String comm, String alias) {
		if (isOwn(comm)) return (Account) accounts.get(alias);
		for (Enumeration en = accounts.elements(); en.hasMoreElements();) {
			Account a = (Account) en.nextElement();
			Identity id = own(a, comm);
			if (id != null && id.alias.equals(alias)) return a;
		}
		return null;
	}

	Identity own(Account a, String comm) {
		for (int i = 0; i < a.identities.size(); i++) {
			Identity id = (Identity) a.identities.elementAt(i);
			if (same(id.community, comm)) return id;
		}
		return null;
	}

	String aliasOn(Account a, String comm) {
		Identity id = own(a, comm);
		return id != null && !isOwn(comm) ? id.alias : a.mobile;
	}

	private String nameOf(Entry e) {
		Account a = find(e.community, e.alias);
		return a != null ? a.name : e.name != null ? e.name : e.alias;
	}

	private Entry entry(Account a, String comm, String alias) {
		for (int i = 0; i < a.contacts.size(); i++) {
			Entry e = (Entry) a.contacts.elementAt(i);
			if (e.alias.equals(alias) && same(e.community, comm)) return e;
		}
		return null;
	}

	private Entry addEntry(Account a, String comm, String alias, String name) {
		Entry e = new Entry();
		e.community = comm;
		e.alias = alias;
		e.name = name;
		a.contacts.addElement(e);
		return e;
	}

	private Identity identity(Account a, String comm, String alias, String status) {
		Identity id = new Identity();
		id.community = comm;
		id.alias = alias;
		id.status = status;
		a.identities.addElement(id);
		return id;
	}

	private Account account(String mobile, String pin, String name) {
		Account a = new Account();
		a.mobile = mobile;
		a.pin = pin;
		a.name = name;
		identity(a, community(8).name, mobile, name);
		accounts.put(mobile, a);
		return a;
	}

	static Object[] arr(Object o) {
		return o instanceof Object[] ? (Object[]) o : o == null ? new Object[0] : new Object[] {o};
	}

	static Dictionary dict(Object o) {
		return o instanceof Transferrable ? ((Transferrable) o).toDictionary() : (Dictionary) o;
	}

	static Object[] list(Vector v) {
		Object[] out = new Object[v.size()];
		v.copyInto(out);
		return out;
	}

	// ---------------------------------------------------------------- data file

	/** Reads the seed data: one record a line, fields separated by '|', '#' starts a comment. */
	void load(String path) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		String line;
		int n = 0;
		while ((line = in.readLine()) != null) {
			n++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			try {
				record(line.split("\\|", -1));
			} catch (RuntimeException e) {
				throw new IOException(path + ":" + n + ": " + e, e);
			}
		}
		in.close();
		if (community(4) == null || community(8) == null) throw new IOException(path + ": communities 4 and 8 are required");
	}

	private void record(String[] f) {
		String t = f[0];
		if (t.equals("community")) {
			Community cm = new Community();
			cm.id = Integer.parseInt(f[1]);
			cm.name = f[2];
			cm.display = f[3];
			String[] fs = f[4].length() == 0 ? new String[0] : f[4].split(",");
			cm.features = new int[fs.length];
			for (int i = 0; i < fs.length; i++) cm.features[i] = Integer.parseInt(fs[i].trim());
			communities.addElement(cm);
			images.put("community/" + cm.name, new Integer(cm.name.hashCode()));
		} else if (t.equals("account")) {
			account(f[1], f[2], f[3]);
		} else if (t.equals("identity")) {
			identity(acct(f[1]), community(f[2]).name, f[3], f[4]);
		} else if (t.equals("contact")) {
			addEntry(acct(f[1]), community(f[2]).name, f[3], f[4]);
		} else if (t.equals("group")) {
			Group g = new Group();
			g.id = f[1];
			g.name = f[2];
			g.owner = f[3];
			g.isPublic = Boolean.valueOf(f[4]).booleanValue();
			String[] ms = f[5].length() == 0 ? new String[0] : f[5].split(",");
			for (int i = 0; i < ms.length; i++) {
				Entry e = new Entry();
				e.community = community(8).name;
				e.alias = ms[i].trim();
				g.members.addElement(e);
			}
			groups.addElement(g);
		} else if (t.equals("groupmsg")) {
			findGroup(f[1], null).messages.addElement(dialog(community(8).name, f[2], "groups", f[1], f[3], null));
		} else if (t.equals("theme")) {
			RapObject r = new RapObject(THEME);
			r.put("a", f[1]);
			r.put("d", f[2]);
			r.put("s", f[3]);
			r.put("t", new Integer(Integer.parseInt(f[4], 16)));
			r.put("u", new Integer(Integer.parseInt(f[5], 16)));
			r.put("p", new Integer(Integer.parseInt(f[6])));
			r.put("b", new Integer(Integer.parseInt(f[7])));
			r.put("v", new Integer(Integer.parseInt(f[8])));
			r.put("i", imageBase + "theme/" + f[1]);
			images.put("theme/" + f[1], new Integer(Integer.parseInt(f[4], 16)));
			themes.addElement(r);
		} else if (t.equals("wall")) {
			Wall w = new Wall();
			w.id = f[2];
			w.owner = f[1];
			w.theme = f[3];
			Vector v = (Vector) walls.get(f[1]);
			if (v == null) walls.put(f[1], v = new Vector());
			v.addElement(w);
		} else if (t.equals("post")) {
			long time = System.currentTimeMillis() - Long.parseLong(f[5]) * 60000L;
			findWall(f[1], f[2]).posts.addElement(post(++lastId, f[3], f[4], null, time));
		} else if (t.equals("album")) {
			Album al = new Album();
			al.community = community(f[1]).name;
			al.owner = f[2];
			al.id = f[3];
			al.title = f[4];
			albums.addElement(al);
		} else if (t.equals("photo")) {
			findAlbum(null, f[1]).photos.addElement(photo(f[2], f[3], f[4]));
			images.put("photo/" + f[2], new Integer(Integer.parseInt(f[5], 16)));
		} else if (t.equals("gift")) {
			RapObject r = new RapObject(GIFT);
			r.put("a", f[1]);
			r.put("s", "gift:" + f[1]);
			r.put("d", f[2]);
			r.put("i", imageBase + "gift/" + f[1]);
			r.put("n", imageBase + "gift/" + f[1]);
			r.put("f", new Integer(Integer.parseInt(f[3])));
			images.put("gift/" + f[1], new Integer(Integer.parseInt(f[4], 16)));
			gifts.addElement(r);
		} else if (t.equals("video")) {
			RapObject ch = null;
			for (int i = 0; i < channels.size(); i++) if (f[1].equals(((RapObject) channels.elementAt(i)).get("c"))) ch = (RapObject) channels.elementAt(i);
			if (ch == null) {
				ch = new RapObject(CHANNEL);
				ch.put("c", f[1]);
				ch.put("v", new Object[0]);
				channels.addElement(ch);
			}
			RapObject v = new RapObject(VIDEO);
			v.put("i", f[2]);
			v.put("t", f[3]);
			v.put("o", f[4]);
			v.put("a", f[5]);
			v.put("d", new Integer(Integer.parseInt(f[6])));
			v.put("r", new Integer(Integer.parseInt(f[7])));
			v.put("p", imageBase + "video/" + f[2]);
			v.put("v", "1");
			images.put("video/" + f[2], new Integer(Integer.parseInt(f[8], 16)));
			Object[] old = (Object[]) ch.get("v");
			Object[] vs = new Object[old.length + 1];
			System.arraycopy(old, 0, vs, 0, old.length);
			vs[old.length] = v;
			ch.put("v", vs);
		} else if (t.equals("feed")) {
			RapObject e = new RapObject(5);
			e.put("t", f[1]);
			e.put("b", f[2]);
			e.put("c", f[3]);
			e.put("g", f[4]);
			e.put("lt", new Long(System.currentTimeMillis() - Long.parseLong(f[5]) * 60000L));
			feed.addElement(e);
		} else if (t.equals("upgrade")) {
			upgrade = new Object[] {f[1], f[2], f[3], Boolean.valueOf(f[4])};
		} else if (t.equals("chat")) {
			String own = community(8).name;
			acct(f[2]).held.addElement(new QueuedMessage(10003, 4, dialog(own, f[1], "chats", f[2], f[3], null)));
		} else {
			throw new IllegalArgumentException("unknown record " + t);
		}
	}

	private Account acct(String mobile) {
		Account a = (Account) accounts.get(mobile);
		if (a == null) throw new IllegalArgumentException("unknown account " + mobile);
		return a;
	}
}
