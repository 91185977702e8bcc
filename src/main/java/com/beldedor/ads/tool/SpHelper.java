/*
 * Reads and writes booleans and strings in the SDK's single private preferences file. Writes use
 * apply, so later reads in this process see them at once while the disk write happens
 * asynchronously.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences file.
 */
public class SpHelper {
    private static final String SP_NAME = "beldedor_ads_sdk";

    private static SharedPreferences sp(Context context) {
        // Looked up on every call; Android caches the instance per file name, so this does not
        // reread the file.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false; use contains to tell a missing key from a stored false.
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Null when the key is absent.
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
