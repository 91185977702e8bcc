/*
 * Shows interstitials for one named placement by looking up its InterstitialConfig in OnlineConfig
 * and asking LoadStrategy for a ready adapter. isReady and show both resolve the config afresh on
 * every call, so a config change applies at once. show moves to the main thread and shows the
 * ready adapter with the stored listener. It then starts a new load whenever a config exists, even
 * when nothing was shown.
 */
package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.adapter.interstitial.base.InterstitialAdapter;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.manager.config.InterstitialConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.LoadStrategy;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

/**
 * An interstitial placement: shows the first ready ad of the placement's networks.
 */
public class BeldedorInterstitialAd {
    private final Activity mActivity;
    private final String mPlacement;
    /**
     * May be null; it is handed unchanged to adapter.show, so it must be set before show to hear
     * that ad's events.
     */
    private BeldedorInterstitialAdListener mListener;

    public BeldedorInterstitialAd(Activity activity, String placement) {
        mActivity = activity;
        mPlacement = placement;
    }

    public void setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Under the default config every placement is "local_default", as in BaseBannerAd.
     */
    private InterstitialConfig getConfig() {
        // For placement "Menu" the key is "INTERSTITIAL_Menu" under the online config, and
        // "INTERSTITIAL_local_default" under the default one.
        String name = OnlineConfig.usingDefaultConfig ? "local_default" : mPlacement;
        return OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + name);
    }

    public boolean isReady() {
        InterstitialConfig config = getConfig();
        // Only checks; it starts no load, so a false answer stays false until show or something
        // else loads.
        return config != null && LoadStrategy.forConfig(config).getReadyAdapter() != null;
    }

    /**
     * Shows the ready ad, if any, and loads the next one, on the main thread: the game calls from
     * its own thread.
     */
    public void show() {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                InterstitialConfig config = getConfig();
                // Without a config, show returns before strategy.load, so no load starts either.
                if (config == null) {
                    LogHelper.cpLogE("插屏广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                    return;
                }
                LoadStrategy strategy = LoadStrategy.forConfig(config);
                InterstitialAdapter adapter = (InterstitialAdapter) strategy.getReadyAdapter();
                if (adapter == null) {
                    LogHelper.cpLogI("插屏广告位" + mPlacement + "没有准备好的广告");
                } else {
                    adapter.show(mActivity, mListener);
                }
                // Runs after adapter.show has consumed the shown ad, so the next isReady finds a
                // freshly loaded one once the load answers.
                strategy.load(mActivity);
            }
        });
    }
}
