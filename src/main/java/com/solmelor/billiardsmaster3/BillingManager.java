/*
 * Wraps a BillingClient for one Activity. The constructor starts the connection, and once setup
 * answers OK the listener is told and the owned in-app purchases are queried and passed to it.
 * Purchases that arrive later from a billing flow come in through onPurchasesUpdated and reach the
 * same listener method, so the listener sees owned and new purchases alike. The last setup or
 * disconnect result is kept in one field that callers can read to judge whether the client is
 * usable.
 */
package com.solmelor.billiardsmaster3;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library), and reports purchases to
 * the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Starts as SERVICE_DISCONNECTED, so callers that read it before setup answers see the client
     * as unusable.
     */
    private int mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                // Stored before the OK check, so a failed setup leaves its own error code readable
                // instead of the starting disconnected value.
                mBillingClientResponseCode = responseCode;
                if (responseCode == BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // Owned purchases are fetched only after a successful setup; nothing here
                    // reconnects after a failure or a disconnect.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // Non-OK results, a user cancel among them, are only logged and never reach the listener.
        if (resultCode == BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            Log.i(TAG, "onPurchasesUpdated() got resultCode: " + resultCode);
        }
    }

    /**
     * Start a purchase flow.
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // The result of launchBillingFlow is ignored; the outcome arrives later through
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, purchaseParams);
    }

    /**
     * Query the owned in-app purchases and hand them to the listener.
     */
    public void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // On an error nothing reaches the listener, so callers get no signal that the query
        // failed.
        if (result.getResponseCode() == BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(result.getPurchasesList());
        } else {
            Log.w(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
        }
    }

    /**
     * Returns the value Billing client response code or BillingResponse.SERVICE_DISCONNECTED if
     * the client connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }
}
