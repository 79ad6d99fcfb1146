import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JApplet;

public class ScaleApplet extends JApplet {

	private static final long serialVersionUID = -5163984585837742255L;

	private String driverName = "com.sun.comm.Win32Driver";

	/**
	 * Only serial ports named COM0 to COM9 are probed.
	 */
	private static final String PORT_NAMES[] = { "COM0", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7",
			"COM8", "COM9" };

	private static final String SCALE_DATA_PREFIX = "wn";

	private static final String SCALE_DATA_POSTFIX = "kg";

	private static final long ABANDON_UNSTABLE_DATA_LENGTH = 6;

	private static final int STREAM_TRY_COUNT = 100;

	private BlockingQueue<String> weightQueue;

	private BlockingQueue<String> msgQueue;

	/**
	 * The readers whose port was opened, closed at destroy().
	 */
	private List<SerialPortReaderThread> readers = new CopyOnWriteArrayList<SerialPortReaderThread>();

	public void init() {
		try {
			// The queues are created first so that the catch below can report through msgQueue.
			weightQueue = new LinkedBlockingQueue<String>();
			msgQueue = new LinkedBlockingQueue<String>();

			// The native library load runs with the applet's own rights, whoever calls init().
			AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception {
					System.loadLibrary("win32com");
					CommDriver commDriver = (CommDriver) Class.forName(driverName).newInstance();
					commDriver.initialize();
					return null;
				}
			});
			System.out.println("init...");

		} catch (PrivilegedActionException e) {
			msgQueue.add(e.getException().getMessage());
			System.err.println(e.getException());
		} catch (Exception e) {
			msgQueue.add(e.getMessage());
			System.err.println(e);
		}
	}

	public void start() {
		System.out.println("start...");

		// The thread's port access runs with the applet's own rights, whoever calls start().
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				new Thread(new SerialPortCheckThread()).start();
				return null;
			}
		});
	}

	public void destroy() {
		for (SerialPortReaderThread reader : readers) {
			reader.close();
		}
	}

	/**
	 * Does not block. It returns null when no reading is queued.
	 */
	public String getWeight() {
		String w = null;
		try {
			w = weightQueue.poll();
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		return w;
	}

	public String getMsg() {
		return msgQueue.poll();
	}

	class SerialPortCheckThread implements Runnable {

		private CommPortIdentifier portId;

		public void run() {
			Enumeration<?> portIdentifiers = CommPortIdentifier.getPortIdentifiers();
			while (portIdentifiers.hasMoreElements()) {
				portId = (CommPortIdentifier) portIdentifiers.nextElement();

				if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL) {
					continue;
				}

				// 检查串口名称是否在列表中
				for (String portName : PORT_NAMES) {
					if (portId.getName().equals(portName)) {
						Thread serialPortReaderThread = new Thread(new SerialPortReaderThread(portId));
						serialPortReaderThread.start();

						try {
							// join() returns once the reader's run() ends, even if it ended before
							// this point. Ports are therefore opened one at a time.
							serialPortReaderThread.join();
						} catch (InterruptedException e) {
							msgQueue.add(e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	class SerialPortReaderThread implements Runnable, SerialPortEventListener {

		// 串口标识
		private CommPortIdentifier portId;

		// 串口对象
		private SerialPort serialPort;

		// 输入流
		private InputStream is;

		private StringBuilder weight = new StringBuilder();

		public SerialPortReaderThread(CommPortIdentifier id) {
			this.portId = id;
		}

		public void run() {
			openSerialPort();
		}

		/**
		 * open port and check the data
		 * 
		 */
		private final void openSerialPort() {
			try {

				// Opens as owner "ScaleApplet" and waits up to 2000 ms for the port.
				serialPort = (SerialPort) portId.open("ScaleApplet", 2000);
				readers.add(this);
				is = serialPort.getInputStream();
				serialPort.addEventListener(this);
				serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

				// 检测串口数据是否有效
				// The listener is told of data only after the probe, so it can't drain what the probe waits for.
				if (!isStreamAvailable()) {
					wakeCheckThread();
				} else {
					serialPort.notifyOnDataAvailable(true);
				}
			} catch (Exception e) {
				msgQueue.add(e.getMessage());
				System.err.println(e);
			}
		}

		/**
		 * Polls the input stream until data is available or the try count is
		 * reached.
		 *
		 * @return true if data is available
		 * @throws IOException
		 * @throws InterruptedException
		 */
		private final boolean isStreamAvailable() throws IOException, InterruptedException {

			int available = 0;
			int count = 0;
			// Polls up to 100 times with a 5 ms sleep each, so a silent port is given up after
			// about half a second.
			while (available == 0 && count < STREAM_TRY_COUNT) {
				available = is.available();
				count++;
				Thread.sleep(5);
			}

			if (available > 0) {
				return true;
			} else {
				return false;
			}
		}

		private final void wakeCheckThread() {
			// The port is closed before notifying, so the next port is probed with this one
			// released.
			this.close();
			synchronized (this) {
				this.notify();
			}
		}

		public void serialEvent(SerialPortEvent event) {
			switch (event.getEventType()) {

			// 串口数据有效
			case SerialPortEvent.DATA_AVAILABLE:

				try {

					long count = 0;
					int ch = 0;
					while (true) {
						ch = is.read();
						// end of stream: the port is closed or the device is gone
						if (ch == -1) {
							break;
						}
						// bytes up to a line break form one reading
						if (ch != 10 && ch != 13) {
							// Each byte is decoded on its own, so only single-byte characters
							// survive intact.
							weight.append(new String(new byte[] { (byte) ch }));
							continue;
						}

						if (weight != null && weight.length() != 0) {
							// the first readings are unstable and discarded
							if (count < ABANDON_UNSTABLE_DATA_LENGTH) {
								count++;
								weight.delete(0, weight.length());
								continue;
							}
							count++;

							if (isScaleData(weight.toString())) {
								String w = filterUnit(weight.toString());
								if (w != null && !w.equals("")) {
									try {
										weightQueue.add(w);
									} catch (Exception e) {
										System.err.println(e.getMessage());
									}
								}
							} else {
								// A line that lacks the prefix or unit means this is not the
								// scale's port. Close it and release the waiting check thread.
								this.wakeCheckThread();
							}

							weight.delete(0, weight.length());
						}
					}

				} catch (IOException e) {
					msgQueue.add(e.getMessage());
					System.err.println(e);
				}
				break;
			default:
				break;
			}
		}

		private final void close() {
			try {
				if (is != null) {
					is.close();
				}
				if (serialPort != null) {
					serialPort.close();
				}
			} catch (IOException e) {
				msgQueue.add(e.getMessage());
				System.out.println(e);
			}
		}

		private final String filterUnit(String originalData) {
			if (originalData.startsWith(SCALE_DATA_PREFIX) && originalData.endsWith(SCALE_DATA_POSTFIX)) {
				// Strips the prefix and the unit, e.g. "wn12.5kg" becomes "12.5".
				return originalData.substring(originalData.indexOf(SCALE_DATA_PREFIX) + SCALE_DATA_PREFIX.length(),
						originalData.indexOf(SCALE_DATA_POSTFIX));
			}

			return "";
		}

		private final boolean isScaleData(String origData) {
			if (origData == null || origData.equals("")) {
				return true;
			} else {
				if (origData.startsWith(SCALE_DATA_PREFIX) && origData.endsWith(SCALE_DATA_POSTFIX)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
