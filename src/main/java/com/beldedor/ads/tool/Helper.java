/*
 * Posts runnables to the SDK's single work thread or to the main thread, and reads the app key.
 * The work thread is created on first use and then lives for the whole process. Everything posted
 * to it runs one task at a time, in the order it was posted.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's two threads: one work thread for requests and parsing, and the main thread.
 */
public class Helper {
    /**
     * Bound to the main looper when the class loads, so posts to the main thread work from any
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Handler sWorkHandler;

    /**
     * Synchronized so that two first callers cannot start two work threads.
     */
    private static synchronized Handler getWorkHandler() {
        if (sWorkHandler == null) {
            HandlerThread thread = new HandlerThread("BeldedorAdsWork");
            thread.start();
            // getLooper waits until the new thread has its looper ready, so the handler is never
            // bound to a null looper.
            sWorkHandler = new Handler(thread.getLooper());
        }
        return sWorkHandler;
    }

    public static void runOnWorkThread(Runnable runnable) {
        getWorkHandler().post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        getWorkHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeOnWorkThread(Runnable runnable) {
        // Removes only pending posts of this exact runnable; a run already in progress is not
        // stopped.
        getWorkHandler().removeCallbacks(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeOnMainThread(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    /**
     * The app key is the manifest's meta-data "beldedor_app_key".
     */
    public static String getAppKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Null when the manifest has no meta-data, lacks this key, or the package is not
            // found.
            return metaData == null ? null : metaData.getString("beldedor_app_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
