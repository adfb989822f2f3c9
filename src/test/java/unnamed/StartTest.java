package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	/** The text the screen draws again after a key press (Down). */
	private String drawnAfterAKey() throws Exception {
		Thread.sleep(500);
		run.drawn();
		run.key(Harness.DOWN);
		Thread.sleep(1000);
		return run.drawn();
	}

	/**
	 * Started from its JAD in the emulator with no stored account, the program shows the sign-up screen,
	 * its soft-key labels drawn in white on the dark bar at the bottom.
	 */
	@Test
	public void bootsToSignUp() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		String drawn = drawnAfterAKey();
		assertTrue(drawn, drawn.indexOf("|Options|Exit|") >= 0);
		int bar = 0;
		for (int i = 0; i < 20 && (bar = run.pixel(1, run.displayable().getHeight() - 2)) != 0x2050A0; i++) Thread.sleep(100);
		assertEquals(0x2050A0, bar);
	}

	/** A store saved twice loads back as it was saved last, byte for byte. */
	@Test
	public void aStoreLoadsBackWhatWasLastSavedInIt() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		Object store = run.cls("unnamed.RecordStorage").getConstructor(int.class, run.cls("unnamed.Platform")).newInstance(4, run.midlet);
		Harness.call(store, "save", "notes", "first text".getBytes());
		Harness.call(store, "save", "notes", "next".getBytes());
		assertArrayEquals("next".getBytes(), (byte[]) Harness.call(store, "load", "notes"));
	}

	/** Settings kept by an older version without its flag record are taken over at start: the sign-in screen shows the number. */
	@Test
	public void olderSettingsWithoutTheirFlagAreTakenOver() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		RecordStore old = RecordStore.openRecordStore("Settings", true);
		old.addRecord("15550000001".getBytes(), 0, 11);
		old.closeRecordStore();
		run.restart();
		run.waitFor("SignInForm", 20000);
		String drawn = drawnAfterAKey();
		assertTrue(drawn, drawn.indexOf("|15550000001|") >= 0);
	}
}
