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
		Object s = run.waitFor("SignUpScreen", 20000);
		run.keys("15550009999");
		Thread.sleep(300);
		System.out.println("A " + run.describe());
		run.key(Harness.DOWN);
		run.keys("4321");
		Thread.sleep(300);
		System.out.println("B " + run.describe());
		run.key(Harness.DOWN);
		Thread.sleep(300);
		run.keys("2");
		Thread.sleep(500);
		System.out.println("C " + run.describe() + " " + run.displayable());
		Object gm = Harness.get(run.midlet, "mainMenu");
		Object[] sl = (Object[]) Harness.get(gm, "screens");
		System.out.println("slots " + java.util.Arrays.toString(sl));
		System.out.println("providers " + Harness.get(Harness.get(run.app(), "settings"), "providers"));
		((javax.microedition.lcdui.TextBox) run.displayable()).setString("Zed");
		Object nb = sl[1];
		Object cmds = Harness.get(nb, "commandMap");
		System.out.println("map " + cmds);
		try { run.command("Ok"); } catch (Throwable t) { t.printStackTrace(); }
		Thread.sleep(500);
		System.out.println("D " + run.describe() + " " + run.displayable());
		run.key(Harness.FIRE);
		for (int i = 0; i < 10; i++) { Thread.sleep(500); System.out.println("E " + run.describe()); }
	}
}
