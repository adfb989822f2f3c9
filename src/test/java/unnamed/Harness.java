package unnamed;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Test helper: runs the stand-in server (stubs/server) on a free loopback port and the program in
 * MicroEmulator without a window, in this JVM, from the program's own JAD with UiServer-1 pointed
 * at that port. MicroEmulator loads the MIDlet in its own class loader, so each start has fresh
 * statics and an empty in-memory record store; program and server objects are read by reflection.
 */
public final class Harness {
	public static final String JAD = "src/main/jad/client.jad";
	public static final String DATA = "stubs/server/data.txt";
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** The phone's file system (JSR-75): each folder in it is a root, e.g. file:///c/ = FS_ROOT/c/. Set before start(). */
	public static File fsRoot;

	public final int port;
	/** The server's state (server.Backend): read its fields with get(backend, "accounts") etc. */
	public final Object backend;
	public MIDlet midlet;
	private final HttpServer http;
	private String jadFile;
	private String midletClass;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	/** An exception that ended a thread of the program since the last start: waitFor fails with it. */
	static volatile Throwable uncaught;
	/** Threads alive before the last start (a stopped program's threads may outlive it): their failures are not the program's. */
	static volatile java.util.Set older = java.util.Collections.EMPTY_SET;

	static {
		System.setProperty("java.awt.headless", "true");
		Logger.removeAllAppenders();
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent e) {
				if (e.getLevel() == LoggingEvent.DEBUG || String.valueOf(e.getMessage()).startsWith("Loading MIDlet class")) return;
				System.out.println(e.getMessage());
				if (e.getThrowable() != null) e.getThrowable().printStackTrace();
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				if (!older.contains(t)) uncaught = e;
				e.printStackTrace();
			}
		});
	}

	public static Harness start() throws Exception {
		return new Harness(JAD, DATA);
	}

	/** A started program signed in as a seeded user (e.g. "15550000001", "1234"), at its home screen. */
	public static Harness signedIn(String mobile, String pin) throws Exception {
		Harness h = start();
		try {
			h.signIn(mobile, pin);
			h.waitFor("HomeScreen", 30000);
			return h;
		} catch (Throwable e) {
			h.stop();
			throw e instanceof Exception ? (Exception) e : new RuntimeException(e);
		}
	}

	/** From the first start's sign-up screen: Options > Sign In, then the number, the PIN and Fire. */
	public void signIn(String mobile, String pin) throws InterruptedException {
		waitFor("SignUpScreen", 20000);
		key(SOFT_LEFT);
		waitFor("PopUpMenuScreen", 5000);
		key(DOWN);
		key(FIRE);
		waitFor("SignInForm", 5000);
		keys(mobile);
		key(DOWN);
		keys(pin);
		key(FIRE);
	}

	public Harness(String jad, String data) throws Exception {
		uncaught = null;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		port = http.getAddress().getPort();
		Constructor bc = Class.forName("server.Backend").getDeclaredConstructor(String.class);
		bc.setAccessible(true);
		backend = bc.newInstance("http://127.0.0.1:" + port + "/img/");
		call(backend, "load", data);
		Constructor mc = Class.forName("server.Main").getDeclaredConstructor(backend.getClass());
		mc.setAccessible(true);
		http.createContext("/", (HttpHandler) mc.newInstance(backend));
		http.setExecutor(pool);
		http.start();

		List lines = Files.readAllLines(new File(jad).toPath());
		File tmp = File.createTempFile("test", ".jad");
		tmp.deleteOnExit();
		FileWriter w = new FileWriter(tmp);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			if (line.startsWith("UiServer-1:")) line = line.replaceFirst("//[^/]+", "//127.0.0.1:" + port);
			if (line.startsWith("MIDlet-1:")) midletClass = line.substring(line.lastIndexOf(',') + 1).trim();
			w.write(line + "\n");
		}
		w.close();
		jadFile = tmp.getPath();
		try {
			launch(null);
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	private void launch(RecordStoreManager store) throws Exception {
		older = new java.util.HashSet(Thread.getAllStackTraces().keySet());
		uncaught = null;
		Common emulator = (Common) get(new Headless(), "emulator");
		emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--propertiesjad", jadFile, midletClass})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		if (store != null) emulator.setRecordStoreManager(store);
		if (fsRoot != null) emulator.registerImplementation("org.microemu.cldc.file.FileSystem", java.util.Collections.singletonMap("fsRoot", fsRoot.getPath() + "/"), true);
		// Common.initMIDlet's steps, but with the JDK's Timer and Thread: MicroEmulator 2.0.4's MIDletTimer
		// never cancels a periodic task once it has run (the program's join task would rejoin every 5 s)
		org.microemu.app.classloader.MIDletClassLoader loader = (org.microemu.app.classloader.MIDletClassLoader) call(emulator, "createMIDletClassLoader", Boolean.FALSE);
		((org.microemu.app.classloader.InstrumentationConfig) get(loader, "config")).setEnhanceThreadCreation(false);
		loader.addClassURL(midletClass);
		Field jad = Common.class.getDeclaredField("jad");
		jad.setAccessible(true);
		jad.set(emulator, call(Common.class, "loadJadProperties", get(emulator, "propertiesJad")));
		call(emulator, "startMidlet", loader.loadClass(midletClass), MIDletBridge.getMIDletAccess());
		midlet = MIDletBridge.getCurrentMIDlet();
		if (midlet == null || !midlet.getClass().getName().equals(midletClass)) throw new IllegalStateException(midletClass + " did not start (on JDK 9-17 run with -Dsun.reflect.inflationThreshold=2147483647)");
	}

	/** Starts the program again on the same server and record store (what it stored is kept). */
	public void restart() throws Exception {
		RecordStoreManager store = MIDletBridge.getRecordStoreManager();
		destroy();
		launch(store);
	}

	/** Destroys the MIDlet (its threads and timers end with it) and stops the server. */
	public void stop() {
		try {
			destroy();
		} finally {
			http.stop(0);
			pool.shutdownNow();
		}
	}

	private void destroy() {
		try {
			Common.dispose();
		} finally {
			if (midlet != null) MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
		}
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public Displayable displayable() {
		return display().getCurrent();
	}

	/** The program's topmost screen (GadgetManager's highest filled slot), else the Displayable. */
	public Object screen() {
		Object gm = get(midlet, "mainMenu");
		Object[] slots = gm == null || displayable() != get(gm, "canvas") ? null : (Object[]) get(gm, "screens");
		for (int i = slots == null ? -1 : slots.length - 1; i >= 0; i--) if (slots[i] != null) return slots[i];
		return displayable();
	}

	/**
	 * Waits until the program's screen (or the Displayable) is of the class, superclass or interface
	 * of simple name what, or its text holds what; returns that screen.
	 */
	public Object waitFor(String what, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			Object s = screen();
			if (is(s, what) || text(s).indexOf(what) >= 0) return s;
			if (uncaught != null) throw new AssertionError("the program failed: " + uncaught, uncaught);
			if (System.currentTimeMillis() > end) throw new AssertionError("no " + what + " after " + ms + " ms; showing " + describe());
			Thread.sleep(50);
		}
	}

	public String describe() {
		Object s = screen();
		return s == null ? "nothing" : s.getClass().getName() + " " + text(s);
	}

	public void key(int code) {
		display().keyPressed(code);
		display().keyReleased(code);
	}

	/** Presses the keypad keys of the characters 0-9, * and # (a repeated key after 600 ms, so it is no multi-tap). */
	public void keys(String keypad) throws InterruptedException {
		for (int i = 0; i < keypad.length(); i++) {
			key(keypad.charAt(i));
			Thread.sleep(i + 1 < keypad.length() && keypad.charAt(i + 1) == keypad.charAt(i) ? 600 : 20);
		}
	}

	/** Puts the text into the current native TextBox and fires its command of that label. */
	public void type(String text, String command) {
		TextBox box = (TextBox) displayable();
		box.setString(text);
		command(command);
	}

	public void command(String label) {
		Displayable d = displayable();
		Vector cmds = (Vector) call(d, "getCommands");
		for (int i = 0; i < cmds.size(); i++) {
			Command c = (Command) cmds.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + describe());
	}

	private static boolean is(Object o, String simpleName) {
		for (Class c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getSimpleName().equals(simpleName)) return true;
			for (int i = 0; i < c.getInterfaces().length; i++) if (c.getInterfaces()[i].getSimpleName().equals(simpleName)) return true;
		}
		return false;
	}

	/** The strings the object shows: a Displayable's title and text, or those a screen holds (not the styles'). */
	public String text(Object o) {
		StringBuffer out = new StringBuffer();
		if (o instanceof Displayable) {
			Displayable d = (Displayable) o;
			out.append(d.getTitle()).append('|').append(d instanceof TextBox ? ((TextBox) d).getString() : d instanceof Alert ? ((Alert) d).getString() : "");
		} else {
			try {
				strings(o, 8, new IdentityHashMap(), out);
			} catch (RuntimeException e) {
				out.append(e);
			}
		}
		return out.toString();
	}

	private void strings(Object o, int depth, Map seen, StringBuffer out) {
		if (o == null || depth < 0 || seen.put(o, o) != null || is(o, "App") || is(o, "ResourceProvider")) return;
		if (o instanceof String || o instanceof char[]) {
			String t = o instanceof String ? (String) o : new String((char[]) o).replace("\0", "");
			if (t.length() > 0) out.append(t).append('|');
		} else if (o instanceof Vector || o instanceof Hashtable) {
			Object[] a = o instanceof Vector ? ((Vector) o).toArray() : ((Hashtable) o).values().toArray();
			for (int i = 0; i < a.length; i++) strings(a[i], depth - 1, seen, out);
		} else if (o instanceof Object[]) {
			for (int i = 0; i < Array.getLength(o); i++) strings(Array.get(o, i), depth - 1, seen, out);
		} else if (o.getClass().getClassLoader() == midlet.getClass().getClassLoader()) {
			for (Class c = o.getClass(); c != null && c.getClassLoader() == midlet.getClass().getClassLoader(); c = c.getSuperclass()) {
				Field[] fs = c.getDeclaredFields();
				for (int i = 0; i < fs.length; i++) {
					if (Modifier.isStatic(fs[i].getModifiers()) || fs[i].getType().isPrimitive()) continue;
					fs[i].setAccessible(true);
					try {
						strings(fs[i].get(o), depth - 1, seen, out);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	/** The text the program drew on its canvas since the last call; the first call starts the record. */
	public String drawn() throws Exception {
		Object surface = call(app(), "getCanvas");
		Object g = get(surface, "graphics");
		if (!(g instanceof Recorder)) {
			Field f = surface.getClass().getDeclaredField("graphics");
			f.setAccessible(true);
			f.set(surface, g = new Recorder(buffer()));
		}
		return ((Recorder) g).take();
	}

	/** The colour (0xRRGGBB) of the canvas's pixel at x, y, as last drawn. */
	public int pixel(int x, int y) throws Exception {
		return ((java.awt.image.BufferedImage) buffer().getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** The program's canvas's off-screen buffer, which it draws into and flushes. */
	private J2SEMutableImage buffer() throws Exception {
		return (J2SEMutableImage) get(get(call(app(), "getCanvas"), "canvas"), "offscreenBuffer");
	}

	/** Graphics on the canvas's own buffer that keeps the strings drawn (drawChars and drawSubstring come here too). */
	static final class Recorder extends J2SEDisplayGraphics {
		private final StringBuffer text = new StringBuffer();

		Recorder(J2SEMutableImage buffer) {
			super(clipped(buffer), buffer);
		}

		private static java.awt.Graphics2D clipped(J2SEMutableImage buffer) {
			java.awt.Graphics2D g = ((java.awt.image.BufferedImage) buffer.getImage()).createGraphics();
			g.setClip(0, 0, buffer.getWidth(), buffer.getHeight());
			return g;
		}

		public void drawString(String s, int x, int y, int anchor) {
			synchronized (text) {
				text.append(s).append('|');
			}
			super.drawString(s, x, y, anchor);
		}

		String take() {
			synchronized (text) {
				String t = text.toString();
				text.setLength(0);
				return t;
			}
		}
	}

	/** The running program's class of that name (each start loads the program anew). */
	public Class cls(String name) throws ClassNotFoundException {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	/** The program's App singleton. */
	public Object app() throws ClassNotFoundException {
		return get(cls("unnamed.App"), "instance");
	}

	/** The value of a field (any access level, in the class or a superclass; static if o is a Class). */
	public static Object get(Object o, String name) {
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/** Calls the method of that name and argument count on the object, or on the class o if o is one. */
	public static Object call(Object o, String name, Object... args) {
		for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				if (!ms[i].getName().equals(name) || ms[i].getParameterTypes().length != args.length) continue;
				ms[i].setAccessible(true);
				try {
					return ms[i].invoke(o instanceof Class ? null : o, args);
				} catch (Exception e) {
					throw new RuntimeException(name, e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " on " + o);
	}
}
