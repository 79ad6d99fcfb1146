// Stand-in for the Java Communications API (javax.comm): a port is a file that a driver registers.
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	public static final int PORT_PARALLEL = 2;

	private static final Vector<CommPortIdentifier> PORTS = new Vector<CommPortIdentifier>();

	private String name;

	private int portType;

	private File file;

	private CommPortIdentifier(String name, int portType, File file) {
		this.name = name;
		this.portType = portType;
		this.file = file;
	}

	/**
	 * Registers a port whose bytes are those of the given file.
	 */
	public static void addPortName(String name, int portType, File file) {
		PORTS.add(new CommPortIdentifier(name, portType, file));
	}

	/**
	 * The registered ports, in the order they were registered.
	 */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		return new Vector<CommPortIdentifier>(PORTS).elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return portType;
	}

	/**
	 * @throws IOException with the system's message when the file can't be opened
	 */
	public SerialPort open(String owner, int timeout) throws IOException {
		return new SerialPort(new RandomAccessFile(file, "r"));
	}
}
