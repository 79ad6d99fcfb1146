/* Stand-in for the native library of the Java Communications API's Win32 driver: empty, the driver stand-in does its work in Java. */
