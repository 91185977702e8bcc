/*
 * Plays rewarded videos through one process-wide instance whose config key ignores the game's
 * placement name. The key is "REWARDVIDEO_rewarded_video", or "REWARDVIDEO_local_default" under
 * the default config. getInstance rebinds the activity on each call, and the ready check honours
 * the config's showAd flag. show moves to the main thread, then plays the video or tells the
 * listener there is none. After that it starts a load whenever a config exists.
 */
package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.video.base.RewardedVideoAdapter;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.config.RewardedVideoConfig;
import com.beldedor.ads.manager.strategy.LoadStrategy;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;

/**
 * The rewarded video: the config has one rewarded placement, "rewarded_video".
 */
public class BeldedorRewardVideoAd {
    private static BeldedorRewardVideoAd sInstance;
    private Activity mActivity;
    private BeldedorRewardVideoAdListener mListener;

    public static synchronized BeldedorRewardVideoAd getInstance(Activity activity) {
        if (sInstance == null) sInstance = new BeldedorRewardVideoAd();
        // Replaced on every call, so a video plays over the activity passed most recently.
        sInstance.mActivity = activity;
        return sInstance;
    }

    public void setBeldedorVideoAdListener(BeldedorRewardVideoAdListener listener) {
        mListener = listener;
    }

    private RewardedVideoConfig getConfig() {
        String name = OnlineConfig.usingDefaultConfig ? "local_default" : "rewarded_video";
        return OnlineConfig.getInstance().getRewardedConfig(AdType.REWARDVIDEO + "_" + name);
    }

    /**
     * The ready video, or null when there is none or the config turns videos off.
     */
    private RewardedVideoAdapter getReadyAdapter(RewardedVideoConfig config) {
        // showAd false hides a loaded video too: isReady is false, and show takes the no-video
        // path.
        if (config == null || !config.isShowAd()) return null;
        return (RewardedVideoAdapter) LoadStrategy.forConfig(config).getReadyAdapter();
    }

    public boolean isReady() {
        return getReadyAdapter(getConfig()) != null;
    }

    /**
     * Plays the ready video and loads the next one; without one the listener hears
     * onVideoAdDontReward. On the main thread: the game calls from its own thread.
     */
    public void show(final String placement) {
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoConfig config = getConfig();
                RewardedVideoAdapter adapter = getReadyAdapter(config);
                if (adapter == null) {
                    LogHelper.cpLogI("视频广告" + placement + "没有可播放的广告");
                    // placement is used only in the log and in this message; with no listener set,
                    // nobody hears the failure.
                    if (mListener != null) mListener.onVideoAdDontReward("no video ready for " + placement);
                } else {
                    adapter.show(mActivity, mListener);
                }
                // Loads even when showAd is false, as long as the config exists.
                if (config != null) LoadStrategy.forConfig(config).load(mActivity);
            }
        });
    }
}
