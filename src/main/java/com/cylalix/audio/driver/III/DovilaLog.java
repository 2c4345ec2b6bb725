/*
 * Gates driver logging behind one static flag: enable and disable flip it, and debug, info and
 * error pass messages to android.util.Log only while it is set.
 */
package com.cylalix.audio.driver.III;

import android.util.Log;

/**
 * 驱动日志，setLog(true/false) 打开或关闭。
 */
class DovilaLog {

    /**
     * Starts false, so messages are dropped until enable runs; DovilaSDKInterface's static block
     * turns it on through setLog(true) at class load.
     */
    private static boolean enabled = false;

    static void enable() {
        enabled = true;
    }

    static void disable() {
        enabled = false;
    }

    static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    static void error(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }
}
