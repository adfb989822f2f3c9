package unnamed;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class ChatJobsTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	@Test
	public void probe() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		Object gadget = ((Hashtable) Harness.get(run.cls("unnamed.ChatHandler"), "handlersByName")).get("chats");
		Object session = Harness.get(gadget, "chatSession");
		Harness.call(session, "beginSignIn", "15550000001", "1234", Boolean.FALSE);
		for (int i = 0; i < 30; i++) { Thread.sleep(1000); System.out.println("E " + run.describe()); }
	}
}
