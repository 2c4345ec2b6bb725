package com.cylalix.audio.driver.IV;

import android.util.Log;

/**
 * Driver log output in front of android.util.Log; DovilaSDKInterface.setLog switches it on and off.
 */
class Logger {
	
	private static boolean enabled = false;
	
	public static void enable() {
		enabled = true;
	}
	
	public static void disable() {
		enabled = false;
	}
	
	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
	
	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}
}
