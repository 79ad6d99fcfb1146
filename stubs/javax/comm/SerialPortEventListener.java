// Stand-in for the Java Communications API (javax.comm).
package javax.comm;

public interface SerialPortEventListener {

	void serialEvent(SerialPortEvent event);
}
