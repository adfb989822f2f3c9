package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** Issue 7: sign-up and sign-in through the program's transport against the stub server. */
public class SignInJobsTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
	}

	/** A new number signs up (add-identities screen); after an exit it signs in again with its PIN. */
	@Test
	public void newNumberSignsUpAndSignsInAgainAfterExit() throws Exception {
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		run.keys("15557654321");
		run.key(Harness.DOWN);
		run.keys("4321");
		run.key(Harness.DOWN);
		run.keys("2");
		run.waitFor("Enter Text:", 5000);
		run.type("Zed", "Ok");
		run.waitFor("SignUpScreen", 5000);
		run.key(Harness.FIRE);
		run.waitFor("IdentitiesScreen", 30000);
		Object account = ((Hashtable) Harness.get(run.backend, "accounts")).get("15557654321");
		assertEquals("4321", Harness.get(account, "pin"));
		assertEquals("Zed", Harness.get(account, "name"));

		run.restart();
		run.waitFor("SignInForm", 20000);
		run.keys("4321");
		run.key(Harness.FIRE);
		run.waitFor("HomeScreen", 30000);
		assertSame(account, Harness.get(Harness.get(account, "client"), "account"));
	}

	/** The server refuses the listener's session (401): the client joins again and resumes its sign-in. */
	@Test
	public void refusedSessionJoinsAgain() throws Exception {
		run = Harness.signedIn("15550000001", "1234");
		Object client = Harness.get(((Hashtable) Harness.get(run.backend, "accounts")).get("15550000001"), "client");
		Object session = Harness.get(client, "session");
		Harness.call(session, "close");
		long end = System.currentTimeMillis() + 20000;
		while (Harness.get(client, "session") == session && System.currentTimeMillis() < end) Thread.sleep(100);
		assertNotSame(session, Harness.get(client, "session"));
		run.waitFor("HomeScreen", 1000);
	}
}
