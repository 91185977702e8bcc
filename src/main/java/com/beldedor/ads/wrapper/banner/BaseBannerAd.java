/*
 * Loads banner ads for one placement from a list of affiliate networks and shows the
 * highest-priority one that loads. The constructor looks up the placement's config and, if one is
 * found, schedules mRunnable on the main thread after a configured delay. mRunnable creates one
 * adapter per affiliate entry and starts a load for each through loadBanner. Each load result
 * either goes to addAdView or schedules retryLoad, with retry counts kept per list index in
 * mRetryMap. addAdView keeps the lowest loaded index in mIndex, both it and getBannerView set
 * visibility from the time since SDK init, and destroy sets mDestroyed, which scheduled loads and
 * retries check first.
 */
package com.beldedor.ads.wrapper.banner;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.model.AffConfig;
import com.beldedor.ads.adapter.banner.BannerFactory;
import com.beldedor.ads.adapter.banner.BannerListener;
import com.beldedor.ads.adapter.banner.base.BannerAdapter;
import com.beldedor.ads.manager.settings.AdsConfigManager;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.TrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses pick the ad type through getAdType, which chooses the config key, the adapter factory
 * and the tracking label: BANNER is reported as "banner" and any other type as "rectangle".
 */
public abstract class BaseBannerAd {

    private Context mContext;
    private BannerFactory mBannerFactory;
    private RelativeLayout mParentView;
    private AdConfig mConfig;
    private String mPlacement;
    /**
     * Index in the affiliate list of the adapter now shown, where a lower index means a higher
     * priority; starting at 99 lets any index below 99 win the first time an ad loads.
     */
    private int mIndex = 99;
    private BeldedorBannerAdListener mBeldedorBannerAdListener;
    /**
     * Keyed by affiliate list index; the value counts retries already scheduled for that index and
     * is set back to 0 when a load succeeds.
     */
    private Map<Integer, Integer> mRetryMap = new HashMap<>();
    private BannerAdapter mBannerAdapter;
    private boolean mDestroyed;

    /**
     * The placement's config must exist when this runs; with no config the object stays inert and
     * getBannerView returns a hidden empty layout.
     */
    protected BaseBannerAd(Context context, String placement) {
        try {
            mContext = context;
            mPlacement = placement;

            // With the default-config flag set, the given placement is ignored and mPlacement
            // becomes "local_default", so all later logs and tracking events use that id.
            if(OnlineConfig.usingDefaultConfig)
            {
                mConfig = OnlineConfig.getInstance().getAdConfig(getAdType() + "_local_default");
                mPlacement = "local_default";
            }
            else
                mConfig = OnlineConfig.getInstance().getAdConfig(getAdType() + "_" + placement);
            // No factory is made and nothing is scheduled here, so no load ever starts for this
            // instance.
            if(mConfig == null)
            {
                Map<String, String> params = new HashMap<>();
                params.put("__ad_type", getAdType() == AdType.BANNER ? "banner" : "rectangle");
                params.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
                LogHelper.cpLogE("横幅广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            }
            else
            {
                mBannerFactory = (BannerFactory) AdapterFactory.getFactory(getAdType());
                if (mParentView == null) mParentView = new RelativeLayout(context);

                // The first load waits for a per-type delay; for example, a delay of 2000 runs
                // mRunnable on the main thread 2000 ms after construction.
                long delayTime = AdsConfigManager.getInstance().getLoadDelay(getAdType());
                LogHelper.i("BannerAd: " + mPlacement +": 根据延迟配置，" + delayTime + "ms后开始加载");
                Helper.runOnMainThread(mRunnable, delayTime);
            }
        } catch (Throwable e) {
            TrackingHelper.build().error("BannerAd construct: " + e.getMessage());
            LogHelper.cpLogE("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试");
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this is already set when the
     * constructor schedules it.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Covers destroy being called during the initial load delay.
                if (mDestroyed) return;

                String netType = DeviceInfoHelper.getNetWorkType(BeldedorAdsSdk.getContext());
                LogHelper.i("BannerAd: " + mPlacement +": only_wifi：" + mConfig.isOnlyWifi() + "，netType: " + netType);
                // A wifi-only placement on any other network type makes no request and schedules
                // no later attempt.
                if(mConfig.isOnlyWifi() && !netType.equals("wifi"))
                {
                    LogHelper.i(mPlacement +": not wifi, return");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("__aff_info", "{FORCP}");
                params.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_BRA_LOAD").addParams(params).log();

                ArrayList<AffConfig> configList = mConfig.getAffList();
                LogHelper.i("BannerAd: " + mPlacement +": 开始请求联盟广告，联盟数: " + configList.size());

                // The list position is the priority passed to loadBanner; an entry whose adapter
                // cannot be created is skipped but still uses up its index, so the indexes of
                // later entries do not shift.
                for (int index = 0; index < configList.size(); index++) {
                    AffConfig affInfo = configList.get(index);
                    LogHelper.i("BannerAd: " + mPlacement +": AffInfo json: " + affInfo);

                    final BannerAdapter adapter = mBannerFactory.createAdapter(mContext, affInfo.name);
                    if (adapter == null) {
                        LogHelper.e("BannerFactory return null with: " + affInfo.name, null);
                        continue;
                    }

                    adapter.setAffInfo(affInfo);
                    adapter.setAdType(getAdType());
                    // Clicks go to the app's listener first and are then tracked with this
                    // adapter's own tracking info and request id.
                    adapter.setBannerListener(new BannerListener() {
                        @Override
                        public void onClicked() {
                            try {
                                LogHelper.i("BannerAd: " + mPlacement + " onClicked " + adapter.getAffInfo().name);
                                if (mBeldedorBannerAdListener != null) mBeldedorBannerAdListener.onClicked();

                                Map<String, String> params = new HashMap<>();
                                params.put("__aff_info", adapter.getAffInfo().trackingInfo);
                                params.put("__ad_id", mPlacement);
                                params.put("__req_id ", adapter.getRequestId());
                                TrackingHelper.build().setKey("_NEW_BRA_CLICK").addParams(params).log();
                            } catch (Throwable e) {
                                LogHelper.e(e.getMessage());
                                TrackingHelper.build().error("BannerAd mRunnable onClicked: " + e.getMessage());
                            }
                        }
                    });

                    loadBanner(index, adapter);
                }
            } catch (Throwable e) {
                LogHelper.e(e.getMessage());
                TrackingHelper.build().error("BannerAd mRunnable: " + e.getMessage());
            }
        }
    };

    /**
     * Called from the base constructor before subclass fields are set, so an override must not
     * rely on subclass state.
     */
    public abstract AdType getAdType();

    /**
     * Can be called before any ad loads; it always returns the same container, and addAdView later
     * places the winning ad view inside it. Example: with a display delay of 30000 ms, a call
     * 10000 ms after SDK init returns it hidden, and a call after 30000 ms returns it visible.
     */
    public View getBannerView() {
        if (mParentView == null) mParentView = new RelativeLayout(mContext);

        try {
            if(mConfig == null)
            {
                mParentView.setVisibility(View.GONE);
                return mParentView;
            }

            long currentTs = System.currentTimeMillis();
            long limitTs = BeldedorAdsSdk.getInitTimestamp();
            if(currentTs - limitTs >= mConfig.getDisplayLimit().getDelayMillis())
            {
                LogHelper.i("BannerAd: " + mPlacement +": 可以显示，设置视图可见");
                LogHelper.cpLogI("横幅广告: " + mPlacement +"达到显示条件");
                mParentView.setVisibility(View.VISIBLE);
            }
            else
            {
                LogHelper.i("BannerAd: " + mPlacement +": 没达到显示条件，设置视图不可见");
                LogHelper.cpLogI("横幅广告: " + mPlacement +"没达到显示条件");
                mParentView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BannerAd getBannerView: " + e.getMessage());
        }
        return mParentView;
    }

    private void loadBanner(final int index, final BannerAdapter adapter) {
        try {
            // Captured once per attempt, so the load, success and failure events of the same
            // attempt report the same count: 0 on the first try, 1 after one retry.
            final String count = "" + ((mRetryMap.get(index) != null) ? mRetryMap.get(index) : 0);

            LogHelper.i("BannerAd: " + mPlacement +": index=" + index + "，联盟" + adapter.getAffInfo().name + "开始加载");
            adapter.load(new LoadCallback() {
                @Override
                public void onLoaded() {
                    try {
                        LogHelper.i("BannerAd: " + mPlacement +": onLoaded " + adapter.getAffInfo().name);
                        mRetryMap.put(index, 0);

                        Map<String, String> params = new HashMap<>();
                        params.put("__aff_info", adapter.getAffInfo().trackingInfo);
                        params.put("__ad_id", mPlacement);
                        params.put("__count", count);
                        params.put("__req_id ", adapter.getRequestId());
                        TrackingHelper.build().setKey("_NEW_BRA_LOADOK").addParams(params).log();

                        // Success only ranks the adapter; addAdView decides whether it replaces
                        // the shown ad or is released.
                        addAdView(index, adapter);
                    } catch (Throwable e) {
                        LogHelper.e(e.getMessage());
                        TrackingHelper.build().error("BannerAd loadBanner onLoaded: " + e.getMessage());
                    }
                }

                @Override
                public void onError(int code) {
                    try {
                        LogHelper.i("BannerAd: " + mPlacement +": onError " + adapter.getAffInfo().name);

                        Map<String, String> params = new HashMap<>();
                        params.put("__aff_info", adapter.getAffInfo().trackingInfo);
                        params.put("__ad_id", mPlacement);
                        params.put("__count", count);
                        params.put("__req_id ", adapter.getRequestId());
                        TrackingHelper.build().setKey("_NEW_BRA_LOADNOK").addParams(params).log();

                        // Each failure may schedule at most one further attempt for this index, so
                        // an index never has two pending retries from one failure.
                        retryLoad(index, adapter);
                    } catch (Throwable e) {
                        LogHelper.e(e.getMessage());
                        TrackingHelper.build().error("BannerAd loadBanner onError: " + e.getMessage());
                    }
                }
            });

            // Logged after load is called, so a callback that fires synchronously inside load is
            // tracked before this event.
            Map<String, String> params = new HashMap<>();
            params.put("__aff_info", adapter.getAffInfo().trackingInfo);
            params.put("__ad_id", mPlacement);
            params.put("__count", count);
            params.put("__req_id ", adapter.getRequestId());
            TrackingHelper.build().setKey("_NEW_BRA_LOAD").addParams(params).log();
        } catch (Throwable e) {
            LogHelper.e(e.getMessage());
            TrackingHelper.build().error("BannerAd loadBanner: " + e.getMessage());
        }
    }

    /**
     * Example with a maximum of 3: failures at counts 0, 1 and 2 each schedule a retry and raise
     * the count to 3, and the fourth failure schedules nothing more. The delay is looked up with
     * the count before it is raised, so the first retry uses the delay for 0.
     */
    private void retryLoad(final int index, final BannerAdapter adapter) {
        int maxRetryTimes = AdsConfigManager.getInstance().getMaxRetryTimes();
        int retryTimes = (mRetryMap.get(index) != null) ? mRetryMap.get(index) : 0;
        if (retryTimes < maxRetryTimes) {
            long retryWaitTime = AdsConfigManager.getInstance().getRetryDelay(retryTimes);

            retryTimes++;
            mRetryMap.put(index, retryTimes);

            LogHelper.i("BannerAd: " + mPlacement +": index: " + index + ": " + retryWaitTime + "ms后重试");
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A retry that comes due after destroy is dropped and does not call
                    // loadBanner.
                    if (mDestroyed) return;
                    LogHelper.i("BannerAd: " + mPlacement +": index: " + index + ": 重试开始");
                    loadBanner(index, adapter);
                }
            }, retryWaitTime);
        }
    }

    private void addAdView(int index, BannerAdapter adapter) {
        // Never true after construction with a config, since the constructor creates the
        // container.
        if (mParentView == null) return;
        // Only a higher-priority affiliate replaces the current one. A lower-priority ad that
        // loads later, or any ad after destroy, is released instead, so the best loaded ad stays.
        if (!mDestroyed && index < mIndex) {
            LogHelper.i("BannerAd: " + mPlacement +": 当前联盟优先级更高，替换优先级低的联盟, 联盟：" + adapter.getAffInfo().name);

            mParentView.removeAllViews();
            //释放之前的广告
            if(mBannerAdapter != null) mBannerAdapter.destroy();

            // Later results are compared against this index, so only an entry earlier in the list
            // can take the slot from now on.
            mIndex = index;
            mBannerAdapter = adapter;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mParentView.addView(adapter.getAdView(), layoutParams);

            //显示时间限制
            long currentTs = System.currentTimeMillis();
            long limitTs = BeldedorAdsSdk.getInitTimestamp();
            // An ad that arrives too early stays hidden and does not fire onDisplayed or the show
            // event; a later getBannerView call can make it visible without firing either.
            if(currentTs - limitTs >= mConfig.getDisplayLimit().getDelayMillis())
            {
                LogHelper.i("BannerAd: " + mPlacement +": 可以显示，设置视图可见，index=" + index);
                mParentView.setVisibility(View.VISIBLE);

                if (mBeldedorBannerAdListener != null) mBeldedorBannerAdListener.onDisplayed();

                Map<String, String> params = new HashMap<>();
                params.put("__aff_info", adapter.getAffInfo().trackingInfo);
                params.put("__ad_id", mPlacement);
                params.put("__req_id ", adapter.getRequestId());
                TrackingHelper.build().setKey("_NEW_BRA_SHOW").addParams(params).log();
            }
            else
            {
                LogHelper.i("BannerAd: " + mPlacement +": 没达到显示条件，设置视图不可见，index=" + index);
                mParentView.setVisibility(View.GONE);
            }
        } else if (adapter != mBannerAdapter) {
            adapter.destroy();
        }
    }

    /**
     * The adapter currently shown is destroyed, and loads still pending will not start.
     */
    public void destroy()
    {
        // The flag is set first so that any mRunnable or retry still queued on the main thread
        // returns without loading.
        mDestroyed = true;
        if(mBannerAdapter != null) mBannerAdapter.destroy();
    }

    /**
     * May be set at any time; each callback reads the field when it fires, and with no listener
     * the events are only tracked.
     */
    public void setBeldedorBannerAdListener(BeldedorBannerAdListener listener) {
        mBeldedorBannerAdListener = listener;
    }
}
