/**
 * Does the part of the web page that holds the applet: it creates and starts ScaleApplet as the
 * browser's Java plug-in would, then polls it as the page's script does and prints what it gets.
 */
public class ScaleAppletHost {

	public static void main(String[] args) throws InterruptedException {
		ScaleApplet applet = new ScaleApplet();
		applet.init();
		applet.start();
		while (true) {
			String weight = applet.getWeight();
			String msg = applet.getMsg();
			if (weight != null) {
				System.out.println("weight: " + weight);
			}
			if (msg != null) {
				System.out.println("msg: " + msg);
			}
			if (weight == null && msg == null) {
				Thread.sleep(200);
			}
		}
	}
}
