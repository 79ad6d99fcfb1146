// Stand-in for the Java Communications API (javax.comm).
package javax.comm;

public class SerialPortEvent {

	public static final int DATA_AVAILABLE = 1;

	private int eventType;

	public SerialPortEvent(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
