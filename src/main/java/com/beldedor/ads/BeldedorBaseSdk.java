/*
 * Holds the application context and debug flag, and performs a one-time setup of device info, the
 * decoder, the tracking config map and analytics. The zone overload sets URLConstants.isForeign on
 * every call before delegating.
 */
package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.URLConstants;
import com.sm.avid.decode.AvidDecode;

public class BeldedorBaseSdk {

    private static Context sContext;
    private static boolean sIsDebuggable = false;
    private static boolean sInited = false;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        if (!sInited) {
            // Set before the setup steps, so the block runs at most once.
            sInited = true;

            sContext = context.getApplicationContext();
            DeviceInfoHelper.init(context.getApplicationContext());
            AvidDecode.initWithContext(context.getApplicationContext());
            TrackingHelper.initConfigMap();
            TrackingHelper.fillConfigMap();

            BeldedorAnalysis.init(context.getApplicationContext(), null, null);
        }
    }

    public static void init(Context context, boolean isForeign){
        URLConstants.isForeign = isForeign;
        init(context);
    }

    public static boolean isDebuggable() {
        return sIsDebuggable;
    }

    public static void setDebuggable(boolean isDebuggable) {
        sIsDebuggable = isDebuggable;
    }
}
