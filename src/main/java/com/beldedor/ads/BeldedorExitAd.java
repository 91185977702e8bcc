/*
 * Keeps one exit-placement object per process, created lazily on the first getInstance call; a
 * later listener replaces the earlier one.
 */
package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.wrapper.exit.BeldedorExitAdListener;

/**
 * The exit placement. No network serves exit ads, so it only keeps the game's listener.
 */
public class BeldedorExitAd {
    private static BeldedorExitAd sInstance;
    private BeldedorExitAdListener mListener;

    /**
     * Synchronized so that two threads calling together cannot create two instances.
     */
    public static synchronized BeldedorExitAd getInstance(Activity activity) {
        if (sInstance == null) sInstance = new BeldedorExitAd();
        return sInstance;
    }

    public void setBeldedorExitAdListener(BeldedorExitAdListener listener) {
        mListener = listener;
    }
}
