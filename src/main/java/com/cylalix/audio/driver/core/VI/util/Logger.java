package com.cylalix.audio.driver.core.VI.util;

import android.util.Log;

/**
 * The core's log output, on while Config.isDebug is set; errors are always logged.
 */
public class Logger
{
    public static void log(String tag, String msg)
    {
        if (Config.isDebug) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg)
    {
        if (Config.isDebug) Log.d(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        if (Config.isDebug) Log.i(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
