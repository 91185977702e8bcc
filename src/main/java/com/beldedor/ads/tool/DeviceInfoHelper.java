/*
 * Answers device queries: the kind of network in use, and the default ads config read from the
 * app's assets. getAdsText uses the context stored by init, so init must run first.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldedor.ads.tool.utils.FileReadUtil;

import java.io.InputStream;

public class DeviceInfoHelper {
    /** The built-in default ads config, an asset. */
    private static final String DEFAULT_CONFIG_ASSET = "beldedor_ads_default.json";
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept rather than the one passed in, so the static field never
        // holds on to an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * "wifi", "mobile", or "none" when no network is connected.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reads as "none".
        if (info == null || !info.isConnected()) return "none";
        // Every connected type other than wifi, ethernet included, reads as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getAdsText() {
        try (InputStream in = sContext.getAssets().open(DEFAULT_CONFIG_ASSET)) {
            return FileReadUtil.readText(in);
        } catch (Exception e) {
            LogHelper.e("getAdsText", e);
            return null;
        }
    }
}
