/*
 * Show rules for one placement: a delay, an interval, a daily count, and a map from network type
 * to its order.
 */
package com.beldedor.ads.manager.show;

import java.util.HashMap;
import java.util.Map;

/**
 * When a placement may show: the delay after SDK start, the interval, the daily limit and the
 * show order of the network types.
 */
public class AdShowConfig {
    private final String name;
    private long delayShow;
    private int intervalTime;
    private int dailyShowTimes;
    /**
     * Both add methods write this one map, so a video order for a type replaces an interstitial
     * order for the same type.
     */
    private final Map<String, String> showOrders = new HashMap<>();

    public AdShowConfig(String name) {
        this.name = name;
    }

    /**
     * Returns delayShow as stored; setDelayShow converts nothing.
     */
    public long getDelayMillis() {
        return delayShow;
    }

    public void setDelayShow(long delayShow) {
        this.delayShow = delayShow;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    public void addInterstitialShowOrder(String affType, String order) {
        showOrders.put(affType, order);
    }

    public void addVideoShowOrder(String affType, String order) {
        showOrders.put(affType, order);
    }
}
