/*
 * Stores the product and channel ids at init and writes each event to the log, adding the params
 * map in debug mode.
 */
package com.beldedor.channel;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics. The analytics server is not part of this program, so each event is written to the
 * log under the tag "BeldedorAnalysis"; debug mode also writes the params.
 */
public class BeldedorAnalysis {
    private static final String TAG = "BeldedorAnalysis";
    /**
     * Package-visible, so other classes in this package can read the ids.
     */
    static String sProductId;
    static String sChannelId;
    private static boolean sDebugMode;

    public static void init(Context context, String productId, String channelId) {
        sProductId = productId;
        sChannelId = channelId;
        Log.i(TAG, "init " + context.getPackageName() + " product: " + productId + " channel: " + channelId);
    }

    public static void enableDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void onEvent(String key, Map<String, String> params) {
        // The map prints as "{k=v, ...}": key "load" logs "load {__package=p}" with debug on and
        // just "load" with it off.
        Log.i(TAG, sDebugMode ? key + " " + params : key);
    }
}
