/*
 * Holds a static debug flag, false by default, and a single-message static debug method.
 */
package com.garvotia.tools.log;

public class LogTools {

    private static boolean debugEnabled = false;

    public static void debug(String arg) {
    }

}
