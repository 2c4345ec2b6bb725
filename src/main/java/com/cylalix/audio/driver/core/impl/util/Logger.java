package com.cylalix.audio.driver.core.impl.util;

import android.util.Log;

/**
 * @brief Logger class
 *
 * Log output of the audio core, printed only while DecodeConfig.debugMode is on
 * (DovilaApi.debugModel / debugFile)
 *
 */
public class Logger {

	public static void log(String tag, String msg) {
		if (DecodeConfig.debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (DecodeConfig.debugMode) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (DecodeConfig.debugMode) {
			Log.i(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (DecodeConfig.debugMode) {
			Log.e(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (DecodeConfig.debugMode) {
			Log.e(tag, msg);
		}
	}
}
