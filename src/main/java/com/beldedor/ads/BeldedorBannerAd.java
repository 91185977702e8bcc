/*
 * A banner placement that reports BANNER as its type; construction from a context and a placement
 * name, and everything else, comes from BaseBannerAd.
 */
package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.wrapper.banner.BaseBannerAd;

public class BeldedorBannerAd extends BaseBannerAd {

    public BeldedorBannerAd(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
