// Stand-in ad network "stub" (no real ad network is part of this program): its rewarded video
// always loads, and "plays" a full-screen purple page with the word VIDEO for three seconds,
// then rewards and closes.
package com.beldedor.ads.adapter.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.video.base.RewardedVideoAdapter;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;

/**
 * Loading succeeds at once without fetching anything. The dialog is not cancelable, so Back cannot
 * skip it. After PLAY_MILLIS on the main looper it dismisses itself, then fires onVideoAdReward
 * before onVideoAdClosed.
 */
public class StubRewardedVideoAdapter extends RewardedVideoAdapter {
    private static final long PLAY_MILLIS = 3000;

    public StubRewardedVideoAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onLoad(LoadCallback callback) {
        callback.onLoaded();
    }

    @Override
    protected void onShow(Activity activity, final BeldedorRewardVideoAdListener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        TextView video = new TextView(activity);
        video.setText("VIDEO");
        video.setTextSize(48);
        video.setTextColor(Color.WHITE);
        video.setGravity(Gravity.CENTER);
        video.setBackgroundColor(Color.rgb(74, 20, 140));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onVideoAdClicked();
            }
        });
        dialog.setContentView(video);
        dialog.setCancelable(false);
        dialog.show();
        if (listener != null) listener.onVideoAdDisplayed();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (listener != null) {
                    listener.onVideoAdReward();
                    listener.onVideoAdClosed();
                }
            }
        }, PLAY_MILLIS);
    }
}
