// Stand-in ad network "stub" (no real ad network is part of this program): its interstitial
// always loads, and shows a full-screen orange page with the word AD and a Close button. It
// closes on the button, or after the entry's auto_close seconds when that is set.
package com.beldedor.ads.adapter.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.interstitial.base.InterstitialAdapter;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

/**
 * Loading reports success at once without fetching anything. Showing fires onDisplayed right after
 * the dialog appears. The Close button and the auto-close timer both end in the dismiss listener,
 * which cancels any pending timer and fires onClosed. autoCloseDelay counts seconds, so it is
 * multiplied by 1000 for postDelayed.
 */
public class StubInterstitialAdapter extends InterstitialAdapter {

    public StubInterstitialAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onLoad(LoadCallback callback) {
        callback.onLoaded();
    }

    @Override
    protected void onShow(Activity activity, final BeldedorInterstitialAdListener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.rgb(230, 81, 0));

        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked();
            }
        });
        page.addView(ad);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        page.addView(close);
        dialog.setContentView(page);

        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable autoClose = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(autoClose);
                if (listener != null) listener.onClosed();
            }
        });
        dialog.show();
        if (listener != null) listener.onDisplayed();
        if (getAffInfo().autoCloseDelay > 0) handler.postDelayed(autoClose, getAffInfo().autoCloseDelay * 1000);
    }
}
