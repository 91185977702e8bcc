/*
 * Callbacks for a banner's display and click; PolyProxy passes both on to Unity.
 */
package com.beldedor.ads.wrapper.banner;

public interface BeldedorBannerAdListener {
    void onDisplayed();

    void onClicked();
}
