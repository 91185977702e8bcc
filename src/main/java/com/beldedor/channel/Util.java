/*
 * Answers two yes-or-no checks for the channel code: whether the device has a connected active
 * network, and whether analytics has both its product and its channel id set.
 */
package com.beldedor.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class Util {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True once analytics has been started with its product and channel ids.
     */
    public static boolean analysisSdkExists() {
        return !TextUtils.isEmpty(BeldedorAnalysis.sProductId) && !TextUtils.isEmpty(BeldedorAnalysis.sChannelId);
    }
}
