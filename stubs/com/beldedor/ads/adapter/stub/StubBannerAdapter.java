// Stand-in ad network "stub" (no real ad network is part of this program): its banner always
// loads, and shows a plain blue box with the word AD.
package com.beldedor.ads.adapter.stub;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.banner.base.BannerAdapter;

public class StubBannerAdapter extends BannerAdapter {
    private TextView mAdView;

    public StubBannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onLoad(LoadCallback callback) {
        mAdView = new TextView(mContext);
        mAdView.setText("AD");
        mAdView.setTextColor(Color.WHITE);
        mAdView.setBackgroundColor(Color.rgb(21, 101, 192));
        mAdView.setGravity(Gravity.CENTER);
        mAdView.setMinimumWidth(320);
        mAdView.setMinimumHeight(50);
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBannerListener() != null) getBannerListener().onClicked();
            }
        });
        callback.onLoaded();
    }

    @Override
    public View getAdView() {
        return mAdView;
    }
}
