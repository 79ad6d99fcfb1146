// Stand-in for the Java Communications API (javax.comm): the port receives the bytes of its file.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class SerialPort {

	public static final int DATABITS_8 = 8;

	public static final int STOPBITS_1 = 1;

	public static final int PARITY_NONE = 0;

	private RandomAccessFile file;

	private SerialPortEventListener listener;

	/**
	 * Unread bytes are those the file holds beyond the read position. Once the port is
	 * closed, both methods throw IOException.
	 */
	private InputStream is = new InputStream() {

		public int available() throws IOException {
			return (int) (file.length() - file.getFilePointer());
		}

		/**
		 * Waits, as on a serial line, until a byte arrives; it never reports end of stream.
		 */
		public int read() throws IOException {
			try {
				while (available() == 0) {
					Thread.sleep(5);
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException(e.getMessage());
			}
			return file.read();
		}
	};

	SerialPort(RandomAccessFile file) {
		this.file = file;
	}

	public InputStream getInputStream() {
		return is;
	}

	public void addEventListener(SerialPortEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the event thread: every 10 ms it tells the listener while unread bytes wait,
	 * until the port is closed.
	 */
	public void notifyOnDataAvailable(boolean enable) {
		if (!enable) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(10);
						if (is.available() > 0) {
							listener.serialEvent(new SerialPortEvent(SerialPortEvent.DATA_AVAILABLE));
						}
					}
				} catch (IOException e) {
					// the port is closed
				} catch (InterruptedException e) {
				}
			}
		}).start();
	}

	/**
	 * Accepted; a file has no line settings.
	 */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
	}

	public void close() throws IOException {
		file.close();
	}
}
