/*
 * Wraps android.util.Log so that every message, errors included, is dropped unless
 * Config.debugMode is true at the moment of the call.
 */
package com.cylalix.audio.driver.core.IV.util;

import android.util.Log;

/**
 * Core log output, written only while Config.debugMode is on.
 */
public class Logger
{
	public static void log(String tag, String msg)
	{
		if (Config.debugMode)
		{
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg)
	{
		if (Config.debugMode)
		{
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg)
	{
		if (Config.debugMode)
		{
			Log.i(tag, msg);
		}
	}

	/**
	 * Errors are gated like the other levels, so with debugMode off a failure leaves nothing in
	 * logcat.
	 */
	public static void error(String tag, String msg)
	{
		if (Config.debugMode)
		{
			Log.e(tag, msg);
		}
	}
}
