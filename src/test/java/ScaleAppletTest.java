import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScaleAppletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The ports live as long as the JVM, so one scenario covers the probe of all of them.
	 */
	@Test
	public void queuesSteadyWeightsOfTheScalePortOnly() throws Exception {
		File ports = folder.newFolder("ports");
		// Each write appends CRLF-terminated copies of the line, so successive writes to the same
		// file, as for COM3, keep their order.
		write(new File(ports, "COM1"), "OK", 8);
		// A folder as a port makes the open fail, which the test expects to surface as a message
		// naming COM2.
		new File(ports, "COM2").mkdir();
		File com3 = new File(ports, "COM3");
		write(com3, "wn0.5kg", 6);
		write(com3, "wn12.5kg\r\nwn12.6kg\r\nwn1lb\r\nwn9kg", 1);
		write(new File(ports, "COM4"), "", 0);
		File com5 = new File(ports, "COM5");
		write(com5, "wn7kg", 7);
		write(new File(ports, "COM10"), "wn20kg", 8);
		write(new File(ports, "LPT1"), "wn30kg", 8);
		// Win32Driver reads this property when it registers ports, so it must be set before the
		// applet starts.
		System.setProperty("comm.dir", ports.getPath());

		ScaleApplet applet = new ScaleApplet();
		applet.init();
		applet.start();

		List<String> weights = new ArrayList<String>();
		String msgs = "";
		long end = System.currentTimeMillis() + 10000;
		// Stops once three weights and the COM2 message have arrived, or after 10 seconds.
		while ((weights.size() < 3 || !msgs.contains("COM2")) && System.currentTimeMillis() < end) {
			String weight = applet.getWeight();
			if (weight != null) {
				weights.add(weight);
			}
			String msg = applet.getMsg();
			if (msg != null) {
				msgs += msg + "\n";
			}
			Thread.sleep(10);
		}
		// whatever arrives later is a fault
		Thread.sleep(1000);
		for (String weight = applet.getWeight(); weight != null; weight = applet.getWeight()) {
			weights.add(weight);
		}
		assertEquals(Arrays.asList("12.5", "12.6", "7"), weights);
		assertTrue(msgs, msgs.contains("COM2"));

		// destroy releases the port that is still open
		applet.destroy();
		// COM5's file gets a new reading after destroy; a weight showing up would mean the port
		// was still being read.
		write(com5, "wn13kg", 1);
		Thread.sleep(500);
		assertNull(applet.getWeight());
	}

	@Test
	public void keepsTheSecurityManager() throws Exception {
		SecurityManager manager = new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
		};
		URL classes = ScaleApplet.class.getProtectionDomain().getCodeSource().getLocation();
		System.setSecurityManager(manager);
		try {
			// A fresh loader with a null parent defines ScaleApplet anew, so its static
			// initialization runs again under the installed manager.
			Class.forName("ScaleApplet", true, new URLClassLoader(new URL[] { classes }, null));
			assertSame(manager, System.getSecurityManager());
		} finally {
			System.setSecurityManager(null);
		}
	}

	private void write(File file, String line, int times) throws IOException {
		FileOutputStream out = new FileOutputStream(file, true);
		for (int i = 0; i < times; i++) {
			out.write((line + "\r\n").getBytes("US-ASCII"));
		}
		out.close();
	}
}
