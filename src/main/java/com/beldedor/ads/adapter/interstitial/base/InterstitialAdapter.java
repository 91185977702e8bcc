/*
 * Base of each network's interstitial adapter; show marks the ad used and then hands over to the
 * network's own onShow.
 */
package com.beldedor.ads.adapter.interstitial.base;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.common.BaseAdapter;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

public abstract class InterstitialAdapter extends BaseAdapter {

    protected InterstitialAdapter(Context context) {
        super(context);
    }

    /**
     * Shows the loaded ad over activity, reporting to the wrapper's listener (may be null).
     */
    public void show(Activity activity, BeldedorInterstitialAdListener listener) {
        // Consumes first, so isReady is already false while onShow runs, even if onShow fails.
        consume();
        onShow(activity, listener);
    }

    protected abstract void onShow(Activity activity, BeldedorInterstitialAdListener listener);
}
