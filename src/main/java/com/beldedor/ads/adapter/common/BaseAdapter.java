/*
 * Holds the load state that every network adapter shares. load wraps the subclass's onLoad with a
 * fresh request id and sets the loading and ready flags. consume is called by the subclasses' show
 * methods and clears ready. The flags are volatile, so a change made on one thread is seen on
 * others without locking.
 */
package com.beldedor.ads.adapter.common;

import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AffConfig;

import java.util.UUID;

/**
 * One network's adapter for one placement entry. An ad is ready from a successful load until it
 * is shown.
 */
public abstract class BaseAdapter {
    protected final Context mContext;
    /**
     * Null until setAffInfo is called.
     */
    private AffConfig mAffInfo;
    private AdType mAdType;
    /**
     * A new random id for each load; null before the first load.
     */
    private String mRequestId;
    private volatile boolean mLoading;
    private volatile boolean mReady;

    protected BaseAdapter(Context context) {
        mContext = context;
    }

    public AffConfig getAffInfo() {
        return mAffInfo;
    }

    public void setAffInfo(AffConfig affInfo) {
        mAffInfo = affInfo;
    }

    public void setAdType(AdType adType) {
        mAdType = adType;
    }

    /**
     * The id of the current load request.
     */
    public String getRequestId() {
        return mRequestId;
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Loads a new ad; callback may be null.
     */
    public void load(final LoadCallback callback) {
        mRequestId = UUID.randomUUID().toString();
        // Cleared before loading, so an earlier ad is not reported ready while a reload runs.
        mReady = false;
        mLoading = true;
        onLoad(new LoadCallback() {
            @Override
            public void onLoaded() {
                mLoading = false;
                mReady = true;
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onError(int code) {
                // On error, ready stays false as set at the start of load; only loading clears.
                mLoading = false;
                if (callback != null) callback.onError(code);
            }
        });
    }

    /**
     * The network's own load; it answers callback once.
     */
    protected abstract void onLoad(LoadCallback callback);

    /**
     * Called when the ad is shown: it is ready no longer.
     */
    protected void consume() {
        // After this, isReady is false until the next successful load.
        mReady = false;
    }

    /**
     * Does nothing here.
     */
    public void destroy() {
    }
}
