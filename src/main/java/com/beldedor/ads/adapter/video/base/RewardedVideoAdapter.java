/*
 * Base of each network's rewarded-video adapter; show marks the video used and then hands over to
 * the network's own onShow.
 */
package com.beldedor.ads.adapter.video.base;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.common.BaseAdapter;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;

public abstract class RewardedVideoAdapter extends BaseAdapter {

    protected RewardedVideoAdapter(Context context) {
        super(context);
    }

    /**
     * Plays the loaded video over activity, reporting to the wrapper's listener (may be null).
     */
    public void show(Activity activity, BeldedorRewardVideoAdListener listener) {
        // Consumes first, so isReady is already false while onShow runs, even if onShow fails.
        consume();
        onShow(activity, listener);
    }

    protected abstract void onShow(Activity activity, BeldedorRewardVideoAdListener listener);
}
