/*
 * Collects process-wide common params in a static map and per-event params in a builder. log
 * merges the two, with event params winning over common ones that share a key, and sends the
 * result under the builder's key. fillConfigMap adds the package name and app version, and
 * initConfigMap empties the map.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.channel.BeldedorAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds tracking events: each one carries the common params of the config map and goes to
 * BeldedorAnalysis.
 */
public class TrackingHelper {
    /**
     * Guarded by the class lock: every access is in a static synchronized method or in a block on
     * TrackingHelper.class.
     */
    private static final Map<String, String> sConfigMap = new HashMap<>();

    private String mKey;
    private final Map<String, String> mParams = new HashMap<>();

    public static synchronized void initConfigMap() {
        sConfigMap.clear();
    }

    /**
     * Not synchronized itself, but each put goes through the synchronized addToConfigMap.
     */
    public static void fillConfigMap() {
        Context context = BeldedorBaseSdk.getContext();
        addToConfigMap("__package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            addToConfigMap("__app_ver", info.versionName);
        } catch (Exception e) {
            LogHelper.e("fillConfigMap", e);
        }
    }

    public static synchronized void addToConfigMap(String key, String value) {
        sConfigMap.put(key, value);
    }

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        mKey = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public void log() {
        Map<String, String> params;
        synchronized (TrackingHelper.class) {
            // The copy is taken under the lock, so the event is sent with a snapshot and the lock
            // is not held during onEvent.
            params = new HashMap<>(sConfigMap);
        }
        // For example common {"__package":"p"} and event {"__package":"x"} send "x".
        params.putAll(mParams);
        BeldedorAnalysis.onEvent(mKey, params);
    }

    public void error(String msg) {
        // The message joins this builder's params and the event goes out as "_NEW_ERROR",
        // replacing any key set earlier.
        mParams.put("__msg", msg);
        setKey("_NEW_ERROR").log();
    }
}
