package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	/**
	 * Started from its JAD in the emulator with no stored account, the program shows the sign-up screen,
	 * its soft-key labels drawn in white on the dark bar at the bottom.
	 */
	@Test
	public void bootsToSignUp() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		Thread.sleep(500);
		run.drawn();
		run.key(Harness.DOWN);
		Thread.sleep(1000);
		String drawn = run.drawn();
		assertTrue(drawn, drawn.indexOf("|Options|Exit|") >= 0);
		assertEquals(0x2050A0, run.pixel(1, run.displayable().getHeight() - 2));
	}
}
