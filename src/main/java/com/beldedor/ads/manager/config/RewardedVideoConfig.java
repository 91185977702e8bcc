package com.beldedor.ads.manager.config;

/**
 * Rewarded-video placement settings, adding minimum reward time, preload count and a show switch
 * to AdConfig.
 */
public class RewardedVideoConfig extends AdConfig {
    private int minRewardTime;
    private int initNumber;
    /**
     * Defaults to true, so a config that never sets it shows videos.
     */
    private boolean showAd = true;

    public void setMinRewardTime(int minRewardTime) {
        this.minRewardTime = minRewardTime;
    }

    public void setInitNumber(int initNumber) {
        this.initNumber = initNumber;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}
