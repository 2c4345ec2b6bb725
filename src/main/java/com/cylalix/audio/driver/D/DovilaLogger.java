/*
 * Gates android.util.Log output behind one static flag, false at start; debug, info and warn each
 * check it per call, so nothing logs until enable runs.
 */
package com.cylalix.audio.driver.D;

import android.util.Log;

/**
 * D 驱动的日志开关: setLog(true/false) 调用 enable/disable, 关闭时不输出.
 */
class DovilaLogger {
    private static boolean enabled = false;

    public static void enable() {
        DovilaLogger.enabled = true;
    }

    public static void disable() {
        DovilaLogger.enabled = false;
    }

    /**
     * Callers still build the message string before this check, even when logging is off.
     */
    public static void debug(final String tag, final String msg) {
        if (DovilaLogger.enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(final String tag, final String msg) {
        if (DovilaLogger.enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(final String tag, final String msg) {
        if (DovilaLogger.enabled) {
            Log.w(tag, msg);
        }
    }
}
