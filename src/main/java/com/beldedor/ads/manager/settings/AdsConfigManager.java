/*
 * Holds one process-wide set of global settings, created eagerly and replaced field by field
 * through its setters. The retry and load-delay getters fall back to 0 when nothing is configured,
 * so callers need no null checks. Arrays and lists are stored as passed, so a later change to the
 * caller's object shows here. Per-type load delays live in a concurrent map, so they can be set
 * and read on different threads.
 */
package com.beldedor.ads.manager.settings;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.InnerAdsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global settings of the last parsed config.
 */
public class AdsConfigManager {
    /**
     * Created once at class load, so getInstance never returns null.
     */
    private static final AdsConfigManager instance = new AdsConfigManager();

    private long ttl;
    private long logLevel;
    private String location;
    private String version;
    private String resUrl;
    private long resFileSize;
    private String resMd5;
    private ArrayList<InnerAdsItem> innerAdsItems;
    private int maxRetryTimes;
    /**
     * Null until set; getRetryDelay treats null as having no limits.
     */
    private long[] retryLimits;
    private final Map<AdType, Long> loadDelays = new ConcurrentHashMap<>();
    private String moreListTagName;
    private String moreListUrl;
    private List<String> affNames;

    public static AdsConfigManager getInstance() {
        return instance;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setLogLevel(long logLevel) {
        this.logLevel = logLevel;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setInnerAdsResource(String resUrl) {
        this.resUrl = resUrl;
    }

    public long getResFileSize() {
        return resFileSize;
    }

    public void setInnerAdsResourceSize(long resFileSize) {
        this.resFileSize = resFileSize;
    }

    public String getResMd5() {
        return resMd5;
    }

    public void setInnerAdsResourceMd5(String resMd5) {
        this.resMd5 = resMd5;
    }

    public ArrayList<InnerAdsItem> getInnerAdsItems() {
        return innerAdsItems;
    }

    public void setInnerAdsList(ArrayList<InnerAdsItem> innerAdsItems) {
        this.innerAdsItems = innerAdsItems;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public void setRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setRetryLimits(long[] retryLimits) {
        this.retryLimits = retryLimits;
    }

    /**
     * The wait in ms before retry number index + 1; 0 when no limit is configured for it.
     */
    public long getRetryDelay(int index) {
        // With limits {1000, 5000}, index 0 gives 1000, index 1 gives 5000, and index 2 or more
        // gives 0; a negative index throws.
        return retryLimits != null && index < retryLimits.length ? retryLimits[index] : 0L;
    }

    public long getLoadDelay(AdType adType) {
        Long delay = loadDelays.get(adType);
        // A type that was never set gives 0.
        return delay == null ? 0L : delay;
    }

    public void setDelayLoading(AdType adType, Long delay) {
        // The map is a ConcurrentHashMap, so a null delay or type throws NullPointerException.
        loadDelays.put(adType, delay);
    }

    public void setMoreListTagName(String moreListTagName) {
        this.moreListTagName = moreListTagName;
    }

    public void setMoreListUrl(String moreListUrl) {
        this.moreListUrl = moreListUrl;
    }

    public List<String> getAffNames() {
        return affNames;
    }

    public void setAffNames(List<String> affNames) {
        this.affNames = affNames;
    }
}
