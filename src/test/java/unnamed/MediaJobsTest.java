package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class MediaJobsTest {
	private Harness run;

	@After
	public void stop() {
		if (run != null) run.stop();
		Harness.fsRoot = null;
	}

	/** A phone file system with one small JPG, plus padding bytes when big. */
	static File phone(boolean big) throws Exception {
		File root = Files.createTempDirectory("phone").toFile();
		File dir = new File(root, "c/photos");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "cat.jpg"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
		if (big) out.write(new byte[300000]);
		out.close();
		return root;
	}

	@Test
	public void probe() throws Exception {
		Harness.fsRoot = phone(false);
		run = Harness.start();
		run.waitFor("SignUpScreen", 20000);
		Object platform = Harness.call(run.app(), "getPlatform");
		Object gq = Harness.call(platform, "getService", run.cls("unnamed.gq"));
		String[] files = (String[]) Harness.call(gq, "listFiles", Harness.get(run.cls("unnamed.FileType"), "PHOTO"));
		System.out.println("FILES " + java.util.Arrays.asList(files));
		Object gm = Harness.get(run.midlet, "mainMenu");
		Object mg = ((java.util.Hashtable) Harness.get(gm, "gadgets")).get("MainGadget");
		Object cs = Harness.get(mg, "chatSession");
		Harness.call(cs, "beginSignIn", "15550000001", "1234", Boolean.TRUE);
		for (int i = 0; i < 16; i++) { Thread.sleep(500); System.out.println("E " + run.describe()); }
	}
}
