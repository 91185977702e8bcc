/*
 * A plain data holder for one promotion item; each of the two images carries its own size and MD5
 * fields.
 */
package com.beldedor.ads.adapter.model;

/**
 * One cross-promotion item of "inner_ads_list"; imgH and imgV are the two images to download.
 */
public class InnerAdsItem {
    public String id;
    public String imgH;
    public long imgHSize;
    public String imgHMd5;
    public String imgV;
    public long imgVSize;
    public String imgVMd5;
    public String icon;
    public String title;
    public String desc;
    public String packageName;
    public String marketUrl;
    public int weight;
    public String clickCallback;
}
