// Stand-in for the Java Communications API (javax.comm): a driver registers its ports.
package javax.comm;

public interface CommDriver {

	void initialize();
}
