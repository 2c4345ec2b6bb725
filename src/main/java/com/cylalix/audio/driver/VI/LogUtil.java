package com.cylalix.audio.driver.VI;

import android.util.Log;

/**
 * The driver's log output, switched on and off by DovilaSDKInterface.setLog.
 */
class LogUtil {
	private static boolean enabled = false;

	static void enable() {
		enabled = true;
	}

	static void disable() {
		enabled = false;
	}

	static void debug(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	static void info(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}

	static void error(String tag, String msg) {
		if (enabled) Log.e(tag, msg);
	}
}
