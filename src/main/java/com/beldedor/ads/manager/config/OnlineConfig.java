/*
 * Loads the SDK's ad configuration, parses it into placement configs, and keeps it current.
 * initConfig registers a connectivity receiver. Then, on a worker thread, it either parses a
 * cached copy and checks the server version, or requests the full config when nothing is cached.
 * parseConfig fills global settings in AdsConfigManager and replaces the four placement maps;
 * version checks and downloads retry with doubling delays or resume when the network returns. If
 * the first download fails with nothing loaded, a bundled default is parsed instead. After a
 * parse, the listener gets the collected aff names and interstitial, exit and rewarded placements
 * can be preloaded or reloaded on the main thread.
 */
package com.beldedor.ads.manager.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AffConfig;
import com.beldedor.ads.adapter.model.AffName;
import com.beldedor.ads.adapter.model.InnerAdsItem;
import com.beldedor.ads.helper.CacheHelper;
import com.beldedor.ads.manager.settings.AdsConfigManager;
import com.beldedor.ads.manager.settings.AwsConfig;
import com.beldedor.ads.manager.show.AdShowConfig;
import com.beldedor.ads.manager.strategy.LoadStrategy;
import com.beldedor.ads.rank.RankManager;
import com.beldedor.ads.request.ConfigRequester;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.ads.tool.storage.BeldedorSDCardUtil;
import com.beldedor.ads.tool.storage.BeldedorStorageUtil;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.Util;
import com.sm.avid.decode.AvidDecode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfig {
    /**
     * Lazily created by getInstance; every other member works on this one object, so the maps and
     * flags are shared by the worker, main and receiver threads.
     */
    private static OnlineConfig instance = null;
    /**
     * Set true only when the bundled default config is parsed after a failed first download, and
     * reset when a cached or downloaded config is used. While true, each parser names its section
     * "local_default" instead of the JSON key.
     */
    public static boolean usingDefaultConfig = false;
    /**
     * True once a cached or downloaded config has been taken. While false, the first download
     * failure (retry count 0) falls back to the bundled default config.
     */
    private static boolean hasLoadedConfig = false;
    /**
     * Guards requestOnlineConfig so only one full config request is in flight; both request
     * callbacks clear it before doing anything else.
     */
    private boolean onlineRequesting = false;
    /**
     * Set when a full config request or its retry finds no network. The connectivity receiver
     * consumes it by requesting the config again.
     */
    private static boolean networkRecoverPending = false;
    /**
     * Guards checkOnlineConfig against overlapping version checks. The retry path also holds it
     * true from when the retry task starts until its delayed body runs, so checks from elsewhere
     * are skipped in that window.
     */
    private static boolean checkRunning = false;
    /**
     * Set when a version check or its retry finds no network. The receiver then runs the check on
     * reconnect, unless a full request has just been started there.
     */
    private static boolean checkPendingOnNetwork = false;
    /**
     * Seconds to wait before the next version-check retry. It starts at 1 and is doubled after
     * each retry, so waits go 1, 2, 4, ... seconds; a successful check resets it.
     */
    private int checkRetryDelay = 1;
    /**
     * Seconds before the next full-config retry, doubled after each retry and reset to 1 on
     * success, the same way as checkRetryDelay.
     */
    private int configRetryDelay = 1;
    /**
     * elapsedRealtime stamp in ms of the last preload or reload. reloadAds compares against it to
     * allow at most one reload per 300000 ms (five minutes).
     */
    private long lastReloadTime;
    /**
     * Single reusable runnable for the TTL-based version check. scheduleConfigCheck removes any
     * pending copy before reposting it, so at most one scheduled check is queued.
     */
    Runnable delayCheckTask;
    /**
     * Pending version-check retry. checkOnlineConfig removes it so a manual check replaces the
     * scheduled one.
     */
    private Runnable checkRetryTask;
    private Runnable configRetryTask;
    /**
     * Number of version-check retries made since the last success. retryCheckConfig schedules a
     * new retry only while this is below 8.
     */
    private int checkRetryCount;
    private int configRetryCount;
    private BroadcastReceiver networkReceiver = null;
    /**
     * Receives the aff names after each parse or unchanged-version check; a null listener means
     * notifications are dropped.
     */
    private ConfigAffListener affListener;
    /**
     * Taken from the server's "disable_load_dex_opt" switch. When true, listeners get null instead
     * of the name list.
     */
    private boolean hideAffNames;
    /**
     * Incremented before each listener call, so the first notification carries 1, the second 2,
     * and so on for the life of the singleton.
     */
    private int affNameCallCount;
    /**
     * False from the start of each parse until its finally block. Its default is also false, so
     * the network receiver ignores connectivity changes until the first parse has finished.
     */
    private boolean configResolving;
    /**
     * Holds both banner and rectangle sections, keyed by the AdType's string form, "_", and the
     * section name. parseConfig swaps in a fresh map on each parse that has "ads_config".
     */
    private Map<String, AdConfig> bannerConfigs = new ConcurrentHashMap<>();
    private Map<String, InterstitialConfig> interstitialConfigs = new ConcurrentHashMap<>();
    private Map<String, ExitConfig> exitConfigs = new ConcurrentHashMap<>();
    private Map<String, RewardedVideoConfig> rewardedConfigs = new ConcurrentHashMap<>();
    /**
     * Recomputed on every parse: reset to false, then set from "qxxy_trace_check" when present.
     */
    public boolean qxxyTraceCheck = false;
    public boolean optimize = false;
    /**
     * Defaults to true, so preloading runs after a parse unless the server sends
     * "disable_auto_load" = 1.
     */
    public boolean autoLoad = true;
    public boolean abtestDisabled = false;
    /**
     * Set true by preLoadAds. From then on, network recovery and preloadIfEnabled preload even
     * when autoLoad is false.
     */
    public boolean preloading = false;
    /**
     * Set by preloadWhenReady when a preload is asked for before any placement config exists. The
     * next preloadIfEnabled honours it, and preLoadAds clears it.
     */
    public boolean pendingPreload = false;

    /**
     * Double-checked creation under the class lock; the outer test skips the lock once the
     * instance exists.
     */
    public static OnlineConfig getInstance() {
        if(instance == null) {
            synchronized(OnlineConfig.class) {
                if(instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Called with the config's TTL converted to ms, so a "ttl" of 3600 schedules a check in
     * 3,600,000 ms. A zero or negative delay schedules nothing, and an already queued check keeps
     * running.
     */
    private void scheduleConfigCheck(long delayTime) {
        LogHelper.i("定时检查配置版本是否有更新，延迟时间：" + delayTime);
        if(delayTime > 0L) {
            if(this.delayCheckTask == null) {
                this.delayCheckTask = new Runnable() {
                    public void run() {
                        OnlineConfig.this.checkOnlineConfig();
                    }
                };
            } else {
                // Removing the earlier posting before reposting keeps repeated parses from
                // stacking several delayed checks.
                Helper.removeOnWorkThread(this.delayCheckTask);
            }

            Helper.runOnWorkThread(this.delayCheckTask, delayTime);
        }

    }

    /**
     * Builds one AdConfig per key of the section object and stores it in bannerConfigs; the banner
     * and rectangle sections both use this method. Aff names are appended to affNames in
     * first-seen order without duplicates, and affNames may be null when names are not collected.
     */
    private void parseBannerConfig(AdType adType, JSONObject innerBannerJson, List<String> affNames) {
        LogHelper.i("开始解析" + adType + "广告的配置");

        try {
            Iterator<String> keys = innerBannerJson.keys();

            while(keys != null && keys.hasNext()) {
                AdConfig adConfig = new AdConfig();
                String bannerKey = keys.next();
                adConfig.setName(bannerKey);
                // With the default config every key maps to the same name, so several banner
                // sections of one type overwrite each other and the last one iterated is kept.
                if(usingDefaultConfig) {
                    adConfig.setName("local_default");
                }

                // A key whose value is not an object yields null here. The resulting exception is
                // caught below and ends the loop, but sections already stored stay in the map.
                JSONObject bannerSectionJson = innerBannerJson.optJSONObject(bannerKey);
                if(bannerSectionJson.has("only_wifi")) {
                    adConfig.setOnlyWifi(bannerSectionJson.optInt("only_wifi") == 1);
                }

                AdShowConfig showConfig = new AdShowConfig(adConfig.getName());
                // Server values are in seconds; "delay_show" of 3 becomes 3000 ms. A missing key
                // gives 0.
                showConfig.setDelayShow(bannerSectionJson.optInt("delay_show") * 1000);
                adConfig.setShowConfig(showConfig);
                JSONArray affJsonArray = bannerSectionJson.optJSONArray("affs");
                if(affJsonArray != null && affJsonArray.length() > 0) {
                    ArrayList<AffConfig> affConfigList = new ArrayList<>();

                    for(int index = 0; index < affJsonArray.length(); ++index) {
                        // A non-object entry in "affs" throws ClassCastException, which ends
                        // parsing of this section through the catch below.
                        JSONObject affJson = (JSONObject)affJsonArray.get(index);
                        String affName = affJson.optString("aff_name");
                        if(affNames != null && !affNames.contains(affName)) {
                            affNames.add(affName);
                        }

                        AffConfig affConfig = new AffConfig(adType);
                        affConfig.name = affName;
                        affConfig.affKey = affJson.optString("aff_key");
                        // "aff_ttl" is seconds on the wire and ms here, so 60 becomes 60000.
                        affConfig.ttl = affJson.optInt("aff_ttl") * 1000;
                        // The whole aff entry is kept as raw JSON text, including fields not
                        // copied into named members.
                        affConfig.trackingInfo = affJson.toString();
                        affConfig.placementId = affJson.optString("placement_id");
                        affConfig.appKey = affJson.optString("app_key");
                        affConfig.accountId = affJson.optString("account_id");
                        affConfig.apiKey = affJson.optString("api_key");
                        affConfig.spotId = affJson.optInt("spot_id");
                        affConfigList.add(affConfig);
                    }

                    adConfig.setAffConfigs(affConfigList);
                }

                // For example, a "home" section of type BANNER is stored under BANNER's string
                // form followed by "_home"; getAdConfig must be called with that composite key.
                this.bannerConfigs.put(adType + "_" + adConfig.getName(), adConfig);
            }

        } catch (Throwable t) {
            // Errors are logged and reported rather than thrown, so parseConfig goes on to the
            // next section.
            LogHelper.e("banner广告配置解析时发现异常", t);
            TrackingHelper.build().error("OnlineConfig resolverBannerConfig: " + t.getMessage());
        }
    }

    /**
     * Does nothing when affNames is null (names not collected because the dex flag was off) or
     * when no listener is set. Otherwise it bumps the call count first and passes it along.
     */
    private void notifyAffNames(List<String> affNames) {
        if(affNames != null && this.affListener != null) {
            ++this.affNameCallCount;
            this.affListener.onAffNameReady(this.hideAffNames?null:affNames, this.affNameCallCount);
        }

    }

    /**
     * Builds one InterstitialConfig per key and stores it under the INTERSTITIAL prefix. Layout
     * and auto-close values are read once per placement and copied into each of its aff configs.
     */
    private void parseInterstitialConfig(JSONObject interstitialJson, List<String> affNames) {
        LogHelper.i("开始解析插屏广告的配置");

        try {
            Iterator<String> keys = interstitialJson.keys();

            while(keys != null && keys.hasNext()) {
                InterstitialConfig interstitial = new InterstitialConfig();
                String interstitialKey = keys.next();
                interstitial.setName(interstitialKey);
                if(usingDefaultConfig) {
                    interstitial.setName("local_default");
                }

                JSONObject placementJson = interstitialJson.optJSONObject(interstitialKey);
                if(placementJson.has("only_wifi")) {
                    interstitial.setOnlyWifi(placementJson.optInt("only_wifi") == 1);
                }

                interstitial.setAdType(placementJson.optString("ad_type"));
                // A missing "init_number" is stored as -1, which keeps it apart from an explicit
                // 0.
                interstitial.setInitNumber(placementJson.optInt("init_number", -1));
                if(placementJson.has("cache_time")) {
                    // Only scaled when present: "cache_time" 30 becomes 30000 ms, and an absent
                    // key leaves InterstitialConfig's own default.
                    interstitial.setCacheTime(placementJson.optInt("cache_time") * 1000);
                }

                if(placementJson.has("delay_init")) {
                    interstitial.setDelayInit(placementJson.optInt("delay_init") * 1000);
                }

                if(placementJson.has("rdelay_show_min")) {
                    // The random show-delay bounds are passed through unscaled, unlike the other
                    // timing fields here.
                    interstitial.setRandomDelayShowMin(placementJson.optLong("rdelay_show_min"));
                }

                if(placementJson.has("rdelay_show_max")) {
                    interstitial.setRandomDelayShowMax(placementJson.optLong("rdelay_show_max"));
                }

                String adLayout = placementJson.optString("layout");
                // "auto_close" is read unscaled and later copied into each aff config's
                // autoCloseDelay.
                long closeAdDelay = placementJson.optInt("auto_close");
                if(placementJson.has("show_remove_ad_msg")) {
                    interstitial.setShowRemoveAdMsg(placementJson.optInt("show_remove_ad_msg") == 1);
                }

                AdShowConfig showConfig = new AdShowConfig(interstitial.getName());
                if(placementJson.has("delay_show")) {
                    showConfig.setDelayShow(placementJson.optInt("delay_show") * 1000);
                }

                // "show_order" maps an order key to comma-separated aff types. For example,
                // {"1":"a,b"} results in addInterstitialShowOrder("a","1") and
                // addInterstitialShowOrder("b","1").
                if(placementJson.has("show_order")) {
                    JSONObject orderJson = placementJson.optJSONObject("show_order");
                    if(orderJson != null && orderJson.length() > 0) {
                        Iterator<String> orderKeys = orderJson.keys();

                        while(orderKeys != null && orderKeys.hasNext()) {
                            String order = orderKeys.next();
                            String[] affTypes = orderJson.optString(order).split(",");

                            for(String affType : affTypes) {
                                showConfig.addInterstitialShowOrder(affType, order);
                            }
                        }
                    }
                }

                // Passed through unscaled; a missing key gives 0.
                showConfig.setIntervalTime(placementJson.optInt("interval_time"));
                interstitial.setShowConfig(showConfig);
                JSONArray affJsonArray = placementJson.optJSONArray("affs");
                if(affJsonArray != null && affJsonArray.length() > 0) {
                    ArrayList<AffConfig> affConfigList = new ArrayList<>();

                    for(int index = 0; index < affJsonArray.length(); ++index) {
                        JSONObject affJson = (JSONObject)affJsonArray.get(index);
                        String affName = affJson.optString("aff_name");
                        if(affNames != null && !affNames.contains(affName)) {
                            affNames.add(affName);
                        }

                        AffConfig affConfig = new AffConfig(AdType.INTERSTITIAL);
                        affConfig.name = affName;
                        affConfig.affKey = affJson.optString("aff_key");
                        affConfig.appId = affJson.optString("app_id");
                        affConfig.ttl = affJson.optInt("aff_ttl") * 1000;
                        affConfig.autoCloseDelay = closeAdDelay;
                        affConfig.layout = adLayout;
                        affConfig.trackingInfo = affJson.toString();
                        affConfig.accountId = affJson.optString("account_id");
                        affConfig.placementId = affJson.optString("placement_id");
                        affConfig.appKey = affJson.optString("app_key");
                        affConfig.vungleIds = affJson.optString("vungle_ids");
                        affConfig.contentType = affJson.optInt("ctype");
                        affConfig.adUnitId = affJson.optString("ad_unit_id");
                        affConfig.rewardId = affJson.optString("reward_id");
                        affConfig.apiKey = affJson.optString("api_key");
                        affConfig.spotId = affJson.optInt("spot_id");
                        affConfigList.add(affConfig);
                    }

                    interstitial.setAffConfigs(affConfigList);
                }

                // Each placement is keyed by the INTERSTITIAL prefix, "_" and its name, the form
                // getInterstitialConfig expects.
                this.interstitialConfigs.put(AdType.INTERSTITIAL + "_" + interstitial.getName(), interstitial);
            }

        } catch (Throwable t) {
            LogHelper.e("插屏广告配置解析时发现异常", t);
            TrackingHelper.build().error("OnlineConfig resolveInterstitialConfig: " + t.getMessage());
        }
    }

    /**
     * Any positive "log_level" turns on debug output in both the logger and the analysis library;
     * 0, a negative value or a missing key turns it off.
     */
    private void setDebugMode(long logLevel) {
        LogHelper.enableDebugMode(logLevel > 0L);
        BeldedorAnalysis.enableDebugMode(logLevel > 0L);
    }

    /**
     * The exit section is one object, not a map of placements, so exactly one ExitConfig is built
     * and stored under the EXIT prefix with the name "exit_ads" (or "local_default").
     */
    private void parseExitConfig(JSONObject innerExitJson, List<String> affNames) {
        LogHelper.i("开始解析退出广告的配置");

        try {
            ExitConfig exitConfig = new ExitConfig();
            exitConfig.setName("exit_ads");
            if(usingDefaultConfig) {
                exitConfig.setName("local_default");
            }

            if(innerExitJson.has("only_wifi")) {
                exitConfig.setOnlyWifi(innerExitJson.optInt("only_wifi") == 1);
            }

            AdShowConfig showConfig = new AdShowConfig(exitConfig.getName());
            // Delay is seconds scaled to ms; the interval is passed through as is.
            showConfig.setDelayShow(innerExitJson.optInt("delay_show") * 1000);
            showConfig.setIntervalTime(innerExitJson.optInt("interval_time"));
            exitConfig.setShowConfig(showConfig);
            String adLayout = innerExitJson.optString("layout");
            String exitAdsType = innerExitJson.optString("exit_ads_type");
            // "list_number", "show_more" and "layout" apply to the whole section and are copied
            // into each aff config.
            int listNumber = innerExitJson.optInt("list_number");
            boolean showMore = false;
            if(innerExitJson.has("show_more")) {
                showMore = innerExitJson.optInt("show_more") == 1;
            }

            JSONArray affJsonArray = innerExitJson.optJSONArray("affs");
            if(affJsonArray != null && affJsonArray.length() > 0) {
                ArrayList<AffConfig> affConfigList = new ArrayList<>();

                for(int index = 0; index < affJsonArray.length(); ++index) {
                    JSONObject affJson = (JSONObject)affJsonArray.get(index);
                    String affName = affJson.optString("aff_name");
                    // The generic inner aff is renamed by exit type: "list" picks the list variant
                    // and any other value, including a missing type, picks the single variant. The
                    // renamed value is also what goes into affNames.
                    if(affName.equals(AffName.INNER.getValue())) {
                        if(exitAdsType.equals("list")) {
                            affName = AffName.EXIT_INNER_LIST.getValue();
                        } else {
                            affName = AffName.EXIT_INNER_SINGLE.getValue();
                        }
                    }

                    if(affNames != null && !affNames.contains(affName)) {
                        affNames.add(affName);
                    }

                    AffConfig affConfig = new AffConfig(AdType.EXIT);
                    affConfig.name = affName;
                    affConfig.exitAdsType = exitAdsType;
                    affConfig.ttl = affJson.optInt("aff_ttl") * 1000;
                    affConfig.listNumber = listNumber;
                    affConfig.showMore = showMore;
                    affConfig.layout = adLayout;
                    affConfig.trackingInfo = affJson.toString();
                    affConfigList.add(affConfig);
                }

                exitConfig.setAffConfigs(affConfigList);
            }

            this.exitConfigs.put(AdType.EXIT + "_" + exitConfig.getName(), exitConfig);
        } catch (Throwable t) {
            LogHelper.e("退出广告配置解析时发现异常", t);
            TrackingHelper.build().error("OnlineConfig resolverExitConfig: " + t.getMessage());
        }

    }

    /**
     * Parses the single rewarded-video object into one RewardedVideoConfig stored under the
     * REWARDVIDEO prefix with the name "rewarded_video" (or "local_default"). Show order, daily
     * limit and the per-aff ids are filled the same way as for interstitials.
     */
    private void parseRewardedVideoConfig(JSONObject jsonObject, List<String> affNames) {
        LogHelper.i("开始解析视频广告的配置");

        try {
            RewardedVideoConfig videoConfig = new RewardedVideoConfig();
            videoConfig.setName("rewarded_video");
            if(usingDefaultConfig) {
                videoConfig.setName("local_default");
            }

            if(jsonObject.has("only_wifi")) {
                videoConfig.setOnlyWifi(jsonObject.optInt("only_wifi") == 1);
            }

            AdShowConfig showConfig = new AdShowConfig(videoConfig.getName());
            if(jsonObject.has("delay_show")) {
                showConfig.setDelayShow(jsonObject.optInt("delay_show") * 1000);
            }

            // Unscaled count; a missing key gives 0.
            showConfig.setDailyShowTimes(jsonObject.optInt("show_ad_daily_times"));
            if(jsonObject.has("show_order")) {
                JSONObject orderJson = jsonObject.optJSONObject("show_order");
                if(orderJson != null && orderJson.length() > 0) {
                    Iterator<String> orderKeys = orderJson.keys();

                    while(orderKeys != null && orderKeys.hasNext()) {
                        String order = orderKeys.next();
                        String[] affTypes = orderJson.optString(order).split(",");

                        for(String affType : affTypes) {
                            // Same "order" → comma-separated aff types layout as the interstitial
                            // show order, routed to the video order table.
                            showConfig.addVideoShowOrder(affType, order);
                        }
                    }
                }
            }

            videoConfig.setShowConfig(showConfig);
            videoConfig.setMinRewardTime(jsonObject.optInt("min_reward_time"));
            // Missing "init_number" becomes -1, matching the interstitial parser.
            videoConfig.setInitNumber(jsonObject.optInt("init_number", -1));
            // A missing "show_ad" means ads are shown; only an explicit value other than 1 turns
            // them off.
            if(jsonObject.has("show_ad")) {
                videoConfig.setShowAd(jsonObject.optInt("show_ad") == 1);
            } else {
                videoConfig.setShowAd(true);
            }

            JSONArray affJsonArray = jsonObject.optJSONArray("affs");
            if(affJsonArray != null && affJsonArray.length() > 0) {
                ArrayList<AffConfig> affConfigList = new ArrayList<>();

                for(int index = 0; index < affJsonArray.length(); ++index) {
                    JSONObject affJson = (JSONObject)affJsonArray.get(index);
                    String affName = affJson.optString("aff_name");
                    if(affNames != null && !affNames.contains(affName)) {
                        affNames.add(affName);
                    }

                    AffConfig affConfig = new AffConfig(AdType.REWARDVIDEO);
                    affConfig.name = affName;
                    affConfig.affKey = affJson.optString("aff_key");
                    affConfig.appKey = affJson.optString("app_key");
                    affConfig.adUnitId = affJson.optString("ad_unit_id");
                    affConfig.appId = affJson.optString("app_id");
                    affConfig.zoneId = affJson.optString("zone_id");
                    affConfig.rewardId = affJson.optString("reward_id");
                    affConfig.placementId = affJson.optString("placement_id");
                    affConfig.vungleIds = affJson.optString("vungle_ids");
                    affConfig.appSign = affJson.optString("app_sign");
                    affConfig.ttl = affJson.optInt("aff_ttl") * 1000;
                    affConfig.trackingInfo = affJson.toString();
                    affConfig.mediaId = affJson.optString("media_id");
                    affConfig.apiKey = affJson.optString("api_key");
                    affConfig.spotId = affJson.optInt("spot_id");
                    affConfig.publisherId = affJson.optString("publisher_id");
                    affConfigList.add(affConfig);
                }

                videoConfig.setAffConfigs(affConfigList);
            }

            this.rewardedConfigs.put(AdType.REWARDVIDEO + "_" + videoConfig.getName(), videoConfig);
        } catch (Throwable t) {
            LogHelper.e("视频广告配置解析时发现异常", t);
            TrackingHelper.build().error("OnlineConfig resolverVideoConfig: " + t.getMessage());
        }

    }

    /**
     * Parses one config JSON string, applies its global settings and rebuilds the placement maps.
     * It returns the aff names collected, or null when the stored dex flag was off at the start.
     * Errors are caught and reported, so a partial config can still be applied, and
     * configResolving becomes true again in every case.
     */
    private List<String> parseConfig(String config) {
        List<String> affNames = null;

        try {
            this.configResolving = false;
            // Read before any server switch is applied, so a change to "disable_load_dex_opt" in
            // this config only affects name collection from the next parse on.
            boolean canLoadDex = this.canLoadDexOpt();
            if(canLoadDex) {
                affNames = new ArrayList<>();
            }

            try {
                AdsConfigManager configManager = AdsConfigManager.getInstance();
                JSONObject configJson = new JSONObject(config);
                LogHelper.i("开始解析全局配置");
                // TTL arrives in seconds and is stored and scheduled in ms.
                long ttl = configJson.optLong("ttl");
                configManager.setTtl(1000L * ttl);
                this.scheduleConfigCheck(ttl * 1000L);
                long logLevel = configJson.optLong("log_level");
                configManager.setLogLevel(logLevel);
                this.setDebugMode(logLevel);
                String location = configJson.optString("location");
                configManager.setLocation(location);
                TrackingHelper.addToConfigMap("__location", location);
                String version = configJson.optString("ver");
                configManager.setVersion(version);
                LogHelper.i("config ver: " + version);
                TrackingHelper.addToConfigMap("__config_ver", version);
                LogHelper.i("开始解析统计配置");
                if(configJson.has("analysis_init")) {
                    JSONObject analysisJson = configJson.optJSONObject("analysis_init");
                    if(analysisJson != null) {
                        String productId = analysisJson.optString("product_id");
                        String channelId = analysisJson.optString("channel_id");
                        LogHelper.i("productId：" + productId);
                        LogHelper.i("channelId：" + channelId);
                        // Analysis init runs only when Util.analysisSdkExists() returns false and
                        // both ids are non-empty.
                        if(!Util.analysisSdkExists() && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelId)) {
                            BeldedorAnalysis.init(BeldedorAdsSdk.getContext(), productId, channelId);
                        }
                    }
                }

                LogHelper.i("开始解析互推资源下载配置");
                if(configJson.has("inner_ads_resource")) {
                    // The resource URL, size and md5 are stored independently, so a key missing
                    // from this config leaves the earlier value in AdsConfigManager.
                    configManager.setInnerAdsResource(configJson.optString("inner_ads_resource"));
                }

                if(configJson.has("inner_ads_resource_size")) {
                    configManager.setInnerAdsResourceSize(configJson.optLong("inner_ads_resource_size"));
                }

                if(configJson.has("inner_ads_resource_md5")) {
                    configManager.setInnerAdsResourceMd5(configJson.optString("inner_ads_resource_md5"));
                }

                LogHelper.i("开始解析互推资源内容配置");
                if(configJson.has("inner_ads_list")) {
                    JSONArray innerAdsArray = configJson.optJSONArray("inner_ads_list");
                    // A missing or empty list leaves the previous inner ads list in place instead
                    // of clearing it.
                    if(innerAdsArray != null && innerAdsArray.length() > 0) {
                        ArrayList<InnerAdsItem> innerAdsList = new ArrayList<>(innerAdsArray.length());

                        for(int index = 0; index < innerAdsArray.length(); ++index) {
                            // A non-object entry throws here and the outer catch ends the whole
                            // parse, skipping every later section.
                            JSONObject itemJson = (JSONObject)innerAdsArray.get(index);
                            InnerAdsItem item = new InnerAdsItem();
                            item.id = itemJson.optString("id");
                            item.imgH = itemJson.optString("img_h");
                            item.imgHSize = itemJson.optLong("img_h_size");
                            item.imgHMd5 = itemJson.optString("img_h_md5");
                            item.imgV = itemJson.optString("img_v");
                            item.imgVSize = itemJson.optLong("img_v_size");
                            item.imgVMd5 = itemJson.optString("img_v_md5");
                            item.icon = itemJson.optString("icon");
                            item.title = itemJson.optString("title");
                            item.desc = itemJson.optString("desc");
                            item.packageName = itemJson.optString("package_name");
                            item.marketUrl = itemJson.optString("market_url");
                            item.weight = itemJson.optInt("weight");
                            item.clickCallback = itemJson.optString("click_callback");
                            innerAdsList.add(item);
                        }

                        configManager.setInnerAdsList(innerAdsList);
                    }
                }

                LogHelper.i("开始解析失败重试配置");
                if(configJson.has("retry_times")) {
                    JSONObject retryJson = configJson.optJSONObject("retry_times");
                    if(retryJson != null) {
                        int times = retryJson.optInt("times");
                        // Retry limits are only rebuilt when "limit" has at least one entry;
                        // otherwise the earlier limits stay.
                        configManager.setRetryTimes(times);
                        if(retryJson.has("limit")) {
                            JSONArray limitArray = retryJson.optJSONArray("limit");
                            if(limitArray != null && limitArray.length() > 0) {
                                // With "times" 4 and "limit" [5, 10] this yields 5000, 10000,
                                // 10000, 10000 ms. A "times" of 0 gives an empty array, and a
                                // negative one throws and ends the parse through the outer catch.
                                long[] limits = new long[times];

                                // missing entries repeat the last configured limit
                                for(int index = 0; index < times; ++index) {
                                    limits[index] = limitArray.getLong(Math.min(index, limitArray.length() - 1)) * 1000L;
                                }

                                configManager.setRetryLimits(limits);
                            }
                        }
                    }
                }

                LogHelper.i("开始解析延迟加载配置");
                if(configJson.has("delay_loading")) {
                    JSONObject delayJson = configJson.optJSONObject("delay_loading");
                    if(delayJson != null) {
                        // Each value is passed unscaled; a missing key gives 0 for that type.
                        configManager.setDelayLoading(AdType.BANNER, delayJson.optLong("banner"));
                        configManager.setDelayLoading(AdType.RECTANGLE, delayJson.optLong("rectangle"));
                        configManager.setDelayLoading(AdType.INTERSTITIAL, delayJson.optLong("interstitial"));
                        configManager.setDelayLoading(AdType.REWARDVIDEO, delayJson.optLong("rewarded_video"));
                        configManager.setDelayLoading(AdType.EXIT, delayJson.optLong("exit_ads"));
                        configManager.setDelayLoading(AdType.ICON, delayJson.optLong("icon_ads"));
                    }
                }

                if(configJson.has("disable_auto_load")) {
                    // Only an explicit 1 disables auto-loading. Other present values enable it,
                    // and an absent key keeps the previous value.
                    this.autoLoad = configJson.optInt("disable_auto_load") != 1;
                }

                if(configJson.has("disable_load_dex_opt")) {
                    // For example, with the stored flag true and the server sending 1,
                    // hideAffNames is true and equals canLoadDex, so the flag is saved as false.
                    // With the stored flag false and the server sending 0, it is saved as true.
                    this.hideAffNames = configJson.optInt("disable_load_dex_opt") == 1;
                    // keep the stored flag in line with the server switch
                    if(canLoadDex == this.hideAffNames) {
                        canLoadDex = !this.hideAffNames;
                        this.saveCanLoadDexOpt(canLoadDex);
                    }
                }

                if(configJson.has("disable_abtest")) {
                    this.abtestDisabled = configJson.optInt("disable_abtest") == 1;
                    // Persisted so the value is available through SpHelper outside this object.
                    SpHelper.putBoolean(BeldedorAdsSdk.getContext().getApplicationContext(), BeldedorAdsSdk.KEY_ADS_ABTEST_DISENALBE, this.abtestDisabled);
                }

                if(configJson.has("optimize")) {
                    this.optimize = configJson.optInt("optimize") == 1;
                }

                this.qxxyTraceCheck = false;
                if(configJson.has("qxxy_trace_check")) {
                    // optString turns a numeric 1 into "1", so both 1 and "1" enable the check.
                    if(configJson.optString("qxxy_trace_check") != null) {
                        this.qxxyTraceCheck = configJson.optString("qxxy_trace_check").equals("1");
                    } else {
                        this.qxxyTraceCheck = configJson.optInt("qxxy_trace_check") == 1;
                    }
                }

                LogHelper.i("xxxx: ---------------------------------------------------------");
                LogHelper.i("xxxx:  解释是否开始线程延时加载的功能: " + (this.optimize?"open":"close"));
                LogHelper.i("xxxx:  禁用qxxy强检查参数的功能: " + (this.qxxyTraceCheck?"open":"close"));
                LogHelper.i("xxxx:  是否可以根据config加载dex: " + (canLoadDex?"open":"close"));
                LogHelper.i("xxxx: ---------------------------------------------------------");
                LogHelper.i("开始解析广告配置");
                if(configJson.has("ads_config")) {
                    JSONObject adsConfigJson = configJson.optJSONObject("ads_config");
                    if(adsConfigJson != null) {
                        JSONObject sectionJson;
                        // Each map is replaced by a new one before its section is parsed.
                        // Placements absent from this config disappear, while readers holding the
                        // old map keep a consistent snapshot. Without "ads_config" the old maps
                        // are kept as they are.
                        this.bannerConfigs = new ConcurrentHashMap<>();
                        if(adsConfigJson.has("banner")) {
                            sectionJson = adsConfigJson.optJSONObject("banner");
                            if(sectionJson != null) {
                                this.parseBannerConfig(AdType.BANNER, sectionJson, affNames);
                            }
                        }

                        if(adsConfigJson.has("rectangle")) {
                            sectionJson = adsConfigJson.optJSONObject("rectangle");
                            if(sectionJson != null) {
                                this.parseBannerConfig(AdType.RECTANGLE, sectionJson, affNames);
                            }
                        }

                        this.interstitialConfigs = new ConcurrentHashMap<>();
                        if(adsConfigJson.has("interstitial")) {
                            sectionJson = adsConfigJson.optJSONObject("interstitial");
                            if(sectionJson != null) {
                                this.parseInterstitialConfig(sectionJson, affNames);
                            }
                        }

                        this.exitConfigs = new ConcurrentHashMap<>();
                        if(adsConfigJson.has("exit_ads")) {
                            sectionJson = adsConfigJson.optJSONObject("exit_ads");
                            if(sectionJson != null) {
                                this.parseExitConfig(sectionJson, affNames);
                            }
                        }

                        this.rewardedConfigs = new ConcurrentHashMap<>();
                        if(adsConfigJson.has("rewarded_video")) {
                            sectionJson = adsConfigJson.optJSONObject("rewarded_video");
                            if(sectionJson != null) {
                                this.parseRewardedVideoConfig(sectionJson, affNames);
                            }
                        }
                    }
                }

                // Stored even when null, so a parse with the dex flag off clears previously stored
                // names.
                configManager.setAffNames(affNames);
                LogHelper.i("开始解析应用墙配置");
                if(configJson.has("more_list")) {
                    JSONArray moreListArray = configJson.optJSONArray("more_list");
                    if(moreListArray != null && moreListArray.length() > 0) {
                        // Only the first entry of "more_list" is used; any further entries are
                        // ignored.
                        JSONObject moreListJson = moreListArray.getJSONObject(0);
                        configManager.setMoreListTagName(moreListJson.optString("tag_name"));
                        configManager.setMoreListUrl(moreListJson.optString("url"));
                    }
                }

                LogHelper.i("开始解析aws配置");
                if(configJson.has("aws_config")) {
                    JSONObject awsJson = configJson.optJSONObject("aws_config");
                    // Copied into static fields, replacing earlier values; missing keys become
                    // empty strings.
                    AwsConfig.bucket = awsJson.optString("aws_bucket");
                    AwsConfig.path = awsJson.optString("aws_path");
                    AwsConfig.key = awsJson.optString("aws_key");
                    AwsConfig.policy = awsJson.optString("aws_policy");
                    AwsConfig.signature = awsJson.optString("aws_signature");
                }

                LogHelper.i("根据配置开始下载资源");
                // Downloading only starts when the config names a non-empty resource URL, after
                // the resource fields above have been stored.
                if(configJson.has("inner_ads_resource") && !TextUtils.isEmpty(configJson.optString("inner_ads_resource"))) {
                    ResourceDownloader.getInstance().updateResources();
                }
            } catch (Throwable t) {
                LogHelper.e("配置解析时发现异常", t);
                TrackingHelper.build().error("OnlineConfig resolveConfig: " + t.getMessage());
            }
        } finally {
            // Runs even after a parse error, so the network receiver becomes active again.
            this.configResolving = true;
        }

        return affNames;
    }

    /**
     * Persists the flag that canLoadDexOpt reads; it decides whether the next parse collects aff
     * names.
     */
    private void saveCanLoadDexOpt(boolean canLoad) {
        SpHelper.putBoolean(BeldedorAdsSdk.getContext().getApplicationContext(), "can_load_dex_opt", canLoad);
    }

    /**
     * Registers at most one receiver for the life of the singleton, on the application context.
     * Later calls find networkReceiver set and do nothing.
     */
    private void registerNetworkReceiver() {
        if(this.networkReceiver == null) {
            this.networkReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // Acts only when no parse is running and a network is actually available;
                    // plain connectivity changes without a usable network are ignored.
                    if(OnlineConfig.this.configResolving && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
                        if(OnlineConfig.networkRecoverPending) {
                            OnlineConfig.this.requestOnlineConfig();
                            // A full config request is now under way, so a pending version check
                            // is dropped rather than run alongside it.
                            OnlineConfig.checkPendingOnNetwork = false;
                        }

                        if(OnlineConfig.checkPendingOnNetwork) {
                            OnlineConfig.this.checkOnlineConfig();
                        }

                        // Each reconnect restarts preloading when auto-load is on or a preload has
                        // run before.
                        if(OnlineConfig.this.autoLoad || OnlineConfig.this.preloading) {
                            OnlineConfig.this.preLoadAds();
                        }

                        RankManager.refresh();
                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            BeldedorAdsSdk.getContext().getApplicationContext().registerReceiver(this.networkReceiver, filter);
        }

    }

    /**
     * Runs a server version check unless one is already running. Offline, it only sets
     * checkPendingOnNetwork so the receiver or the retry task can run it later. A newer version
     * leads to a full config request; the same version re-notifies the listener with the stored
     * names.
     */
    private void checkOnlineConfig() {
        if(!Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
            LogHelper.i("checkOnlineConfig 网络不好, 等待网络恢复时自动运行 ");
            checkPendingOnNetwork = true;
        } else {
            LogHelper.i("checkOnlineConfig 网络已经连接，是否正在运行：" + checkRunning);
            checkPendingOnNetwork = false;
            if(!checkRunning) {
                checkRunning = true;
                LogHelper.i("checkOnlineConfig 是否存在延时运行的任务：" + (this.checkRetryTask != null));
                // A manual check supersedes any scheduled retry, so the queued retry is removed to
                // avoid a second request.
                if(this.checkRetryTask != null) {
                    Helper.removeOnWorkThread(this.checkRetryTask);
                    this.checkRetryTask = null;
                }

                ConfigRequester.checkVersion(new Callback<String>() {
                    @Override
                    public void onSuccess(String newVersion) {
                        LogHelper.i("checkOnlineConfig 返回成功 ver: " + newVersion + " current ver: " + AdsConfigManager.getInstance().getVersion());
                        // Success resets the backoff, so a later failure starts again from a 1 s
                        // wait.
                        OnlineConfig.this.checkRetryCount = 0;
                        OnlineConfig.this.checkRetryDelay = 1;
                        OnlineConfig.checkRunning = false;
                        // Any difference in the version string, not just a higher one, triggers a
                        // full download.
                        if(!newVersion.equals(AdsConfigManager.getInstance().getVersion())) {
                            LogHelper.i("checkOnlineConfig 配置版本更新，有新的配置");
                            OnlineConfig.this.requestOnlineConfig();
                        } else {
                            LogHelper.i("checkOnlineConfig 没有新的配置");
                            // The listener still gets a callback when nothing changed, carrying
                            // the names stored by the last parse (null if names were not
                            // collected).
                            OnlineConfig.this.notifyAffNames(AdsConfigManager.getInstance().getAffNames());
                        }

                    }

                    @Override
                    public void onFailed(Exception e) {
                        LogHelper.i("checkOnlineConfig 返回失败，原因：" + e);
                        OnlineConfig.checkRunning = false;
                        OnlineConfig.this.retryCheckConfig();
                    }
                });
            }
        }
    }

    /**
     * Requests the full config unless a request is in flight. Offline, it sets
     * networkRecoverPending instead. Success parses the text and notifies or preloads; failure may
     * parse the bundled default once and then schedules a retry.
     */
    private void requestOnlineConfig() {
        if(!Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
            LogHelper.i("OnlineConfig 网络不好增加恢复时的判断标志，是否已经设置：" + networkRecoverPending);
            networkRecoverPending = true;
        } else {
            LogHelper.i("OnlineConfig 开始请求线上的配置，是否正在运行：" + this.onlineRequesting);
            networkRecoverPending = false;
            if(!this.onlineRequesting) {
                HashMap<String, String> countMap = new HashMap<>();
                // Reports the attempt with the current retry count, so the first request logs 0
                // and later retries log 1, 2, ...
                countMap.put("__count", "" + this.configRetryCount);
                TrackingHelper.build().setKey("_NEW_CFG_DLD").addParams(countMap).log();
                this.onlineRequesting = true;
                // Cancels any queued retry, since this request takes its place.
                if(this.configRetryTask != null) {
                    Helper.removeOnWorkThread(this.configRetryTask);
                    this.configRetryTask = null;
                }

                ConfigRequester.requestConfig(new Callback<String>() {
                    @Override
                    public void onSuccess(String configText) {
                        try {
                            OnlineConfig.this.onlineRequesting = false;
                            OnlineConfig.usingDefaultConfig = false;
                            OnlineConfig.hasLoadedConfig = true;
                            LogHelper.i("OnlineConfig 线上配置请求成功，更新缓存的配置内容，使用线上配置进行解析");
                            List<String> affNames = OnlineConfig.this.parseConfig(configText);
                            // canLoadDexOpt is read after parsing, so it reflects any server
                            // switch just applied. When the flag is now off and preloading has run
                            // before, the listener is not called and only the preload runs.
                            if(!OnlineConfig.this.canLoadDexOpt() && OnlineConfig.this.preloading) {
                                OnlineConfig.this.preloadIfEnabled();
                            } else {
                                OnlineConfig.this.notifyAffNames(affNames);
                                OnlineConfig.this.preloadIfEnabled();
                            }

                            OnlineConfig.this.configRetryCount = 0;
                            OnlineConfig.this.configRetryDelay = 1;
                            HashMap<String, String> msgData = new HashMap<>();
                            msgData.put("__count", "" + OnlineConfig.this.configRetryCount);
                            TrackingHelper.build().setKey("_NEW_CFG_DLDOK").addParams(msgData).log();
                        } catch (Throwable t) {
                            LogHelper.e(t.getMessage());
                            TrackingHelper.build().error("OnlineConfig initConfig log2: " + t.getMessage());
                        }

                    }

                    @Override
                    public void onFailed(Exception e) {
                        try {
                            OnlineConfig.this.onlineRequesting = false;
                            // The failure event is reported only for the first failure in a
                            // series, not for every retry.
                            if(OnlineConfig.this.configRetryCount == 0) {
                                HashMap<String, String> msgData = new HashMap<>();
                                msgData.put("__count", "" + OnlineConfig.this.configRetryCount);
                                TrackingHelper.build().setKey("_NEW_CFG_DLDNOK").addParams(msgData).log();
                            }

                            LogHelper.i("OnlineConfig 线上配置请求失败");
                            // The bundled default is parsed only when nothing was ever loaded and
                            // this is the first failure, so retries don't re-parse it. A later
                            // success replaces it and clears usingDefaultConfig.
                            if(!OnlineConfig.hasLoadedConfig && OnlineConfig.this.configRetryCount == 0) {
                                LogHelper.i("OnlineConfig 线上配置请求失败，并且没有缓存，使用内置默认配置进行解析");
                                TrackingHelper.build().setKey("_NEW_USED_DEFAULT").log();
                                OnlineConfig.usingDefaultConfig = true;
                                String adsText = DeviceInfoHelper.getAdsText();
                                String configText = AvidDecode.decodeTextForString(adsText, Helper.getAppKey(BeldedorAdsSdk.getContext()));
                                JSONObject configJson = new JSONObject(configText);
                                String defaultConfig = configJson.optString("data");
                                // Unlike the success path, the flag is read before parsing here,
                                // so a server switch inside the default config does not change
                                // this decision.
                                boolean canLoadDex = OnlineConfig.this.canLoadDexOpt();
                                List<String> affNames = OnlineConfig.this.parseConfig(defaultConfig);
                                if(!canLoadDex && OnlineConfig.this.preloading) {
                                    OnlineConfig.this.preloadIfEnabled();
                                } else {
                                    OnlineConfig.this.notifyAffNames(affNames);
                                    OnlineConfig.this.preloadIfEnabled();
                                }
                            }

                            // Always schedules another attempt, including after the default config
                            // was applied; retryRequestConfig stops once the retry count reaches
                            // 8.
                            OnlineConfig.this.retryRequestConfig();
                        } catch (Throwable t) {
                            LogHelper.e(t.getMessage());
                            TrackingHelper.build().error("OnlineConfig initConfig log3: " + t.getMessage());
                        }

                    }
                });
            }
        }
    }

    /**
     * Schedules the next version check with exponential backoff while fewer than 8 retries have
     * been made. The outer task marks a check as running right away, and the inner task waits
     * checkRetryDelay seconds and then retries. Traced from a first failure: waits of 1, 2, 4, ...
     * up to 128 s, at most 8 retries and 255 s of waiting in total.
     */
    private void retryCheckConfig() {
        if(this.checkRetryCount < 8) {
            this.checkRetryTask = new Runnable() {
                public void run() {
                    OnlineConfig.checkRunning = true;
                    Helper.runOnWorkThread(new Runnable() {
                        public void run() {
                            // Clears the guard set by the outer task so the checkOnlineConfig call
                            // below is not skipped.
                            OnlineConfig.checkRunning = false;
                            OnlineConfig.this.checkRetryTask = null;
                            if(Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
                                OnlineConfig.checkPendingOnNetwork = false;
                                ++OnlineConfig.this.checkRetryCount;
                                if(OnlineConfig.this.checkRetryCount > 8) {
                                    OnlineConfig.this.notifyAffNames(AdsConfigManager.getInstance().getAffNames());
                                } else {
                                    LogHelper.i("重试检查版本API，重试次数：" + OnlineConfig.this.checkRetryCount);
                                    OnlineConfig.this.checkOnlineConfig();
                                    OnlineConfig.this.checkRetryDelay *= 2;
                                }
                            } else {
                                // Without network the retry count is not increased; the receiver
                                // runs the check on reconnect instead.
                                OnlineConfig.checkPendingOnNetwork = true;
                            }

                        }
                    }, OnlineConfig.this.checkRetryDelay * 1000);
                }
            };
            Helper.runOnWorkThread(this.checkRetryTask);
        }

    }

    /**
     * Schedules a full-config retry after configRetryDelay seconds while fewer than 8 retries have
     * been made. The delay doubles after each attempt: 1, 2, 4, ... s. Offline, the retry is
     * handed to the network receiver through networkRecoverPending without using up a retry.
     */
    private void retryRequestConfig() {
        if(this.configRetryCount < 8) {
            this.configRetryTask = new Runnable() {
                public void run() {
                    OnlineConfig.this.configRetryTask = null;
                    if(Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
                        ++OnlineConfig.this.configRetryCount;
                        if(OnlineConfig.this.configRetryCount > 8) {
                            return;
                        }

                        LogHelper.i("重试读取线上配置，重试次数：" + OnlineConfig.this.configRetryCount);
                        OnlineConfig.this.requestOnlineConfig();
                        OnlineConfig.this.configRetryDelay *= 2;
                    } else {
                        OnlineConfig.networkRecoverPending = true;
                    }

                }
            };
            Helper.runOnWorkThread(this.configRetryTask, this.configRetryDelay * 1000);
        }

    }

    /**
     * True when at least one placement of any type has been parsed; used to decide between
     * preloading now and deferring.
     */
    private boolean hasAdsConfigs() {
        return this.bannerConfigs.size() > 0 || this.interstitialConfigs.size() > 0 || this.exitConfigs.size() > 0 || this.rewardedConfigs.size() > 0;
    }

    /**
     * Preloads after a parse when auto-load is on, a preload has run before, or one was requested
     * before any config existed.
     */
    private void preloadIfEnabled() {
        if(this.autoLoad || this.preloading || this.pendingPreload) {
            this.preLoadAds();
        }
    }

    /**
     * Expects the composite key used when storing: the AdType's string form, "_" and the section
     * name.
     */
    public AdConfig getAdConfig(String bannerKey) {
        return this.bannerConfigs.get(bannerKey);
    }

    public void setAffListener(ConfigAffListener affListener) {
        this.affListener = affListener;
    }

    /**
     * Returns the live map. A later parse replaces the field rather than this map, so callers keep
     * the snapshot they got.
     */
    public Map<String, InterstitialConfig> getInterstitialConfigs() {
        return this.interstitialConfigs;
    }

    public InterstitialConfig getInterstitialConfig(String interstitialKey) {
        return this.interstitialConfigs.get(interstitialKey);
    }

    /**
     * Entry point. It registers the receiver synchronously, then does the cache read, parsing and
     * network calls on a worker thread, so it returns before any config is available.
     */
    public void initConfig() {
        LogHelper.i("OnlineConfig initConfig is called");
        this.registerNetworkReceiver();
        Helper.runOnWorkThread(new Runnable() {
            public void run() {
                String content = CacheHelper.read(BeldedorAdsSdk.getContext(), "online_config");
                if(!TextUtils.isEmpty(content)) {
                    LogHelper.i("有上次缓存的配置，进入解析方法");

                    try {
                        OnlineConfig.hasLoadedConfig = true;
                        OnlineConfig.usingDefaultConfig = false;
                        // The cached text is decoded with a null key, while the bundled default is
                        // decoded with the app key.
                        String decoded = AvidDecode.decodeTextForString(content, null);
                        JSONObject configJson = new JSONObject(decoded);
                        String configText = configJson.optString("data");
                        boolean canLoadDex = OnlineConfig.this.canLoadDexOpt();
                        List<String> affNames = OnlineConfig.this.parseConfig(configText);
                        // When the dex flag was off before parsing, neither the listener nor
                        // preloading is triggered from the cache; the version check below still
                        // runs.
                        if(canLoadDex) {
                            OnlineConfig.this.notifyAffNames(affNames);
                            OnlineConfig.this.preloadIfEnabled();
                        }
                    } catch (Throwable t) {
                        LogHelper.e(t.getMessage());
                        TrackingHelper.build().error("OnlineConfig initConfig log1: " + t.getMessage());
                    }

                    // parseConfig has just scheduled a TTL-based check; it is cancelled because a
                    // version check runs immediately below.
                    if(OnlineConfig.this.delayCheckTask != null) {
                        Helper.removeOnWorkThread(OnlineConfig.this.delayCheckTask);
                        OnlineConfig.this.delayCheckTask = null;
                    }

                    OnlineConfig.this.checkOnlineConfig();
                } else {
                    LogHelper.i("没有上次缓存的配置");
                    // No cache means the full config must be downloaded; a failure here falls back
                    // to the bundled default.
                    OnlineConfig.hasLoadedConfig = false;
                    OnlineConfig.this.requestOnlineConfig();
                }

                // Runs after both branches, once per initConfig call.
                OnlineConfig.this.reportStorageSpace();
            }
        });
    }

    public ExitConfig getExitConfig(String exitKey) {
        return this.exitConfigs.get(exitKey);
    }

    /**
     * Reports only when both internal and external storage fall short. It sends _NEW_STORAGE_SPACE
     * when the SD card has enough room, or _NEW_SDCARD_SPACE with the card's path and space added
     * when it doesn't.
     */
    public void reportStorageSpace() {
        try {
            BeldedorStorageUtil.checkAvailableSpaceOfDesk();
            BeldedorSDCardUtil.checkAvailableADSpace(BeldedorAdsSdk.getContext());
            if(!this.hasEnoughInternalSpace() && !this.hasEnoughExternalSpace()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("inner_path", BeldedorStorageUtil.getInerPath());
                params.put("inner_space", "" + BeldedorStorageUtil.getAvailableInternalSpace());
                params.put("extern_path", BeldedorStorageUtil.getExternPath());
                params.put("extern_space", "" + BeldedorStorageUtil.getAvailableExternalSpace());
                if(this.hasEnoughSdSpace()) {
                    TrackingHelper.build().setKey("_NEW_STORAGE_SPACE").addParams(params).log();
                } else {
                    params.put("sdcard_path", BeldedorSDCardUtil.getExternalSDPath(BeldedorAdsSdk.getContext()));
                    params.put("sdcard_space", "" + BeldedorSDCardUtil.getAvailableSDSpace());
                    TrackingHelper.build().setKey("_NEW_SDCARD_SPACE").addParams(params).log();
                }
            }
        } catch (Throwable ignored) {
            // storage reporting is best-effort
        }

    }

    public RewardedVideoConfig getRewardedConfig(String rewardedVideoKey) {
        return this.rewardedConfigs.get(rewardedVideoKey);
    }

    /**
     * Defaults to true when the flag was never stored, so names are collected on a first run.
     */
    public boolean canLoadDexOpt() {
        return SpHelper.getBooleanWithDefault(BeldedorAdsSdk.getContext().getApplicationContext(), "can_load_dex_opt", true);
    }

    public boolean hasEnoughInternalSpace() {
        long availableInternalSpace = BeldedorStorageUtil.getAvailableInternalSpace();
        // 31457280 is 30 × 1024 × 1024. A reported value of exactly 0 is also treated as enough,
        // so only a non-zero value below that threshold counts as short.
        return availableInternalSpace == 0L || availableInternalSpace >= 31457280L;
    }

    public boolean hasEnoughExternalSpace() {
        long availableExternalSpace = BeldedorStorageUtil.getAvailableExternalSpace();
        return availableExternalSpace == 0L || availableExternalSpace >= 31457280L;
    }

    public boolean hasEnoughSdSpace() {
        long sdcardSpace = BeldedorSDCardUtil.getAvailableSDSpace();
        // Same 30 × 1024 × 1024 threshold, but here 0 counts as not enough.
        return sdcardSpace >= 31457280L;
    }

    /**
     * For callers that want ads preloaded when auto-load is off. Does nothing if auto-load or an
     * earlier preload already covers it; otherwise it preloads now, or defers until the next parse
     * when no placements exist yet.
     */
    public void preloadWhenReady() {
        if(!this.autoLoad && !this.preloading) {
            if(this.hasAdsConfigs()) {
                this.preLoadAds();
            } else {
                this.pendingPreload = true;
            }
        }

    }

    /**
     * Reloads interstitial and rewarded placements at most once every 300000 ms, and only when
     * auto-load or preloading is active. The first call after startup only stamps the time, since
     * the elapsed time is then about 0. Example: last stamp at 1,000,000 ms, a call at 1,200,000
     * is skipped (200,000 ≤ 300,000), and one at 1,300,001 reloads.
     */
    public void reloadAds() {
        if(this.interstitialConfigs.size() != 0 || this.rewardedConfigs.size() != 0) {
            if(this.autoLoad || this.preloading) {
                if(this.lastReloadTime == 0L) {
                    this.lastReloadTime = SystemClock.elapsedRealtime();
                }

                if(SystemClock.elapsedRealtime() - this.lastReloadTime > 300000L) {
                    // The stamp is moved before the posted work runs, so calls arriving meanwhile
                    // are throttled.
                    this.lastReloadTime = SystemClock.elapsedRealtime();
                    Helper.runOnMainThread(new Runnable() {
                        public void run() {
                            try {
                                LogHelper.i("-----------------------------------");
                                LogHelper.i("|   OnlineConfig reloadRunnable   |");
                                LogHelper.i("-----------------------------------");
                                if(OnlineConfig.this.interstitialConfigs != null && OnlineConfig.this.interstitialConfigs.size() > 0) {
                                    Iterator<InterstitialConfig> interstitialIterator = OnlineConfig.this.interstitialConfigs.values().iterator();

                                    while(interstitialIterator.hasNext()) {
                                        InterstitialConfig config = interstitialIterator.next();
                                        // Reload calls load, not preload, and exit placements are
                                        // not included here.
                                        LoadStrategy.forConfig(config).load(BeldedorAdsSdk.getContext());
                                    }
                                }

                                if(OnlineConfig.this.rewardedConfigs != null && OnlineConfig.this.rewardedConfigs.size() > 0) {
                                    Iterator<RewardedVideoConfig> rewardedIterator = OnlineConfig.this.rewardedConfigs.values().iterator();

                                    while(rewardedIterator.hasNext()) {
                                        RewardedVideoConfig rewardedVideoConfig = rewardedIterator.next();
                                        LoadStrategy.forConfig(rewardedVideoConfig).load(BeldedorAdsSdk.getContext());
                                    }
                                }
                            } catch (Throwable t) {
                                LogHelper.e(t.getMessage());
                                TrackingHelper.build().error("OnlineConfig reloadRunnable: " + t.getMessage());
                            }

                        }
                    });
                } else {
                    LogHelper.i("-------------------------------------------");
                    // Logs the time elapsed since the last reload, not the time still to wait.
                    LogHelper.i("|  reloadRunnable left time(ms): " + (SystemClock.elapsedRealtime() - this.lastReloadTime));
                    LogHelper.i("-------------------------------------------");
                }

            }
        }
    }

    /**
     * Posts preloading of every interstitial, exit and rewarded placement to the main thread;
     * banner and rectangle configs are not preloaded here. It also marks preloading as active,
     * clears any deferred request and restarts the reload throttle.
     */
    public void preLoadAds() {
        Helper.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    // Once set, this flag makes later parses and reconnects preload even when
                    // auto-load is off.
                    OnlineConfig.this.preloading = true;
                    OnlineConfig.this.pendingPreload = false;
                    OnlineConfig.this.lastReloadTime = SystemClock.elapsedRealtime();
                    if(OnlineConfig.this.interstitialConfigs != null && OnlineConfig.this.interstitialConfigs.size() > 0) {
                        Iterator<InterstitialConfig> interstitialIterator = OnlineConfig.this.interstitialConfigs.values().iterator();

                        while(interstitialIterator.hasNext()) {
                            InterstitialConfig interstitialConfig = interstitialIterator.next();
                            LoadStrategy.forConfig(interstitialConfig).preload(BeldedorAdsSdk.getContext());
                        }
                    }

                    if(OnlineConfig.this.exitConfigs != null && OnlineConfig.this.exitConfigs.size() > 0) {
                        Iterator<ExitConfig> exitIterator = OnlineConfig.this.exitConfigs.values().iterator();

                        while(exitIterator.hasNext()) {
                            ExitConfig exitConfig = exitIterator.next();
                            LoadStrategy.forConfig(exitConfig).preload(BeldedorAdsSdk.getContext());
                        }
                    }

                    if(OnlineConfig.this.rewardedConfigs != null && OnlineConfig.this.rewardedConfigs.size() > 0) {
                        Iterator<RewardedVideoConfig> rewardedIterator = OnlineConfig.this.rewardedConfigs.values().iterator();

                        while(rewardedIterator.hasNext()) {
                            RewardedVideoConfig rewardedConfig = rewardedIterator.next();
                            LoadStrategy.forConfig(rewardedConfig).preload(BeldedorAdsSdk.getContext());
                        }
                    }
                } catch (Throwable t) {
                    LogHelper.e(t.getMessage());
                    TrackingHelper.build().error("OnlineConfig preLoadAds: " + t.getMessage());
                }

            }
        });
    }

    /**
     * Called with the aff names collected from the latest config (null when hidden by the server
     * switch) and a running call count that starts at 1.
     */
    public interface ConfigAffListener {
        void onAffNameReady(List<String> affNames, int callCount);
    }
}
