package com.valrivel.client.framework.model.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.ActionHandler;
import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.RapCodec;

public class ScreenCommandsTest {

	private static Dictionary item(String label, int type, int code, String payload, String action, String guard) {
		Dictionary d = DictionaryFactory.create(MenuItem.class.getName());
		d.put("l", label);
		d.put("t", new Integer(type));
		d.put("c", new Integer(code));
		d.put("m", payload);
		d.put("a", action);
		d.put("g", guard);
		return d;
	}

	/** Reads a named command set back from a table in the /app.ser form, as AppConfig.getResource does. */
	private static ScreenCommands load() {
		Vector options = new Vector();
		options.addElement(item("OK", 14, 3, "GetNativeTextboxString", "SetGlobalStatusMethod", "CanSend"));
		Dictionary commands = DictionaryFactory.create(ScreenCommands.class.getName());
		commands.put("l", "Options");
		commands.put("i", options);
		commands.put("b", item("Back", 6, 9, null, null, null));
		Dictionary table = DictionaryFactory.create();
		table.put("set_status_menu", commands);
		RapCodec out = new RapCodec(null, true);
		out.writeObject(table, null);
		Dictionary read = (Dictionary) new RapCodec(out.toBytes(), false).readObject(null);
		return (ScreenCommands) read.get("set_status_menu");
	}

	@Test
	public void entryTakesItsDataFromThePayloadMethodAndPassesItToTheAction() {
		final Vector calls = new Vector();
		final boolean[] canSend = {false};
		ScreenCommands commands = load();
		commands.setListener(new ActionHandler() {
			public Object invokeAction(String action, Object[] args) {
				calls.addElement(action);
				if (action.equals("CanSend")) {
					return canSend[0] ? Boolean.TRUE : Boolean.FALSE;
				}
				if (action.equals("GetNativeTextboxString")) {
					return "at the beach";
				}
				assertArrayEquals(new Object[] {"at the beach"}, args);
				return null;
			}
		});
		assertTrue(commands.hasOptions());
		assertEquals("Options", commands.label);
		MenuItem ok = ScreenCommands.toMenuItems(commands.items)[0];
		assertEquals("OK", ok.label);
		assertFalse(ok.isEnabled());
		canSend[0] = true;
		assertTrue(ok.isEnabled());
		assertTrue(ok.hasEvent());
		assertEquals(14, ok.eventType);
		assertEquals(3, ok.eventCode);
		assertEquals("at the beach", ok.getEventData());
		ok.onSelected();
		assertEquals("SetGlobalStatusMethod", calls.lastElement());

		MenuItem back = commands.backItem;
		assertTrue(back.isEnabled());
		assertEquals(6, back.eventType);
		assertNull(back.getEventData());
		int before = calls.size();
		back.onSelected();
		assertEquals(before, calls.size());
	}
}
