/*
 * Unity host activity that the game calls by method name to show and hide banner, interstitial,
 * reward video and exit ads, and to start the no-ads purchase. Results go back to the game through
 * UnityPlayer.UnitySendMessage on the "Configuration" object: ExitCallback, VedioPlayedCallback
 * and, through the view controller, BuyCallBack. onCreate must run first, because it registers the
 * shared exit and video listeners and builds the billing objects that onResume and Buy use. Banner
 * and interstitial objects are created on first use and cached per name, so repeated calls reuse
 * one object.
 */
package com.solmelor.billiardsmaster3;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.beldedor.ads.BeldedorBannerAd;
import com.beldedor.ads.BeldedorExitAd;
import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.BeldedorRewardVideoAd;
import com.beldedor.ads.unity.PolyProxy;
import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;
import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class MainActivity extends UnityPlayerActivity {
    public static String TAG = "billiardsmaster3";

    /**
     * Banners keyed by placement id, filled by ShowBanner for any side other than 1 and read by
     * HideBanner.
     */
    HashMap<String, BeldedorBannerAd> mBannerAds = new HashMap<String, BeldedorBannerAd>();
    /**
     * Interstitials keyed by block id. An entry exists only after ShowInterstitial has run for
     * that id, and HasInterstitial relies on that.
     */
    HashMap<String, BeldedorInterstitialAd> mInterstitialAd = new HashMap<String, BeldedorInterstitialAd>();
    HashMap<String, BeldedorRewardVideoAd> mVideoAd = new HashMap<String, BeldedorRewardVideoAd>();
    HashMap<String, BeldedorExitAd> mBeldedorExitAd = new HashMap<String, BeldedorExitAd>();
    /**
     * Value from the latest ShowVideo call, echoed back on reward. It is -1 until the first call,
     * which is also the value sent when a reward is withheld.
     */
    int _customVal = -1;
    boolean _lastShowBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PolyProxy.iniSDK("Configuration", "Callbak");
        BeldedorExitAd beldedorExit = BeldedorExitAd.getInstance(this);
        // Reports the player's choice to the game: ExitCallback gets "1" on exit and "0" on
        // cancel. Display and click events are ignored.
        beldedorExit.setBeldedorExitAdListener(new BeldedorExitAdListener() {
            @Override
            public void onDisplayed() {
            }
            @Override
            public void onClicked() {
            }
            @Override
            public void onExit() {
                UnityPlayer.UnitySendMessage("Configuration", "ExitCallback", "1");
            }
            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage("Configuration", "ExitCallback", "0");
            }
            @Override
            public void onClickedMore() {
            }
        });

        // One shared video instance serves every placement. Its listener reads _customVal when the
        // reward arrives, so the latest ShowVideo wins. Example: after ShowVideo(3, p), a reward
        // sends "3".
        BeldedorRewardVideoAd beldedorVideo = BeldedorRewardVideoAd.getInstance(this);
        beldedorVideo.setBeldedorVideoAdListener(new BeldedorRewardVideoAdListener() {
            @Override
            public void onVideoAdClicked() {

            }
            @Override
            public void onVideoAdClosed() {

            }
            @Override
            public void onVideoAdDisplayed() {

            }
            @Override
            public void onVideoAdReward() {
                UnityPlayer.UnitySendMessage("Configuration", "VedioPlayedCallback", "" + _customVal);
                Log.d("SDK", "java:onRewarded:" + (_customVal));
            }
            @Override
            public void onVideoAdDontReward(String s) {
                UnityPlayer.UnitySendMessage("Configuration", "VedioPlayedCallback", "-1");
                Log.d("SDK", "java:onVideoAdDontReward:-1");
            }
        });

        // Billing specifics
        mViewController = new MainViewController(this);
        // Purchase updates reach the game through the view controller's listener.
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());
    }


    /**
     * Side 1 goes to the SDK's bottom banner keyed by placement id. Any other side uses a cached
     * banner view added to the Unity player.
     */
    public void ShowBanner(int side,String placementId) {
        Log.d("ShowBanner", "ShowBanner:" + placementId);
        if (side == 1) {
            _lastShowBottom = true;
            PolyProxy.showBottomBanner(placementId);
            return;
        }
        _lastShowBottom = false;
        if (!mBannerAds.containsKey(placementId)) {
            BeldedorBannerAd beldedorBannerAd = new BeldedorBannerAd(MainActivity.this, placementId);
            mBannerAds.put(placementId, beldedorBannerAd);
            beldedorBannerAd.setBeldedorBannerAdListener(new BeldedorBannerAdListener() {
                @Override
                public void onDisplayed() {

                }
                @Override
                public void onClicked() {

                }
            });
            mBannerAds.put(placementId, beldedorBannerAd);
        }

        BeldedorBannerAd beldedorBannerAd = mBannerAds.get(placementId);
        AddBanner(beldedorBannerAd);

    }

    void AddBanner(final BeldedorBannerAd beldedorBannerAd) {
        // View changes are posted to the UI thread, so this method returns before the banner is
        // attached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View bannerView = beldedorBannerAd.getBannerView();
                int id = bannerView.getId();
                // Skips the add when a view with the banner's id is already in the player. A view
                // without an id is not found by this lookup, so the removeView below still keeps
                // it from being added twice.
                if (MainActivity.this.mUnityPlayer.findViewById(id) != null) {
                    Log.d("AddBanner", "Exsit the same banner!");
                    return;
                }
                MainActivity.this.mUnityPlayer.removeView(bannerView);
                MainActivity.this.mUnityPlayer.addView(bannerView);
            }
        });
    }

    void RemoveBanner(final BeldedorBannerAd beldedorBannerAd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View bannerView = beldedorBannerAd.getBannerView();
                MainActivity.this.mUnityPlayer.removeView(bannerView);
            }
        });
    }

    /**
     * Side 1 uses the SDK's removal. Otherwise the cached view is detached but stays in mBannerAds
     * for reuse, and unknown names are ignored.
     */
    public void HideBanner(int side, String name) {
        if (side == 1) {
            PolyProxy.removeBanner(name);
            return;
        }
        if (mBannerAds.containsKey(name)) {
            Log.d("HideBanner", "HideBanner:" + name);
            BeldedorBannerAd bannerAd = mBannerAds.get(name);
            RemoveBanner(bannerAd);
        }

    }

    public void ShowInterstitial() {
        ShowInterstitial("Menu", 0, 0);
    }

    /**
     * isEdge is not read. The listener is attached only when the block id is first cached, so it
     * keeps the customVal from that first call.
     */
    public void ShowInterstitial(final String blockId, int isEdge, final int customVal) {

        if (!mInterstitialAd.containsKey(blockId)) {
            BeldedorInterstitialAd interstitialAd = new BeldedorInterstitialAd(this, blockId);
            mInterstitialAd.put(blockId, interstitialAd);
            interstitialAd.setBeldedorInterstitialAdListener(new BeldedorInterstitialAdListener() {
                @Override
                public void onClosed() {
                    // -1000 marks the exit interstitial from ShowExit, so closing it tells the
                    // game to exit.
                    if (customVal == -1000) {
                        UnityPlayer.UnitySendMessage("Configuration", "ExitCallback", "1");
                    }
                }
                @Override
                public void onDisplayed() { }
                @Override
                public void onClicked() { }
            });
        }

        BeldedorInterstitialAd interstitialAd = mInterstitialAd.get(blockId);
        Log.d("Interstitial", "Interstitial");
        interstitialAd.show();
    }

    /**
     * Returns false for any name never passed to ShowInterstitial.
     */
    public boolean HasInterstitial(String name) {
        boolean ret = false;
        if (mInterstitialAd.containsKey(name)) {

            BeldedorInterstitialAd interstitialAd = mInterstitialAd.get(name);
            ret = interstitialAd.isReady();
        }
        return ret;
    }

    public void ShowVideo(int customVal,String placementId) {
        _customVal = customVal;
        BeldedorRewardVideoAd beldedorVideo = BeldedorRewardVideoAd.getInstance(this);
        beldedorVideo.show(placementId);
    }

    public boolean HasVideo(String placementId) {
        BeldedorRewardVideoAd beldedorVideo = BeldedorRewardVideoAd.getInstance(this);
        return beldedorVideo.isReady();
    }

    public void ShowExit() {
        ShowInterstitial("game_inter_exit", 0, -1000);
    }

    /**
     * Native ads have no backing: hiding does nothing, and both HasNative overloads return false.
     */
    public void HideNative() {

    }

    public boolean HasNative() {
        return false;
    }

    public boolean HasNative(String placementId) {
        return false;
    }

    // Refreshes the purchases when the activity is resumed.
    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are refreshed only when the billing client's last response is OK; any other
        // code skips the query.
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode()
                == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
    }

    private MainViewController mViewController;
    private BillingManager mBillingManager;
    private BillingClient mBillingClient;

     //Item id for no ads IAP.
    public final static String NO_ADS_ITEM = "billiardsmaster.noads";


    /**
     * Starts the one-time NO_ADS_ITEM purchase only when the manager exists and its response code
     * is above SERVICE_DISCONNECTED. Otherwise the call does nothing.
     */
    public void Buy(){
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() > BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
            Log.d(TAG, "Purchase call.");
            mBillingManager.initiatePurchaseFlow(NO_ADS_ITEM, BillingClient.SkuType.INAPP);
        }
    }

    /**
     * Called through the view controller's listener when billing setup completes. It does no work.
     */
    void onBillingManagerSetupFinished() {
        
    }

    @VisibleForTesting
    public MainViewController getViewController() {
        return mViewController;
    }
}
