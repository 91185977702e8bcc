/*
 * Checks OnlineConfig from end to end: the first start fetching, caching and parsing the config, a
 * later start that only checks the version, the default config used when nothing answers,
 * per-placement A/B settings, reloads on resume and how each config field is parsed. Tests go
 * either through BeldedorAdsSdk.init or through startConfig, which repeats its steps by hand so
 * that a listener of the test's own records every list of network names handed out. Server-driven
 * results are polled with waitUntil instead of being asserted at once.
 */
package com.beldedor.ads;

import static com.beldedor.ads.TestSupport.freshSdk;
import static com.beldedor.ads.TestSupport.served;
import static com.beldedor.ads.TestSupport.setStatic;
import static com.beldedor.ads.TestSupport.settle;
import static com.beldedor.ads.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.beldedor.ads.BeldedorAdsSdk.BeldedorAdsGlobalZone;
import com.beldedor.ads.adapter.interstitial.base.InterstitialAdapter;
import com.beldedor.ads.adapter.model.AffConfig;
import com.beldedor.ads.helper.AffNameHelper;
import com.beldedor.ads.helper.CacheHelper;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.InterstitialConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.settings.AdsConfigManager;
import com.beldedor.ads.manager.strategy.LoadStrategy;
import com.beldedor.ads.tool.SpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * OnlineConfig: fetch, cache, version check, default config, A/B config, reloads and the parse
 * rules.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is one list of network names passed to the listener, or null when none was
     * passed.
     */
    private final List<List<String>> notified = new ArrayList<>();
    private TestSupport.Server server;

    @Before
    public void start() throws Exception {
        freshSdk();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Starts OnlineConfig the way BeldedorAdsSdk's start does, with a listener of its own. */
    private OnlineConfig startConfig() throws Exception {
        BeldedorBaseSdk.init(app, true);
        setStatic(BeldedorAdsSdk.class, "sContext", app);
        OnlineConfig config = OnlineConfig.getInstance();
        // The listener is set before initConfig so the notification from the first parse is not
        // missed.
        config.setAffListener((affNames, callCount) -> notified.add(affNames));
        config.initConfig();
        settle();
        return config;
    }

    @Test
    public void firstStartFetchesCachesParsesAndLoads() throws Exception {
        server = new TestSupport.Server();
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        // One rank request and one abtest request mark the end of the start-up fetches.
        assertTrue(waitUntil(() -> server.count("rank") == 1 && server.count("abtest") == 1));

        assertEquals(served("config"), CacheHelper.read(app, "online_config"));
        OnlineConfig config = OnlineConfig.getInstance();
        assertNotNull(config.getAdConfig("BANNER_game_banner"));
        assertTrue(config.getRewardedConfig("REWARDVIDEO_rewarded_video").isShowAd());
        assertEquals(Collections.singletonList("stub"), AdsConfigManager.getInstance().getAffNames());
        assertTrue(AffNameHelper.isLoaded("stub"));
        // Ready adapters for the menu interstitial and the rewarded video show that parsing also
        // started loading.
        assertNotNull(LoadStrategy.forConfig(config.getInterstitialConfig("INTERSTITIAL_Menu")).getReadyAdapter());
        assertNotNull(LoadStrategy.forConfig(config.getRewardedConfig("REWARDVIDEO_rewarded_video")).getReadyAdapter());
        assertEquals(served("rank"), CacheHelper.read(app, "rank"));
    }

    @Test
    public void nextStartParsesTheCacheAndFetchesOnlyANewVersion() throws Exception {
        server = new TestSupport.Server();
        CacheHelper.write(app, "online_config", served("config"));
        startConfig();
        // With a cached config, only the version is requested and no config download happens; the
        // listener has been called twice, the second time with stub.
        assertEquals(1, server.count("version"));
        assertEquals(0, server.count("config"));
        assertEquals(2, notified.size());
        assertEquals(Collections.singletonList("stub"), notified.get(1));

        freshSdk();
        // Serving version 2, which the cached config does not carry, makes the next start download
        // the config once.
        server.put("version", "2");
        startConfig();
        assertEquals(1, server.count("config"));
    }

    @Test
    public void serverDownAndNothingCachedUsesTheDefaultConfigThenRetries() throws Exception {
        OnlineConfig config = startConfig();
        // With no server and an empty cache, the built-in default config is used, with
        // local_default placements and stub as its only network.
        assertTrue(OnlineConfig.usingDefaultConfig);
        assertNotNull(config.getAdConfig("BANNER_local_default"));
        assertNotNull(config.getInterstitialConfig("INTERSTITIAL_local_default"));
        assertEquals(Collections.singletonList("stub"), notified.get(0));

        server = new TestSupport.Server();
        // Once a server is up, idling one second lets the scheduled retry fetch the real config
        // and clear usingDefaultConfig.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitUntil(() -> config.getAdConfig("BANNER_game_banner") != null));
        assertFalse(OnlineConfig.usingDefaultConfig);
    }

    @Test
    public void abtestConfigIsGivenPerPlacement() throws Exception {
        setStatic(BeldedorAdsSdk.class, "sContext", null);
        // Without a context, getAbtConfig gives null instead of failing.
        assertNull(BeldedorAdsSdk.getAbtConfig("game_level_1"));
        server = new TestSupport.Server();
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        assertTrue(waitUntil(() -> server.count("abtest") == 1));

        // The call with an empty account sends no request; the count reaches 2 only through the
        // call with full player data.
        BeldedorAdsSdk.initAbtConfigJson("", false, 0, "", "", 0, null);
        BeldedorAdsSdk.initAbtConfigJson("player1", true, 3, "captain", "s1", 12, new String[] {"p1", "p2"});
        assertTrue(waitUntil(() -> server.count("abtest") == 2));
        // Parameters go out in a fixed order, with the true vip flag as 1 and the passcards joined
        // by a comma, URL-encoded as %2C.
        assertTrue(server.requests.contains("/abtest?account=player1&vip=1&vip_level=3&role=captain&server=s1&level=12&passcards=p1%2Cp2"));
        assertEquals("easy", BeldedorAdsSdk.getAbtConfig("game_level_1").optString("difficulty"));
        assertNull(BeldedorAdsSdk.getAbtConfig("no_such_placement"));
        assertNull(BeldedorAdsSdk.getAbtConfigString(""));

        // The saved disable flag takes precedence over the fetched A/B data, so lookups return
        // null.
        SpHelper.putBoolean(app, BeldedorAdsSdk.KEY_ADS_ABTEST_DISENALBE, true);
        assertNull(BeldedorAdsSdk.getAbtConfig("game_level_1"));
    }

    @Test
    public void resumeReloadsAtMostOnceInFiveMinutes() throws Exception {
        server = new TestSupport.Server();
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        assertTrue(waitUntil(() -> OnlineConfig.getInstance().getInterstitialConfig("INTERSTITIAL_Menu") != null));
        LoadStrategy menu = LoadStrategy.forConfig(OnlineConfig.getInstance().getInterstitialConfig("INTERSTITIAL_Menu"));
        assertTrue(waitUntil(() -> menu.getReadyAdapter() != null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((InterstitialAdapter) menu.getReadyAdapter()).show(activity, null);

        // Showing the ad used it up, and a resume within five minutes of the start does not
        // reload, so no adapter is ready.
        BeldedorAdsSdk.onApplicationResume();
        settle();
        assertNull(menu.getReadyAdapter());

        // Once past the five-minute window, the next resume reloads the placement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        BeldedorAdsSdk.onApplicationResume();
        settle();
        assertNotNull(menu.getReadyAdapter());
    }

    @Test
    public void parseRulesFollowTheConfig() throws Exception {
        // Each field here sets a rule that is read back below: delay_show and aff_ttl are given in
        // seconds, the exit type and network name build the exit network's name, and the disable
        // flags turn off auto-load, A/B tests and dex optimisation.
        CacheHelper.write(app, "online_config", ("{'data':{'ver':'5','retry_times':{'times':3,'limit':[5,10]},"
                + "'disable_auto_load':1,'disable_abtest':1,'disable_load_dex_opt':1,'ads_config':{"
                + "'banner':{'b':{'delay_show':3,'only_wifi':1,'affs':[{'aff_name':'stub','aff_ttl':30}]},'c':{}},"
                + "'rectangle':{'b':{}},"
                + "'interstitial':{'i':{'auto_close':5,'affs':[{'aff_name':'stub'}]}},"
                + "'exit_ads':{'exit_ads_type':'list','affs':[{'aff_name':'inner'}]},"
                + "'rewarded_video':{'show_ad':0}}}}").replace('\'', '"'));
        OnlineConfig config = startConfig();

        AdConfig banner = config.getAdConfig("BANNER_b");
        assertTrue(banner.isOnlyWifi());
        // Seconds become milliseconds: delay_show 3 gives 3000, and aff_ttl 30 gives 30000.
        assertEquals(3000, banner.getDisplayLimit().getDelayMillis());
        AffConfig aff = banner.getAffList().get(0);
        assertEquals("stub", aff.name);
        assertEquals(30000, aff.ttl);
        assertEquals("{\"aff_name\":\"stub\",\"aff_ttl\":30}", aff.trackingInfo);
        // An empty placement object means no delay and no Wi-Fi limit.
        assertEquals(0, config.getAdConfig("BANNER_c").getDisplayLimit().getDelayMillis());
        assertFalse(config.getAdConfig("BANNER_c").isOnlyWifi());
        assertNotNull(config.getAdConfig("RECTANGLE_b"));
        InterstitialConfig interstitial = config.getInterstitialConfig("INTERSTITIAL_i");
        assertEquals(5, interstitial.getAffList().get(0).autoCloseDelay);
        // exit_ads_type list and the network inner combine into exit_inner_list.
        assertEquals("exit_inner_list", config.getExitConfig("EXIT_exit_ads").getAffList().get(0).name);
        assertFalse(config.getRewardedConfig("REWARDVIDEO_rewarded_video").isShowAd());

        AdsConfigManager settings = AdsConfigManager.getInstance();
        assertEquals(3, settings.getMaxRetryTimes());
        // The limit list gives one delay in seconds per attempt, and past its end the last value
        // repeats: index 0 gives 5000, index 1 gives 10000, and index 2, beyond the two entries,
        // still gives 10000.
        assertEquals(5000, settings.getRetryDelay(0));
        assertEquals(10000, settings.getRetryDelay(1));
        assertEquals(10000, settings.getRetryDelay(2));

        assertFalse(config.autoLoad);
        assertFalse(config.canLoadDexOpt());
        // disable_abtest is kept as the saved flag, and with auto-load off the listener got null
        // instead of names.
        assertTrue(SpHelper.getBoolean(app, BeldedorAdsSdk.KEY_ADS_ABTEST_DISENALBE));
        assertNull(notified.get(0));

        freshSdk();
        // A config with no version and an empty limit list still parses its placements.
        CacheHelper.write(app, "online_config", "{'data':{'retry_times':{'times':2,'limit':[]},'ads_config':{'banner':{'e':{}}}}}"
                .replace('\'', '"'));
        assertNotNull(startConfig().getAdConfig("BANNER_e"));
    }
}
