/*
 * Base of each network's banner adapter: it adds a click-listener slot and the view to place on
 * screen to BaseAdapter's load and ready state.
 */
package com.beldedor.ads.adapter.banner.base;

import android.content.Context;
import android.view.View;

import com.beldedor.ads.adapter.banner.BannerListener;
import com.beldedor.ads.adapter.common.BaseAdapter;

public abstract class BannerAdapter extends BaseAdapter {
    /**
     * Null until setBannerListener is called; subclasses read it through getBannerListener.
     */
    private BannerListener mBannerListener;

    protected BannerAdapter(Context context) {
        super(context);
    }

    public BannerListener getBannerListener() {
        return mBannerListener;
    }

    public void setBannerListener(BannerListener bannerListener) {
        mBannerListener = bannerListener;
    }

    /**
     * The loaded ad's view.
     */
    public abstract View getAdView();
}
