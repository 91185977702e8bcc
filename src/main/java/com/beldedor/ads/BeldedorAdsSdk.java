/*
 * Decides whether the device is treated as foreign or domestic, runs a one-time SDK start-up and
 * serves A/B test configs. The zone flag is persisted under KEY_ADS_GLOBAL_ZONE_FOREIGN.
 * init(Context) reuses a stored flag, asks the server through checkIpLocation when online, or
 * otherwise waits for connectivity through a broadcast receiver. Each of these paths ends in
 * initSdk, which sets sInitTimestamp; that value gates getAbtConfig and stops a second start-up.
 * After start-up, affiliate-name loading, the A/B request and RankManager.refresh run either from
 * the OnlineConfig listener or on a worker thread.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.beldedor.ads.helper.AffNameHelper;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.rank.RankManager;
import com.beldedor.ads.request.AbtConfigRequest;
import com.beldedor.ads.request.ConfigRequester;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.Util;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class BeldedorAdsSdk {

    private static String TAG = "AdsSdk_2035";
    /**
     * Preference key for the persisted zone decision; it is lowercased at class load, so stored
     * entries use the lowercase form.
     */
    private static final String KEY_ADS_GLOBAL_ZONE_FOREIGN = "KEY_ADS_GLOBAL_ZONE_FOREIGN".toLowerCase();
    /**
     * Remote-config switch: while true, getAbtConfig returns null and initAbtConfigJson sends no
     * request.
     */
    public static final String KEY_ADS_ABTEST_DISENALBE = "KEY_ADS_ABTEST_DISENALBE".toLowerCase();
    private static Context sContext;
    /**
     * Held weakly so the SDK does not keep a finished Activity alive; getContext prefers it while
     * it is still referenced.
     */
    private static WeakReference<Activity> mActivity;
    private static boolean sIsDebuggable = false;
    /**
     * True until initSdk writes the resolved zone, which it does on every call, including repeat
     * calls.
     */
    public static boolean sIsIpForeign = true;
    private static long sInitTimestamp;
    private static String sManifestPackageName;

    public enum BeldedorAdsGlobalZone {
        BeldedorAdsGlobalZoneForeign,
        BeldedorAdsGlobalZoneDomestic,
        BeldedorAdsGlobalZoneAuto
    }

    /**
     * Returns the A/B config held for a placement, through AbtConfigRequest.getConfig. It returns
     * null for an empty id, while the remote switch is set, or before initSdk has run. The switch
     * is only read once isInited() holds.
     */
    public static JSONObject getAbtConfig(String placementId) {
        JSONObject abtConfig = null;
        if (TextUtils.isEmpty(placementId)) {
            LogHelper.cpLogE("getAbtConfig 请传入正确的广告位，不能为空");
            return null;
        }

        if (isInited() && SpHelper.getBoolean(BeldedorAdsSdk.getContext().getApplicationContext(), KEY_ADS_ABTEST_DISENALBE)) {
            LogHelper.i("abtest 功能已经被云控关闭");
            return null;
        }

        if (!isInited()) {
            LogHelper.i("adsdk 还未初始化");
            return null;
        }

        AbtConfigRequest abtConfigRequest = new AbtConfigRequest();
        abtConfig = abtConfigRequest.getConfig(sContext, placementId);

        if (abtConfig != null) {
            LogHelper.cpLogI("placementId: " + placementId + " and config: " + abtConfig.toString());
        }

        return abtConfig;
    }

    public static String getAbtConfigString(String placementId){
        JSONObject abtConfig = getAbtConfig(placementId);
        return abtConfig == null ? null : abtConfig.toString();
    }

    /**
     * Returns the registered Activity while it is alive, otherwise the application context; this
     * is null until some init call has run.
     */
    public static Context getContext() {
        if (mActivity != null && mActivity.get() != null) {
            return mActivity.get();
        }
        return sContext;
    }

    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static String getManifestPackageName() {
        return sManifestPackageName;
    }

    /**
     * Resolves the zone when the caller makes no choice. A persisted flag starts the SDK at once.
     * Otherwise, with a network the server is asked. Without one, a receiver waits for a
     * connectivity change that finds a network and then runs the same lookup.
     */
    public static void init(Context context) {
        LogHelper.setTAG(TAG);
        sContext = context.getApplicationContext();
        //判断是否已获取过海内外标记
        if(SpHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {
            initSdk(context, SpHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN));
        }else if(Util.isNetworkAvailable(context)) {
            checkIpLocation(context);
        }else{
            //未获取到海内外标记 && 网络不可用时，通过监听网络变化来启动初始化操作
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mReceiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                        // Connectivity broadcasts also report lost networks, so availability is
                        // checked again before asking the server.
                        if(Util.isNetworkAvailable(BeldedorAdsSdk.getContext())){
                            checkIpLocation(context);
                        }
                    }
                }
            };
            getContext().getApplicationContext().registerReceiver(mReceiver, mFilter);
        }

    }

    /**
     * Records the Activity if one is passed, then branches on the zone. Foreign and Domestic
     * persist the flag before initSdk, so later Auto calls reuse it instead of asking the server.
     * Auto behaves like init(Context).
     */
    public static void init(Context context, BeldedorAdsGlobalZone globalZone) {
        LogHelper.setTAG(TAG);
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
        }

        sContext = context.getApplicationContext();

        if (globalZone == BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneAuto) {
            init(context);
        }

        if (globalZone == BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneForeign) {
            SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
            initSdk(context, true);
        }

        if (globalZone == BeldedorAdsGlobalZone.BeldedorAdsGlobalZoneDomestic) {
            SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, false);
            initSdk(context, false);
        }

    }

    /**
     * Takes an explicit context; both the public overload and initSdk route here. initSdk calls it
     * with empty strings, false, 0, -1 and null for the player fields.
     */
    private static void initAbtConfigJson(Context context, String gameAccountId, boolean isVip, int vipLevel,
                                         String gameRole, String serverId, int levelReached, String[] passcardIds) {
        if (SpHelper.getBoolean(context, KEY_ADS_ABTEST_DISENALBE)) {
            LogHelper.i("abtest 功能已经被云控关闭");
            return;
        }

        AbtConfigRequest abtConfigRequest = new AbtConfigRequest();
        abtConfigRequest.requestConfig(context, gameAccountId, isVip, vipLevel, gameRole, serverId, levelReached, passcardIds);
    }

    /**
     * Rejects an empty account id and then uses sContext, which is set only by an init call.
     */
    public static void initAbtConfigJson(String gameAccountId, boolean isVip, int vipLevel,
                                String gameRole, String serverId, int levelReached, String[] passcardIds){
        if (TextUtils.isEmpty(gameAccountId)) {
            LogHelper.cpLogE("gameAccountId 请传入用户Id，不能为空");
            return;
        }

        initAbtConfigJson(sContext, gameAccountId, isVip, vipLevel, gameRole,
                serverId, levelReached, passcardIds);

    }

    /**
     * Stores the zone on every call, but the remaining steps run once: after the first call sets
     * sInitTimestamp, later calls return early. Order: base SDK with the zone, tracking fields,
     * timestamp, then OnlineConfig.
     */
    private static void initSdk(Context context, boolean isIpForeign){
        sIsIpForeign = isIpForeign;

        if (sInitTimestamp > 0) {
            LogHelper.cpLogI("BeldedorAdsSdk已经进行过初始化");
            return;
        }

        LogHelper.i("xxx BeldedorAdsSdk init is called");

        BeldedorBaseSdk.init(context, isIpForeign);
        // Added after BeldedorBaseSdk.init, which creates and fills the tracking config map.
        TrackingHelper.addToConfigMap("__env", "1");
        TrackingHelper.addToConfigMap("__sdk_ver", String.valueOf(BuildConfig.VERSION_CODE));
        sInitTimestamp = System.currentTimeMillis();

        boolean canLoadDex = OnlineConfig.getInstance().canLoadDexOpt();
        LogHelper.i("xxx ====> DEXLOADER : " + BuildConfig.DEXLOADER);
        LogHelper.i("xxx ====> canLoadDexByConfigAffName   : " + canLoadDex);

        if (canLoadDex) {
            // Registered before initConfig() runs, so it is in place for any notification that
            // initConfig triggers.
            OnlineConfig.ConfigAffListener affListener = new OnlineConfig.ConfigAffListener() {
                @Override
                public void onAffNameReady(List<String> configList, int loadByWhich) {
                    long t1 = System.currentTimeMillis();
                    AffNameHelper.loadByAffNames(sContext, configList);
                    // Only loadByWhich 1 also requests the A/B config and refreshes the rank;
                    // other values only load the names.
                    if (loadByWhich == 1) {
                        initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);
                        RankManager.refresh();
                    }
                    LogHelper.i("xxx ====> user time1: " + (System.currentTimeMillis() - t1));
                }
            };
            OnlineConfig.getInstance().setAffListener(affListener);
        }
        OnlineConfig.getInstance().initConfig();

        // Without dex loading, the default affiliate set loads off the main thread. Then come ad
        // preloading (if autoLoad or preloading is set), the A/B request, a rank refresh and a
        // storage report.
        if (!canLoadDex) {
            Helper.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    AffNameHelper.loadDefault(sContext);

                    if (OnlineConfig.getInstance().autoLoad || OnlineConfig.getInstance().preloading) {
                        OnlineConfig.getInstance().preLoadAds();
                    }

                    initAbtConfigJson(sContext, "", false, 0, "", "", -1, null);
                    RankManager.refresh();
                    OnlineConfig.getInstance().reportStorageSpace();
                    LogHelper.i("====> user time: " + (System.currentTimeMillis() - sInitTimestamp));
                }
            });
        }
    }

    public static boolean isDebuggable() {
        return sIsDebuggable;
    }

    private static boolean isInited() {
        return sInitTimestamp > 0L;
    }

    public static void onApplicationResume() {
        OnlineConfig.getInstance().reloadAds();
    }

    protected static void setActivity(Activity activity) {
        if (activity != null) {
            if (mActivity != null) {
                mActivity.clear();
            }
            mActivity = new WeakReference<>(activity);
        }
    }

    public static void setDebuggable(boolean isDebuggable) {
        sIsDebuggable = isDebuggable;
        BeldedorBaseSdk.setDebuggable(sIsDebuggable);
    }

    public static void setManifestPackageName(String packageName) {
        sManifestPackageName = packageName;
    }

    /**
     * Checks the persisted flag again, so a call from the receiver after the flag was stored
     * starts the SDK directly. A successful lookup stores the reported zone and a failed one
     * stores foreign. Both remove the receiver before initSdk.
     */
    private static void checkIpLocation(final Context context) {
        //判断是否已获取过海内外标记
        if (SpHelper.contains(context, KEY_ADS_GLOBAL_ZONE_FOREIGN)) {
            initSdk(context, SpHelper.getBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN));
        } else { //未获取过海内外标记 -> 从服务器端获取是否海内外标记
            Callback<Boolean> callback = new Callback<Boolean>() {
                @Override
                public void onFailed(Exception e) {
                    //若获取失败使用海外标记
                    SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, true);
                    unregistReceiver();
                    initSdk(context, true);
                }

                @Override
                public void onSuccess(Boolean isForeign) {
                    SpHelper.putBoolean(context, KEY_ADS_GLOBAL_ZONE_FOREIGN, isForeign);
                    unregistReceiver();
                    initSdk(context, isForeign);
                }
            };
            ConfigRequester.requestIpForeign(callback);
        }
    }

    /**
     * Receiver registered by init(Context) while offline; it is null when none is registered.
     */
    private static BroadcastReceiver mReceiver = null;
    private static void unregistReceiver() {
        //由于网络切换（广播）导致的获取ip，不管是否成功都要去反注册广播，保证只获取一次
        if (mReceiver != null) {
            // Android throws if the receiver is no longer registered; the error is swallowed and
            // the field is cleared either way.
            try {
                getContext().getApplicationContext().unregisterReceiver(mReceiver);
            }catch (Throwable e) {
            }finally {
                mReceiver = null;
            }
        }
    }
}
