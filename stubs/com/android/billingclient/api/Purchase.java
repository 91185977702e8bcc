// Stand-in for Google Play's billing client (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String mSku;

    /**
     * Only a SKU; the real Purchase is parsed from purchase JSON plus a signature.
     */
    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            mResponseCode = responseCode;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
