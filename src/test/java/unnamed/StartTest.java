package unnamed;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	/** Started from its JAD in the emulator with no stored account, the program shows the sign-up screen. */
	@Test
	public void bootsToSignUp() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
	}
}
