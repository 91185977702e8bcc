/*
 * Makes banner adapters from class names ending in "BannerAdapter"; getFactory uses it for both
 * BANNER and RECTANGLE.
 */
package com.beldedor.ads.adapter.banner;

import android.content.Context;

import com.beldedor.ads.adapter.banner.base.BannerAdapter;
import com.beldedor.ads.adapter.common.AdapterFactory;

public class BannerFactory extends AdapterFactory {

    public BannerFactory() {
        super("BannerAdapter");
    }

    @Override
    public BannerAdapter createAdapter(Context context, String affName) {
        // Narrows the type; a null from the base method passes through the cast.
        return (BannerAdapter) super.createAdapter(context, affName);
    }
}
