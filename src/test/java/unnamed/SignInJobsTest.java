package unnamed;

import org.junit.After;
import org.junit.Test;

public class SignInJobsTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	@Test
	public void probe() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		run.key(Harness.SOFT_LEFT);
		Thread.sleep(500);
		System.out.println("A " + run.describe());
		Object pop = run.screen();
		Object content = Harness.get(pop, "content");
		System.out.println("sel0 " + Harness.call(content, "getSelectedChild") + " " + Harness.get(content, "selectedIndex2"));
		run.key(Harness.DOWN);
		Thread.sleep(300);
		System.out.println("sel1 " + Harness.call(content, "getSelectedChild") + " " + Harness.get(content, "selectedIndex2") + " " + Harness.get(pop, "selectedIndex2"));
		run.key(Harness.FIRE);
		for (int i = 0; i < 6; i++) { Thread.sleep(500); System.out.println("E " + run.describe()); }
	}
}
