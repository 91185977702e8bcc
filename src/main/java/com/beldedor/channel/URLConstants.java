/*
 * Reads the config server address from the manifest on every call, choosing the key by the public
 * static isForeign switch.
 */
package com.beldedor.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The config server's address: the manifest's meta-data "beldedor_server_foreign" or
 * "beldedor_server_domestic", as isForeign chooses.
 */
public class URLConstants {
    /**
     * Foreign by default; since it is public and mutable, setting it switches the server for all
     * later requests.
     */
    public static boolean isForeign = true;

    public static String getServerUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.getString(isForeign ? "beldedor_server_foreign" : "beldedor_server_domestic");
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package cannot be found.
            return null;
        }
    }
}
