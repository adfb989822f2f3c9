package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screen toolkit's rules (text layout, lists, menus, selection, bubbles) in the started program. */
public class ToolkitTest {
	private static Harness run;
	private static Object font;

	@BeforeClass
	public static void start() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		font = Harness.call(styles(), "getFontById", Integer.valueOf(42));
	}

	@AfterClass
	public static void stop() {
		if (run != null) run.stop();
	}

	private static Object styles() throws Exception {
		return Harness.call(run.app(), "getStyles");
	}

	private static String[] wrap(String text, int width, int lines) throws Exception {
		return (String[]) Harness.call(run.cls("unnamed.TextUtils"), "wrapText", text, font, Integer.valueOf(width), Integer.valueOf(lines));
	}

	private static int width(String text) {
		return ((Integer) Harness.call(font, "stringWidth", text)).intValue();
	}

	private static Object newObject(String cls, Class[] types, Object... args) throws Exception {
		return run.cls(cls).getConstructor(types).newInstance(args);
	}

	private static Object item(String text) throws Exception {
		return newObject("unnamed.CommandButton", new Class[] {String.class, int.class}, text, Integer.valueOf(0));
	}

	private static Object container(Object... children) throws Exception {
		Object c = newObject("unnamed.SelectableContainer", new Class[0]);
		Object list = Harness.get(c, "children");
		for (int i = 0; i < children.length; i++) Harness.call(list, "add", children[i]);
		return c;
	}

	private static boolean isEllipsis(String s) {
		return s.equals("\u2026") || s.equals("...");
	}

	@Test(timeout = 20000)
	public void wrappingKeepsItsLineLimitAndEndsOnNarrowRows() throws Exception {
		// a word without a break point, in a row where only its first letter fits
		String[] lines = wrap("WWWWW", width("W") + 1, -1);
		assertEquals(5, lines.length);
		assertTrue(lines[0], lines[0].startsWith("W"));
		// a paragraph that ends on the last line allowed, with more paragraphs after it
		lines = wrap("one\ntwo\nthree", 1000, 1);
		assertEquals(1, lines.length);
		assertTrue(lines[0], lines[0].startsWith("one") && !lines[0].equals("one"));
		// a line limit in a row narrower than the ellipsis
		lines = wrap("ab cd", 1, 1);
		assertEquals(1, lines.length);
		assertTrue(lines[0], isEllipsis(lines[0]));
	}

	@Test
	public void aWrapAndATruncateOfTheSameTextAreCachedApart() throws Exception {
		Class utils = run.cls("unnamed.TextUtils");
		assertEquals("Hello there", wrap("Hello there", 1000, 1)[0]);
		assertEquals("Hello there", Harness.call(utils, "truncate", "Hello there", Integer.valueOf(1000), font, Boolean.FALSE));
		assertEquals("Good night", Harness.call(utils, "truncate", "Good night", Integer.valueOf(1000), font, Boolean.FALSE));
		assertEquals("Good night", wrap("Good night", 1000, 1)[0]);
	}

	@Test
	public void anEmptyTextListPaintsItsBackground() throws Exception {
		Class measurers = Array.newInstance(run.cls("unnamed.TextMeasurer"), 0).getClass();
		Object view = newObject("unnamed.ListView", new Class[] {String[].class, measurers}, new String[0], Array.newInstance(run.cls("unnamed.TextMeasurer"), 0));
		Image image = Image.createImage(40, 40);
		Harness.call(view, "paint", newObject("unnamed.GraphicsContext", new Class[] {Image.class}, image), Integer.valueOf(40), Integer.valueOf(40));
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 20, 20, 1, 1);
		assertEquals(((Integer) Harness.call(styles(), "getIntById", Integer.valueOf(53))).intValue() & 0xFFFFFF, rgb[0] & 0xFFFFFF);
	}

	@Test
	public void aMenuKeepsAnEmptyEntryInItsPlace() throws Exception {
		Object commands = newObject("com.valrivel.client.framework.model.menu.ScreenCommands", new Class[0]);
		Vector entries = new Vector();
		entries.addElement(null);
		commands.getClass().getField("items").set(commands, entries);
		Object menu = newObject("unnamed.PopUpMenuScreen", new Class[] {commands.getClass()}, commands);
		Object[] items = (Object[]) Harness.get(menu, "items");
		assertEquals(1, items.length);
		assertNull(items[0]);
	}

	@Test
	public void selectionFollowsTheListItIsIn() throws Exception {
		// a model replaced by a shorter one while its third row is selected
		Object third = item("c");
		Object list = container(item("a"), item("b"), third);
		Harness.call(list, "selectChildAt", Integer.valueOf(2));
		Object shorter = newObject("unnamed.ItemList", new Class[0]);
		Harness.call(shorter, "add", item("d"));
		Harness.call(list, "setModel", shorter);
		Harness.call(list, "handleCommand", Integer.valueOf(4), Integer.valueOf(5), null);
		Harness.call(list, "clearRepaint");
		assertNull(Harness.call(list, "getSelectedChild"));
		// the selected row replaced in place
		Object first = item("e"), second = item("f"), next = item("g");
		list = container(first, second);
		Harness.call(list, "selectChildAt", Integer.valueOf(1));
		Harness.call(list, "replaceChild", second, next);
		assertSame(next, Harness.call(list, "getDeepSelectedChild"));
		// moving on past an empty nested list to the next row
		Object last = item("h");
		list = container(first, container(), last);
		Harness.call(list, "selectChildAt", Integer.valueOf(0));
		Harness.call(list, "scanForward", list, first, Integer.valueOf(-1), Boolean.FALSE, Boolean.FALSE);
		assertSame(last, Harness.call(list, "getSelectedChild"));
	}

	@Test
	public void aCheckBoxRowDrawsTheDividerBelowItsBubble() throws Exception {
		Image image = Image.createImage(100, 40);
		Object g = newObject("unnamed.GraphicsContext", new Class[] {Image.class}, image);
		Harness.call(run.cls("unnamed.BubbleRenderer"), "drawSelectableBubble", g, Integer.valueOf(100), Integer.valueOf(30), null, null, "Carol", null,
				Boolean.FALSE, Integer.valueOf(0), Boolean.FALSE, Integer.valueOf(5));
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 60, 34, 1, 1);
		assertEquals(((Integer) Harness.call(styles(), "getIntById", Integer.valueOf(49))).intValue() & 0xFFFFFF, rgb[0] & 0xFFFFFF);
	}
}
