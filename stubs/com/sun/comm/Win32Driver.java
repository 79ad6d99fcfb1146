// Stand-in for the Java Communications API's Win32 driver: each entry of a folder is a port.
package com.sun.comm;

import java.io.File;
import java.util.Arrays;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;

public class Win32Driver implements CommDriver {

	/**
	 * Registers one port for each entry of the folder named by the system property comm.dir
	 * (default "ports"), sorted by name. Entries named LPT... are parallel ports, the others
	 * serial. A missing folder means no ports.
	 */
	public void initialize() {
		File[] entries = new File(System.getProperty("comm.dir", "ports")).listFiles();
		if (entries == null) {
			return;
		}
		Arrays.sort(entries);
		for (File entry : entries) {
			int portType = entry.getName().startsWith("LPT") ? CommPortIdentifier.PORT_PARALLEL
					: CommPortIdentifier.PORT_SERIAL;
			CommPortIdentifier.addPortName(entry.getName(), portType, entry);
		}
	}
}
