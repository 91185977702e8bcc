/*
 * Test banner network whose loads fail with error code 1 until the static count of loads passes
 * failures, after which each load succeeds with a plain View. loads, failures and destroyed are
 * static, so they are shared by every instance and carry across tests until a test resets them.
 */
package com.beldedor.ads.adapter.flaky;

import android.content.Context;
import android.view.View;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.banner.base.BannerAdapter;

/**
 * A test ad network "flaky": its banner fails its first {@code failures} loads, then loads; it
 * counts its destroys.
 */
public class FlakyBannerAdapter extends BannerAdapter {
    public static int failures;
    public static int loads;
    public static int destroyed;
    private View mAdView;

    public FlakyBannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onLoad(LoadCallback callback) {
        // Pre-increment: with failures = 2, loads 1 and 2 fail and load 3 succeeds; with failures
        // = 0, every load succeeds.
        if (++loads <= failures) {
            callback.onError(1);
        } else {
            mAdView = new View(mContext);
            callback.onLoaded();
        }
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void destroy() {
        destroyed++;
    }
}
