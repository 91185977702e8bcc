/*
 * Wraps android.util.Log under a tag that can be changed. i and e check debug mode on every call,
 * so switching it affects later messages at once.
 */
package com.beldedor.ads.tool;

import android.util.Log;

import com.beldedor.ads.BeldedorBaseSdk;

/**
 * i and e are written only in debug mode (the config's log_level or setDebuggable); the cpLog
 * methods are always written.
 */
public class LogHelper {
    private static String sTag = "BeldedorAds";
    private static boolean sDebugMode = false;

    public static void setTAG(String tag) {
        sTag = tag;
    }

    public static void enableDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    private static boolean isDebug() {
        // Either flag turns debug on, so enableDebugMode(false) does not silence logs while
        // BeldedorBaseSdk reports debuggable.
        return sDebugMode || BeldedorBaseSdk.isDebuggable();
    }

    public static void i(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (isDebug()) Log.i(sTag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(msg, null);
    }

    public static void e(String msg, Throwable t) {
        if (isDebug()) Log.e(sTag, String.valueOf(msg), t);
    }

    public static void cpLogI(String msg) {
        Log.i(sTag, msg);
    }

    public static void cpLogE(String msg) {
        Log.e(sTag, msg);
    }
}
