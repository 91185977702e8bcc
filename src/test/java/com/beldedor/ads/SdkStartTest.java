/*
 * Checks BeldedorAdsSdk.init: how the zone is chosen and saved, that the SDK starts only once,
 * that it starts when connectivity returns, debug logging and the low-storage report. The zone
 * flag is kept in shared preferences under ZONE_KEY; the auto zone reads it first and asks the
 * server's ip endpoint only when the flag is absent. getInitTimestamp stays 0 until start has run,
 * so the tests use it to tell whether init actually started.
 */
package com.beldedor.ads;

import static com.beldedor.ads.TestSupport.freshSdk;
import static com.beldedor.ads.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.beldedor.ads.BeldedorAdsSdk.BeldedorAdsGlobalZone;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.channel.URLConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * BeldedorAdsSdk.init: the zone, the one-time start, debug output and the storage report.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private static final String ZONE_KEY = "key_ads_global_zone_foreign";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport.Server server;

    @Before
    public void start() throws Exception {
        freshSdk();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void fixedZoneSavesTheFlagAndStartsOnce() throws Exception {
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic);
        long started = BeldedorAdsSdk.getInitTimestamp();
        assertTrue(started > 0);
        // Domestic turns the foreign URL flag off and saves false.
        assertFalse(URLConstants.isForeign);
        assertFalse(SpHelper.getBooleanWithDefault(app, ZONE_KEY, true));

        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        // A second init keeps the first start time, yet the foreign zone it passes is still saved.
        assertEquals(started, BeldedorAdsSdk.getInitTimestamp());
        assertTrue(BeldedorAdsSdk.sIsIpForeign);
        assertTrue(SpHelper.getBoolean(app, ZONE_KEY));
    }

    @Test
    public void autoZoneReusesTheSavedFlagElseAsksTheServer() throws Exception {
        server = new TestSupport.Server();
        // The server answers 0, so any request it receives shows up as a domestic result.
        server.put("ip", "0");
        SpHelper.putBoolean(app, ZONE_KEY, true);
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto);
        settle();
        assertTrue(BeldedorAdsSdk.getInitTimestamp() > 0);
        assertTrue(URLConstants.isForeign);
        // With the saved flag true, the auto zone goes foreign without asking the server.
        assertEquals(0, server.count("ip"));

        freshSdk();
        // Clearing the preferences removes the saved flag, so the next auto init has to ask.
        app.getSharedPreferences("beldedor_ads_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto);
        settle();
        assertEquals(1, server.count("ip"));
        // The answer 0 makes the zone domestic and saves false.
        assertFalse(URLConstants.isForeign);
        assertFalse(SpHelper.getBooleanWithDefault(app, ZONE_KEY, true));
    }

    @Test
    public void autoZoneCountsAFailedAnswerAsForeign() throws Exception {
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto);
        settle();
        assertTrue(BeldedorAdsSdk.getInitTimestamp() > 0);
        // No server answers, and the failure is saved as foreign.
        assertTrue(SpHelper.getBooleanWithDefault(app, ZONE_KEY, false));
    }

    @Test
    public void autoZoneWithoutNetworkStartsOnConnectivityChange() throws Exception {
        server = new TestSupport.Server();
        server.put("ip", "0");
        setNetwork(false);
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto);
        settle();
        // While offline, auto init waits and does not start.
        assertEquals(0, BeldedorAdsSdk.getInitTimestamp());

        setNetwork(true);
        // The connectivity broadcast runs init again, which now asks the server and gets a
        // domestic answer.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle();
        assertTrue(BeldedorAdsSdk.getInitTimestamp() > 0);
        assertFalse(URLConstants.isForeign);
    }

    @Test
    public void debugOutputFollowsSetDebuggableAndTheConfigLogLevel() throws Exception {
        LogHelper.i("hidden");
        BeldedorAdsSdk.setDebuggable(true);
        LogHelper.i("shown");
        BeldedorAdsSdk.setDebuggable(false);
        LogHelper.i("hidden again");
        // Only the line logged while debuggable appears, under either tag.
        assertEquals(1, ShadowLog.getLogsForTag("AdsSdk_2035").size() + ShadowLog.getLogsForTag("BeldedorAds").size());

        server = new TestSupport.Server();
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        assertTrue(TestSupport.waitUntil(() -> OnlineConfig.getInstance().getAdConfig("BANNER_game_banner") != null));
        ShadowLog.clear();
        // After the served config is parsed, its log_level shows this line without setDebuggable.
        LogHelper.i("shown by log_level");
        assertEquals(1, ShadowLog.getLogsForTag("AdsSdk_2035").size());
        // Switched off again so that later tests don't log.
        LogHelper.enableDebugMode(false);
    }

    @Test
    public void storageIsReportedOnlyWhenInternalAndExternalAreBothShort() throws Exception {
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
        settle();
        // The arguments are the block count, then free and available blocks: internal storage has
        // 10 of 100 blocks free and external has 50,000 of 100,000, so nothing is reported.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        ShadowLog.clear();
        OnlineConfig.getInstance().reportStorageSpace();
        assertFalse(analysisLogged("_NEW_SDCARD_SPACE"));

        // Once external storage is short too, _NEW_SDCARD_SPACE is logged.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        OnlineConfig.getInstance().reportStorageSpace();
        assertTrue(analysisLogged("_NEW_SDCARD_SPACE"));
    }

    private static boolean analysisLogged(String key) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeldedorAnalysis")) {
            if (item.msg.startsWith(key)) return true;
        }
        return false;
    }
}
