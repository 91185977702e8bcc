/*
 * Fetches the "rank" answer from the config server and stores it in the cache under the same name,
 * without blocking the caller.
 */
package com.beldedor.ads.rank;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.helper.CacheHelper;
import com.beldedor.ads.request.ConfigRequester;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;

import java.io.IOException;

/**
 * The ranking, cached as "rank".
 */
public class RankManager {

    /**
     * Re-reads the ranking from the server into the cache, on the work thread.
     */
    public static void refresh() {
        // The context is read on the caller's thread, before the work is posted.
        final Context context = BeldedorAdsSdk.getContext();
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a failed request nothing is written, so the ranking cached earlier stays
                    // in place.
                    CacheHelper.write(context, "rank", ConfigRequester.get(context, "rank"));
                } catch (IOException e) {
                    LogHelper.e("RankManager refresh failed", e);
                }
            }
        });
    }
}
