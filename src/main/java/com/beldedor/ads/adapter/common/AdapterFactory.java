/*
 * Turns a network name into an adapter instance by reflection. getFactory picks the factory for an
 * ad type, and createAdapter builds a class name from the network name and the factory's suffix,
 * then calls that class's Context constructor. A network that AffNameHelper has not loaded and a
 * missing class both give null, so callers must check.
 */
package com.beldedor.ads.adapter.common;

import android.content.Context;

import com.beldedor.ads.adapter.banner.BannerFactory;
import com.beldedor.ads.adapter.interstitial.InterstitialFactory;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.video.RewardedVideoFactory;
import com.beldedor.ads.helper.AffNameHelper;
import com.beldedor.ads.tool.LogHelper;

/**
 * Makes network adapters. Network N's adapter of a kind is the class
 * com.beldedor.ads.adapter.N.{N capitalised}{kind suffix}, with a (Context) constructor.
 */
public abstract class AdapterFactory {
    /**
     * The class-name ending set by each subclass, such as "InterstitialAdapter".
     */
    private final String mSuffix;

    protected AdapterFactory(String suffix) {
        mSuffix = suffix;
    }

    /**
     * The factory of an ad type; null for the types that no network serves.
     */
    public static AdapterFactory getFactory(AdType adType) {
        // EXIT and ICON reach default and get null; every call returns a new factory.
        switch (adType) {
            case BANNER:
            case RECTANGLE:
                return new BannerFactory();
            case INTERSTITIAL:
                return new InterstitialFactory();
            case REWARDVIDEO:
                return new RewardedVideoFactory();
            default:
                return null;
        }
    }

    /**
     * The adapter of network affName, or null when that network is not loaded or has no adapter
     * of this kind.
     */
    public BaseAdapter createAdapter(Context context, String affName) {
        if (!AffNameHelper.isLoaded(affName)) return null;
        // Network "foo" with suffix "BannerAdapter" gives
        // com.beldedor.ads.adapter.foo.FooBannerAdapter.
        String className = "com.beldedor.ads.adapter." + affName + "."
                + Character.toUpperCase(affName.charAt(0)) + affName.substring(1) + mSuffix;
        try {
            return (BaseAdapter) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            LogHelper.e("AdapterFactory: no adapter " + className, e);
            return null;
        }
    }
}
