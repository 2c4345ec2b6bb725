package com.cylalix.audio.driver.core.util2;

import android.util.Log;

/**
 * Log output of the stack, printed only while Config.debugMode is on (DovilaApi.debugModel).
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
