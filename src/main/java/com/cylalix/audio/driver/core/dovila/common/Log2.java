package com.cylalix.audio.driver.core.dovila.common;

import android.util.Log;

/**
 * Log output of the audio core, printed only while Config.debug is on.
 */
public class Log2 {
	public static void debug(String tag, String msg) {
		if (Config.debug)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (Config.debug)
			Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (Config.debug)
			Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (Config.debug)
			Log.e(tag, msg);
	}
}
