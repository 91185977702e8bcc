/*
 * A plain holder of one network entry's settings; only adType is fixed, and every other field is
 * public and set directly.
 */
package com.beldedor.ads.adapter.model;

/**
 * One network entry ("affs" item) of a placement.
 */
public class AffConfig {
    /**
     * Fixed at construction, unlike the other fields.
     */
    public final AdType adType;
    public String name;
    public String affKey;
    public int ttl;
    /** The entry's JSON text, reported with every tracking event of the entry. */
    public String trackingInfo;
    public String placementId;
    public String appKey;
    public String accountId;
    public String apiKey;
    public int spotId;
    public String appId;
    public long autoCloseDelay;
    public String layout;
    public String vungleIds;
    public int contentType;
    public String adUnitId;
    public String rewardId;
    public String exitAdsType;
    public int listNumber;
    public boolean showMore;
    public String zoneId;
    public String appSign;
    public String mediaId;
    public String publisherId;

    public AffConfig(AdType adType) {
        this.adType = adType;
    }

    /**
     * Returns the entry's JSON text, so logging an entry prints it; null until trackingInfo is
     * set.
     */
    @Override
    public String toString() {
        return trackingInfo;
    }
}
