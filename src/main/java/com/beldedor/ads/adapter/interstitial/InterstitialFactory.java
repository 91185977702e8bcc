/*
 * Makes interstitial adapters from class names ending in "InterstitialAdapter", narrowing the base
 * result; null passes through the cast.
 */
package com.beldedor.ads.adapter.interstitial;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdapterFactory;
import com.beldedor.ads.adapter.interstitial.base.InterstitialAdapter;

public class InterstitialFactory extends AdapterFactory {

    public InterstitialFactory() {
        super("InterstitialAdapter");
    }

    @Override
    public InterstitialAdapter createAdapter(Context context, String affName) {
        return (InterstitialAdapter) super.createAdapter(context, affName);
    }
}
