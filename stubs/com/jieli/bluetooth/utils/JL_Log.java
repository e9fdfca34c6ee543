/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the SDK log, written to logcat when on. */
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.util.Log;

public class JL_Log {
    private static volatile boolean log;

    /**
     * This stub ignores context and saveFile and writes no log file, unlike the SDK, which can
     * save one.
     */
    public static void configureLog(Context context, boolean log, boolean saveFile) {
        JL_Log.log = log;
    }

    public static void d(String tag, String method, String message) {
        if (log) Log.d(tag, method + ": " + message);
    }

    public static void i(String tag, String method, String message) {
        if (log) Log.i(tag, method + ": " + message);
    }

    public static void v(String tag, String method, String message) {
        if (log) Log.v(tag, method + ": " + message);
    }

    public static void w(String tag, String method, String message) {
        if (log) Log.w(tag, method + ": " + message);
    }

    public static void e(String tag, String method, String message) {
        if (log) Log.e(tag, method + ": " + message);
    }

    public static void e(String tag, String message) {
        if (log) Log.e(tag, message);
    }
}
