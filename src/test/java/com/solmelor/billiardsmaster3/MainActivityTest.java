/*
 * Drives MainActivity as the game would: banner calls come from the test thread, while
 * interstitial and video calls go through fromUnity, and settle lets the SDK's work and
 * main-looper posts finish. Every test starts with the local config server up and waits until the
 * "game_inter_exit" interstitial reports ready. Ads come from the stub adapters, so the assertions
 * look for their "AD" text, their dialogs and the messages they cause to be sent to the game.
 */
package com.solmelor.billiardsmaster3;

import static com.beldedor.ads.TestSupport.fromUnity;
import static com.beldedor.ads.TestSupport.settle;
import static com.beldedor.ads.TestSupport.unityMessages;
import static com.beldedor.ads.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.TestSupport;
import com.beldedor.ads.tool.Helper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * MainActivity as the Unity game drives it, with the config server stand-in up. The interstitial
 * and video calls come from Unity's own thread, as in the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestSupport.Server server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Started before the activity, so it is already listening when startup begins.
        server = new TestSupport.Server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new wrapper is built on each poll. If the ad is not ready within waitUntil's limit,
        // the assertion fails the setup and every test in the class.
        assertTrue(waitUntil(() -> new BeldedorInterstitialAd(activity, "game_inter_exit").isReady()));
    }

    @After
    public void stop() {
        // Frees the fixed port so the next test's Server can bind it.
        server.stop();
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Depth-first search for a TextView whose text is exactly "AD"; contentEquals is used because
     * getText returns a CharSequence, not a String.
     */
    private static boolean showsAd(View view) {
        if (view instanceof TextView) return "AD".contentEquals(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAd(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void startsUnderTheProjectManifestAndStartsTheSdk() {
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals(34, activity.getApplicationInfo().targetSdkVersion);
        assertEquals("billiardsmaster3", Helper.getAppKey(activity));
        assertTrue(BeldedorAdsSdk.getInitTimestamp() > 0);
    }

    @Test
    public void bottomBannerShowsAtTheBottomAndReportsToTheGame() throws Exception {
        activity.ShowBanner(1, "menu_banner");
        settle();
        // Position 1 adds the banner to the content frame next to the UnityPlayer, at index 1;
        // position 0 is instead expected to put it inside the UnityPlayer, as the next test
        // checks.
        assertEquals(2, content().getChildCount());
        View banner = content().getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(showsAd(banner));
        // The method name Callbak is matched exactly as the activity sends it.
        assertTrue(unityMessages().contains("Configuration.Callbak(menu_banner:displayed)"));

        activity.HideBanner(1, "menu_banner");
        settle();
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void bannerGoesIntoTheUnityViewAndBack() throws Exception {
        ViewGroup unityPlayer = (ViewGroup) content().getChildAt(0);
        activity.ShowBanner(0, "game_banner");
        settle();
        assertEquals(1, unityPlayer.getChildCount());
        assertTrue(showsAd(unityPlayer.getChildAt(0)));

        activity.HideBanner(0, "game_banner");
        settle();
        assertEquals(0, unityPlayer.getChildCount());

        // Showing again after a hide must put exactly one banner back, not stack a second one.
        activity.ShowBanner(0, "game_banner");
        settle();
        assertEquals(1, unityPlayer.getChildCount());
    }

    @Test
    public void exitInterstitialClosesWithTheExitCallback() throws Exception {
        // The expected answer is false before ShowExit and true while its dialog is showing, even
        // though setup already waited for the ad to be ready.
        assertFalse(fromUnity(() -> activity.HasInterstitial("game_inter_exit")));
        fromUnity(() -> activity.ShowExit());
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(fromUnity(() -> activity.HasInterstitial("game_inter_exit")));

        // page is the stub's LinearLayout: child 0 is the "AD" text and child 1 is Close. Clicking
        // Close dismisses the dialog, and the stub's dismiss listener then reports the close that
        // is expected to produce ExitCallback(1).
        ViewGroup page = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(unityMessages().contains("Configuration.ExitCallback(1)"));
    }

    @Test
    public void videoRewardsTheGameAfterPlaying() throws Exception {
        assertTrue(fromUnity(() -> activity.HasVideo("reward")));
        // The 7 passed here is expected to come back as the value of VedioPlayedCallback.
        fromUnity(() -> activity.ShowVideo(7, "reward"));
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(unityMessages().contains("Configuration.VedioPlayedCallback(7)"));

        // settle only runs tasks that are already due. Moving the main looper's clock on three
        // seconds lets the stub's delayed end run, which dismisses the dialog and reports the
        // reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(unityMessages().contains("Configuration.VedioPlayedCallback(7)"));
    }
}
