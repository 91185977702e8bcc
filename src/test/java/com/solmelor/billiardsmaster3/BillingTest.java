/*
 * Tests MainActivity's purchase and tank logic against the stub BillingClient, which finishes
 * setup and answers purchase flows only through tasks posted to the main looper. The tests
 * therefore idle the main looper to decide when billing replies arrive, and they read results from
 * logs: "Purchase call." under MainActivity.TAG, and game messages under "Unity".
 */
package com.solmelor.billiardsmaster3;

import static com.beldedor.ads.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Counts log lines rather than stub calls, so a purchase only counts if MainActivity logged
     * it.
     */
    private static int purchaseCalls() {
        int calls = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.equals("Purchase call.")) calls++;
        }
        return calls;
    }

    @Test
    public void buyWaitsForSetupThenLaunchesTheUnpaidFlow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // The stub's setup result is still queued on the main looper here, so this first Buy is
        // expected to log no purchase call.
        activity.Buy();
        assertEquals(0, purchaseCalls());

        shadowOf(Looper.getMainLooper()).idle();
        activity.Buy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, purchaseCalls());
        // The stub's flow always answers USER_CANCELED, so the game must not be told of a
        // purchase.
        assertFalse(unityMessages().contains("Configuration.BuyCallBack(1)"));
    }

    @Test
    public void ownedNoAdsReachesTheGameAtSetupAndEveryResume() {
        // Makes queryPurchases include NO_ADS_ITEM for every client built afterwards, since the
        // owned list is static.
        BillingClient.addOwnedPurchase(MainActivity.NO_ADS_ITEM);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(unityMessages(), "Configuration.BuyCallBack(1)"));

        controller.pause().resume();
        // No idling between these asserts, so the count of two requires the resume path to send
        // the message without any queued main-looper step.
        assertEquals(2, Collections.frequency(unityMessages(), "Configuration.BuyCallBack(1)"));
    }

    @Test
    public void tankLevelSurvivesARestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainViewController viewController = controller.get().getViewController();
        assertFalse(viewController.isTankEmpty());
        viewController.useGas();
        viewController.useGas();
        assertTrue(viewController.isTankEmpty());
        // Two useGas calls are expected to empty a tank that was not empty at start.
        controller.pause().stop().destroy();

        MainViewController restarted = Robolectric.buildActivity(MainActivity.class).setup().get().getViewController();
        // A new activity sees the empty tank, so the level must be kept outside the destroyed
        // activity object.
        assertTrue(restarted.isTankEmpty());
        assertFalse(restarted.isTankFull());
    }
}
