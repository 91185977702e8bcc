/*
 * Ad kinds; config keys begin with the constant's name, for example "INTERSTITIAL_".
 */
package com.beldedor.ads.adapter.model;

public enum AdType {
    BANNER,
    RECTANGLE,
    INTERSTITIAL,
    REWARDVIDEO,
    EXIT,
    ICON
}
