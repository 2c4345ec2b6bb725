/*
 * Wraps android.util.Log at four levels; each call reads Config.debugMode at the moment it runs,
 * so logging can be switched on or off while the threads are running.
 */
package com.cylalix.audio.driver.core.util;

import android.util.Log;

/**
 * 核心库日志，仅在 Config.debugMode 打开时输出到 android.util.Log。
 */
public class Logger {

	public static void debug(String tag, String msg) {
		if (Config.debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (Config.debugMode) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (Config.debugMode) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (Config.debugMode) {
			Log.e(tag, msg);
		}
	}
}
