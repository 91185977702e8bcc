/*
 * Makes rewarded-video adapters from class names ending in "RewardedVideoAdapter", narrowing the
 * base result; null passes through the cast.
 */
package com.beldedor.ads.adapter.video;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.video.base.RewardedVideoAdapter;

public class RewardedVideoFactory extends AdapterFactory {

    public RewardedVideoFactory() {
        super("RewardedVideoAdapter");
    }

    @Override
    public RewardedVideoAdapter createAdapter(Context context, String affName) {
        return (RewardedVideoAdapter) super.createAdapter(context, affName);
    }
}
