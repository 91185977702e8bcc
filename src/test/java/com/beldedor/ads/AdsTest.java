/*
 * Drives the banner and video ad wrappers under Robolectric against a cached config with several
 * placements. The tests check priority replacement, the release of late lower-priority loads,
 * retry timing, Wi-Fi-only loading, delayed or missing display, a switched-off video and the
 * adapter factories. Each test resets the SDK and the flaky adapter's counters in start, and
 * startSdk writes the config into the cache before init so that it is parsed without a fetch.
 * advance moves time by idling the main looper for whole seconds, and settle lets pending work
 * finish before the asserts.
 */
package com.beldedor.ads;

import static com.beldedor.ads.TestSupport.freshSdk;
import static com.beldedor.ads.TestSupport.settle;
import static com.beldedor.ads.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk.BeldedorAdsGlobalZone;
import com.beldedor.ads.adapter.banner.BannerFactory;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.flaky.FlakyBannerAdapter;
import com.beldedor.ads.adapter.interstitial.base.InterstitialAdapter;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.helper.AffNameHelper;
import com.beldedor.ads.helper.CacheHelper;
import com.solmelor.billiardsmaster3.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The ad wrappers' rules, on a cached config whose banners use the stand-in network and the test
 * network "flaky".
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Single quotes are swapped for double ones so the JSON needs no escaping. retry_times allows
     * two retries, the first after 5 s and the second 10 s later, and each banner placement lists
     * its networks in priority order.
     */
    private static final String CONFIG = ("{'data':{'ver':'1','retry_times':{'times':2,'limit':[5,10]},'ads_config':{"
            + "'banner':{'priority':{'affs':[{'aff_name':'flaky'},{'aff_name':'stub'}]},"
            + "'fallback':{'affs':[{'aff_name':'stub'},{'aff_name':'flaky'}]},"
            + "'wifi':{'only_wifi':1,'affs':[{'aff_name':'stub'}]},"
            + "'later':{'delay_show':100,'affs':[{'aff_name':'stub'}]}},"
            + "'rewarded_video':{'show_ad':0,'affs':[{'aff_name':'stub'}]}}}}").replace('\'', '"');
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void start() throws Exception {
        freshSdk();
        // The counters are static, so they are zeroed here; otherwise counts from an earlier test
        // would leak into this one.
        FlakyBannerAdapter.failures = 0;
        FlakyBannerAdapter.loads = 0;
        FlakyBannerAdapter.destroyed = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startSdk() throws Exception {
        // Written before init so that startup reads this config from the cache.
        CacheHelper.write(app, "online_config", CONFIG);
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        settle();
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aHigherPriorityNetworkThatLoadsLaterReplacesTheShownAd() throws Exception {
        startSdk();
        FlakyBannerAdapter.failures = 1;
        ViewGroup banner = (ViewGroup) new BeldedorBannerAd(activity, "priority").getBannerView();
        settle();
        assertEquals(1, banner.getChildCount());
        // flaky uses up its single failure, so the child on show is stub's TextView.
        assertTrue(banner.getChildAt(0) instanceof TextView);

        // At 5 s the first retry reloads flaky, which now succeeds and, being first in the list,
        // replaces stub's view.
        advance(5);
        assertEquals(2, FlakyBannerAdapter.loads);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.class, banner.getChildAt(0).getClass());
    }

    @Test
    public void aLowerPriorityNetworkThatLoadsLaterIsReleased() throws Exception {
        startSdk();
        // Here stub comes first, so flaky loading afterwards must not replace the TextView and is
        // destroyed instead.
        ViewGroup banner = (ViewGroup) new BeldedorBannerAd(activity, "fallback").getBannerView();
        settle();
        assertEquals(1, FlakyBannerAdapter.loads);
        assertTrue(banner.getChildAt(0) instanceof TextView);
        assertEquals(1, FlakyBannerAdapter.destroyed);
    }

    @Test
    public void failedLoadsAreRetriedAfterTheConfiguredDelaysThenStop() throws Exception {
        startSdk();
        FlakyBannerAdapter.failures = 100;
        // With 100 failures queued, every load fails, giving this trace: load 1 at 0 s, load 2 at
        // 5 s, load 3 at 15 s, then nothing more because only two retries are allowed.
        new BeldedorBannerAd(activity, "priority");
        settle();
        assertEquals(1, FlakyBannerAdapter.loads);
        advance(4);
        assertEquals(1, FlakyBannerAdapter.loads);
        advance(1);
        assertEquals(2, FlakyBannerAdapter.loads);
        advance(9);
        assertEquals(2, FlakyBannerAdapter.loads);
        advance(1);
        assertEquals(3, FlakyBannerAdapter.loads);
        advance(60);
        assertEquals(3, FlakyBannerAdapter.loads);
    }

    @Test
    public void onlyWifiPlacementLoadsOnWifiOnly() throws Exception {
        startSdk();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ViewGroup onMobile = (ViewGroup) new BeldedorBannerAd(activity, "wifi").getBannerView();
        settle();
        // On mobile data the only_wifi placement adds no child at all.
        assertEquals(0, onMobile.getChildCount());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        ViewGroup onWifi = (ViewGroup) new BeldedorBannerAd(activity, "wifi").getBannerView();
        settle();
        assertEquals(1, onWifi.getChildCount());
    }

    @Test
    public void bannerIsHiddenBeforeDelayShowAndWithoutConfig() throws Exception {
        startSdk();
        BeldedorBannerAd later = new BeldedorBannerAd(activity, "later");
        settle();
        ViewGroup view = (ViewGroup) later.getBannerView();
        assertEquals(1, view.getChildCount());
        // delay_show keeps the loaded ad GONE even though its view is already attached.
        assertEquals(View.GONE, view.getVisibility());

        // A placement missing from the config stays hidden and empty instead of failing.
        ViewGroup none = (ViewGroup) new BeldedorBannerAd(activity, "none").getBannerView();
        settle();
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void videoWithShowAdOffDoesNotReward() throws Exception {
        startSdk();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // With show_ad 0, HasVideo reports false and ShowVideo answers the game at once with -1
        // through the recorded callback.
        assertEquals(false, game.HasVideo("reward"));
        game.ShowVideo(5, "reward");
        settle();
        assertTrue(unityMessages().contains("Configuration.VedioPlayedCallback(-1)"));
    }

    @Test
    public void factoriesMakeAdaptersOnlyForLoadedNetworks() {
        AdapterFactory interstitials = AdapterFactory.getFactory(AdType.INTERSTITIAL);
        // Before loadByAffNames no network is registered, so the factory makes nothing, even for
        // stub.
        assertNull(interstitials.createAdapter(app, "stub"));
        AffNameHelper.loadByAffNames(app, null);
        assertTrue(interstitials.createAdapter(app, "stub") instanceof InterstitialAdapter);
        // flaky exists only as a banner network, so the interstitial factory still returns null
        // for it.
        assertNull(interstitials.createAdapter(app, "flaky"));
        // RECTANGLE shares the banner factory, while EXIT has no factory.
        assertTrue(AdapterFactory.getFactory(AdType.RECTANGLE) instanceof BannerFactory);
        assertNull(AdapterFactory.getFactory(AdType.EXIT));
    }
}
