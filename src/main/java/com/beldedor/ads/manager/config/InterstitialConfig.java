/*
 * Interstitial placement settings: type, preload count, cache time and delays added to AdConfig,
 * each set through its own setter.
 */
package com.beldedor.ads.manager.config;

public class InterstitialConfig extends AdConfig {
    private String adType;
    private int initNumber;
    private int cacheTime;
    private long delayInit;
    private long randomDelayShowMin;
    private long randomDelayShowMax;
    /**
     * False until set.
     */
    private boolean showRemoveAdMsg;

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setInitNumber(int initNumber) {
        this.initNumber = initNumber;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setDelayInit(long delayInit) {
        this.delayInit = delayInit;
    }

    public void setRandomDelayShowMin(long randomDelayShowMin) {
        this.randomDelayShowMin = randomDelayShowMin;
    }

    public void setRandomDelayShowMax(long randomDelayShowMax) {
        this.randomDelayShowMax = randomDelayShowMax;
    }

    public void setShowRemoveAdMsg(boolean showRemoveAdMsg) {
        this.showRemoveAdMsg = showRemoveAdMsg;
    }
}
