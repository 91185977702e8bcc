/*
 * Keeps one LoadStrategy per AdConfig and builds that config's adapters on the first load that
 * passes the network check. The only way in is forConfig. load makes adapters from the aff list
 * through AdapterFactory and starts every idle one. getReadyAdapter scans them in list order. Both
 * methods share mAdapters under the strategy's own lock, so a scan never sees a list that is only
 * half built.
 */
package com.beldedor.ads.manager.strategy;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.common.BaseAdapter;
import com.beldedor.ads.adapter.model.AffConfig;
import com.beldedor.ads.manager.config.AdConfig;
import com.beldedor.ads.tool.DeviceInfoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The adapters of one placement, in the config's aff order. A config replaced by a new parse gets
 * a new strategy.
 */
public class LoadStrategy {
    /**
     * Shared by every caller; forConfig also locks on this map, so its lookup and insert happen as
     * one step.
     */
    private static final Map<AdConfig, LoadStrategy> sStrategies =
            Collections.synchronizedMap(new WeakHashMap<AdConfig, LoadStrategy>());

    private final AdConfig mConfig;
    private final List<BaseAdapter> mAdapters = new ArrayList<>();

    private LoadStrategy(AdConfig config) {
        mConfig = config;
    }

    public static LoadStrategy forConfig(AdConfig config) {
        // Holding the lock across get and put means two threads asking for the same config get the
        // same strategy, not two competing ones.
        synchronized (sStrategies) {
            LoadStrategy strategy = sStrategies.get(config);
            if (strategy == null) {
                strategy = new LoadStrategy(config);
                sStrategies.put(config, strategy);
            }
            return strategy;
        }
    }

    public void preload(Context context) {
        load(context);
    }

    /**
     * Loads every adapter that is neither ready nor loading; an only_wifi placement loads on wifi
     * only.
     */
    public synchronized void load(Context context) {
        // getNetWorkType gives "wifi" only for a connected wifi network, so with only_wifi set a
        // mobile or absent network returns before any adapter is made or loaded.
        if (mConfig.isOnlyWifi() && !"wifi".equals(DeviceInfoHelper.getNetWorkType(context))) return;
        // Adapters are built only while the list is empty; if no aff produced one, the next call
        // tries building again.
        if (mAdapters.isEmpty()) {
            for (AffConfig affInfo : mConfig.getAffList()) {
                AdapterFactory factory = AdapterFactory.getFactory(affInfo.adType);
                // An adType with no factory, or a factory that returns null, skips that aff, and
                // the others keep their relative order.
                BaseAdapter adapter = factory == null ? null : factory.createAdapter(context, affInfo.name);
                if (adapter != null) {
                    adapter.setAffInfo(affInfo);
                    adapter.setAdType(affInfo.adType);
                    mAdapters.add(adapter);
                }
            }
        }
        for (BaseAdapter adapter : mAdapters) {
            // Skipping ready and loading adapters keeps a repeated load call from restarting work
            // already in flight.
            if (!adapter.isReady() && !adapter.isLoading()) adapter.load(null);
        }
    }

    /**
     * The first ready adapter in aff order, or null.
     */
    public synchronized BaseAdapter getReadyAdapter() {
        // With affs [A, B, C] where only B and C are ready, B is returned because list order is
        // aff order.
        for (BaseAdapter adapter : mAdapters) {
            if (adapter.isReady()) return adapter;
        }
        return null;
    }
}
