/*
 * Checks that the resources named by the served config are downloaded, that the resource zip is
 * unpacked and marked finished, and that failed or mismatched downloads are retried every five
 * seconds. Each test clears the downloader singleton and starts a new server before init. advance
 * idles the main looper and then settles, so scheduled retries get to run.
 */
package com.beldedor.ads;

import static com.beldedor.ads.TestSupport.freshSdk;
import static com.beldedor.ads.TestSupport.served;
import static com.beldedor.ads.TestSupport.setStatic;
import static com.beldedor.ads.TestSupport.settle;
import static com.beldedor.ads.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.beldedor.ads.BeldedorAdsSdk.BeldedorAdsGlobalZone;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.ads.resource.ResourcePaths;
import com.beldedor.ads.tool.SpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The inner-ads resources that a parsed config names, downloaded from the config server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {
    private static final String RES = "http://127.0.0.1:8931/res/";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestSupport.Server server;

    @Before
    public void start() throws Exception {
        freshSdk();
        // Cleared by reflection so that a downloader left over from an earlier test can't carry
        // its state into this one.
        setStatic(ResourceDownloader.class, "instance", null);
        server = new TestSupport.Server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void startSdk() {
        BeldedorAdsSdk.init(app, BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign);
    }

    private void advance(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    @Test
    public void configuredResourcesAreFetchedUnpackedAndCachedOnce() throws Exception {
        startSdk();
        assertTrue(waitUntil(() -> ResourcePaths.getCacheFile(RES + "inner1_v.png").exists()
                && RES.concat("ads_res.zip").equals(SpHelper.getString(app, "FINISH_RES_URL_KEY"))));
        assertTrue(ResourcePaths.getCacheFile(RES + "inner1_h.png").exists());
        assertTrue(ResourcePaths.getResFile("inner/icon.png").isFile());
        int requests = server.requests.size();

        ResourceDownloader.getInstance().updateResources();
        settle();
        // A second update finds everything cached and sends no request.
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void aZipWithTheWrongMd5IsDeletedAndFetchedAgain() throws Exception {
        // The config now names an md5 that the served zip does not match, so each downloaded copy
        // is rejected.
        server.put("config", served("config").replaceAll("\"inner_ads_resource_md5\": \"\\w+\"",
                "\"inner_ads_resource_md5\": \"0123456789abcdef0123456789abcdef\""));
        startSdk();
        assertTrue(waitUntil(() -> ResourcePaths.getCacheFile(RES + "inner1_v.png").exists()));
        assertEquals(1, server.count("res/ads_res.zip"));

        advance(5);
        assertTrue(waitUntil(() -> server.count("res/ads_res.zip") == 2));
        // A rejected zip is not marked finished, and its file is removed from the temp directory
        // before the next try.
        assertNull(SpHelper.getString(app, "FINISH_RES_URL_KEY"));
        assertEquals(0, ResourcePaths.getDownTempDir().listFiles(File::isFile).length);
        advance(5);
        assertTrue(waitUntil(() -> server.count("res/ads_res.zip") == 3));
    }

    @Test
    public void aFailedZipIsRetriedWhenNothingElseIsDownloading() throws Exception {
        // Renaming inner_ads_list leaves the zip as the only download, and an empty body makes
        // that download fail.
        server.put("config", served("config").replace("\"inner_ads_list\"", "\"no_inner_ads\""));
        server.put("res/ads_res.zip", "");
        startSdk();
        assertTrue(waitUntil(() -> server.count("res/ads_res.zip") == 1));
        settle();
        advance(5);
        assertTrue(waitUntil(() -> server.count("res/ads_res.zip") == 2));
    }

    @Test
    public void aFailingUrlIsRetriedUpToTheRetryTimes() throws Exception {
        server.put("res/inner1_h.png", "");
        startSdk();
        assertTrue(waitUntil(() -> ResourcePaths.getCacheFile(RES + "inner1_v.png").exists()));
        // inner1_h.png always fails: after the first request, three retries follow at 5 s
        // intervals for 4 requests in all, and ten more seconds add none.
        for (int attempt = 2; attempt <= 4; attempt++) {
            advance(5);
            final int expected = attempt;
            assertTrue(waitUntil(() -> server.count("res/inner1_h.png") == expected));
        }
        advance(5);
        advance(5);
        assertEquals(4, server.count("res/inner1_h.png"));
    }
}
