/*
 * Keeps the game's tank count and turns billing updates into game messages for MainActivity. Its
 * single UpdateListener is handed to BillingManager, and when purchases are reported it sends
 * BuyCallBack "1" for the no-ads item. The tank count is read from the activity's private
 * preferences in the constructor and written back after each useGas.
 */
package com.solmelor.billiardsmaster3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MainViewController {

    private static final String TAG = "MainViewController";
    // Tank constants.
    private static final int TANK_MAX = 4;

    // Main components for interacting with the game.
    private MainActivity mActivity;


    // Billing specifics

    /**
     * Listener to the updates.
     */
    private final UpdateListener mUpdateListener = new UpdateListener();

    // The game's model - dynamic stuff that we save and load from the preferences.
    private int mTank; // how much gas we have

    // Billing specifics
    private boolean mIsPremium;
    private boolean mGoldMonthly;
    private boolean mGoldYearly;


    public MainViewController(MainActivity activity) {
        mActivity = activity;

        // Initial state is set here.
        loadData();
    }

    /**
     * Each call lowers the count by one and saves it at once. isTankEmpty tests <= 0, so 0 or
     * below reads as empty.
     */
    public void useGas() {
       mTank--;
        saveData();
        Log.d(TAG, "Tank is now: " + mTank);
    }

    // Billing specifics

    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    /**
     * A listener that manages updates for the Google Play Billing.
     */
    class UpdateListener implements BillingManager.BillingUpdatesListener {

        /**
         * Private, so the only instance is the mUpdateListener field shared through
         * getUpdateListener.
         */
        private UpdateListener() {
        }

        // In this method we manage the initial consumption of any consumable product.
        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            // The result is only logged; nothing is provisioned even on OK.
            if (result == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }

            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // clear previous purchases
            mGoldMonthly = false;
            // The flags are cleared before the scan, so only purchases in this list can count.
            mGoldYearly = false;

            //Iterate over all the current purchases.
            for (Purchase purchase : purchases) {
                // Reports the no-ads item to the game when it has been purchased.
                switch (purchase.getSku()) {
                    // Each no-ads entry sends BuyCallBack "1" and other SKUs are skipped, so an
                    // empty list sends nothing.
                    case MainActivity.NO_ADS_ITEM:
                        Log.d(TAG, "You are Premium! Congratulations!!!");
                        UnityPlayer.UnitySendMessage("Configuration", "BuyCallBack", "1");
                        break;
                }
            }

        }

        @Override
        public void onBillingClientSetupFinished() {
            // Forwards setup completion to the activity that owns the billing manager.
            mActivity.onBillingManagerSetupFinished();
        }
    }

    // Tells whether the tank is empty.
    public boolean isTankEmpty() {
        return mTank <= 0;
    }

    // Tells whether the tank is full.
    public boolean isTankFull() {
        return mTank >= TANK_MAX;
    }

    // Tells whether the premium item has been purchased.
    public boolean isPremiumPurchased() {
        return mIsPremium;
    }

    // Tells whether the item for gold monthly has been purchased (not consumed).
    public boolean isGoldMonthlySubscribed() {
        return mGoldMonthly;
    }

    // Tells whether the item for gold yearly has been purchases (not consumed).
    public boolean isGoldYearlySubscribed() {
        return mGoldYearly;
    }

    // Saves data to SharedPreferences. Only the tank level is saved; the premium
    // and subscription status is not stored here.
    private void saveData() {

        SharedPreferences.Editor spe = mActivity.getPreferences(Context.MODE_PRIVATE).edit();
        spe.putInt("tank", mTank);
        // apply writes in the background: the value is in memory at once and reaches disk later.
        spe.apply();
        Log.d(TAG, "Saved data: tank = " + String.valueOf(mTank));
    }

    // Loads data from SharedPreferences. Only the tank level is read; the premium
    // and subscription status is not stored there.
    private void loadData() {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        // With no saved value the tank starts at TANK_MAX / 2, which integer division makes 2.
        mTank = sp.getInt("tank", TANK_MAX / 2);
        Log.d(TAG, "Loaded data: tank = " + String.valueOf(mTank));
    }
}
