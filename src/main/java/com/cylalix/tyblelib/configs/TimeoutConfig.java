/*
 * Holds process-wide scan and connect settings in static fields, with defaults of 5000 for the
 * scan timeout, 12000 for the connect timeout and autoConnect on; the setters replace the stored
 * value with no range checks.
 */
package com.cylalix.tyblelib.configs;

public class TimeoutConfig {
	private static long scanTimeout = 5 * 1000;
	private static boolean autoConnect = true;
	private static long connectTimeout = 12 * 1000;
	
	public static long getScanTimeout() {
		return scanTimeout;
	}
	
	public static void setScanTimeout(long scanTimeo) {
		scanTimeout = scanTimeo;
	}
	
	public static boolean isAutoConnect() {
		return autoConnect;
	} 
	
	public static void setAutoConnect(boolean isAutoConnect) {
		autoConnect = isAutoConnect;
	}
	
	public static long getConnectTimeout() {
		return connectTimeout;
	}
	
	public static void setConnectTimeout(long connectTimeo) {
		connectTimeout = connectTimeo;
	}
}
