/*
 * Connects Unity C# calls to the SDK. iniSDK records the target game object and method and starts
 * the SDK on Unity's current activity. It must run before banners are shown, since banner events
 * send messages to those names. Banners are cached per placement in a static map and attached or
 * detached on the UI thread.
 */
package com.beldedor.ads.unity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorBannerAd;
import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry for Unity games: starts the SDK on Unity's activity and shows bottom banners,
 * reporting their events to the game object and method given to iniSDK.
 */
public class PolyProxy {
    private static String sObject;
    private static String sMethod;
    /**
     * Touched only inside runOnUiThread runnables, so only the main thread uses it.
     */
    private static final Map<String, BeldedorBannerAd> sBottomBanners = new HashMap<>();

    public static void iniSDK(String object, String method) {
        sObject = object;
        sMethod = method;
        BeldedorAdsSdk.init(UnityPlayer.currentActivity, BeldedorAdsSdk.BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto);
    }

    /**
     * Shows the placement's banner at the bottom centre of the activity; the banner of a
     * placement is made once.
     */
    public static void showBottomBanner(final String placement) {
        final Activity activity = UnityPlayer.currentActivity;
        // Unity's calls arrive on its own thread, and view work must run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BeldedorBannerAd bannerAd = sBottomBanners.get(placement);
                if (bannerAd == null) {
                    bannerAd = new BeldedorBannerAd(activity, placement);
                    bannerAd.setBeldedorBannerAdListener(new BeldedorBannerAdListener() {
                        @Override
                        public void onDisplayed() {
                            // The message is placement plus ":displayed"; placement "home" sends
                            // "home:displayed".
                            UnityPlayer.UnitySendMessage(sObject, sMethod, placement + ":displayed");
                        }

                        @Override
                        public void onClicked() {
                            UnityPlayer.UnitySendMessage(sObject, sMethod, placement + ":clicked");
                        }
                    });
                    sBottomBanners.put(placement, bannerAd);
                }
                View view = bannerAd.getBannerView();
                // A view that already has a parent is already shown; checking first keeps repeated
                // calls from adding it a second time, which would throw.
                if (view.getParent() == null) {
                    // Wrap-sized, pinned to bottom centre, and laid over the activity's existing
                    // content.
                    activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                }
            }
        });
    }

    public static void removeBanner(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BeldedorBannerAd bannerAd = sBottomBanners.get(placement);
                // An unknown placement is ignored.
                if (bannerAd == null) return;
                View view = bannerAd.getBannerView();
                // The view is only detached; the banner stays in the map and is reused by the next
                // showBottomBanner.
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }
}
