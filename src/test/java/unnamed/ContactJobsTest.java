package unnamed;

import org.junit.After;
import org.junit.Test;

public class ContactJobsTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	@Test
	public void probe() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		Harness.call(Harness.get(run.app(), "settings"), "invokeAction", "GoToSignInScreen", null);
		run.waitFor("SignInScreen2", 5000);
		Thread.sleep(500);
		System.out.println("A " + run.describe());
		Object sc = run.screen();
		Harness.call(Harness.get(sc, "mobileField"), "setText", "15550000001");
		Harness.call(Harness.get(sc, "pinField"), "setText", "1234");
		Harness.call(sc, "submitSignIn", 0);
		System.out.println("B " + run.describe());
		long t0 = System.currentTimeMillis();
		try { run.waitFor("HomeScreen", 40000); } finally { System.out.println("C " + (System.currentTimeMillis() - t0) + " " + run.describe()); }
	}
}
