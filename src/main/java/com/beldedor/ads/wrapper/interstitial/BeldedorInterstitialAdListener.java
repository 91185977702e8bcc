/*
 * Interstitial ad events: closed, displayed and clicked.
 */
package com.beldedor.ads.wrapper.interstitial;

public interface BeldedorInterstitialAdListener {
    void onClosed();

    void onDisplayed();

    void onClicked();
}
