package com.cylalix.audio.driver.core.dovila.util;

import android.util.Log;

/**
 * Log output of the core, on while AudioConfig.debugModel is set (DovilaApi.debugModel).
 */
public class Log2
{
   public static void debug(String tag, String msg)
   {
      if (AudioConfig.debugModel)
         Log.d(tag, msg);
   }

   public static void info(String tag, String msg)
   {
      if (AudioConfig.debugModel)
         Log.i(tag, msg);
   }

   public static void error(String tag, String msg)
   {
      if (AudioConfig.debugModel)
         Log.e(tag, msg);
   }
}
