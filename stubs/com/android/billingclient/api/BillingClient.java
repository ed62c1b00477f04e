// Stand-in for Play Billing's BillingClient: connects, answers unpaid (no owned purchases, every flow user-cancelled).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    // Price given for every SKU asked about; no store is reached.
    static final String STAND_IN_PRICE = "$0.99";

    // Purchases that only a test's own call can record (see setOwnedPurchasesForTest).
    private static final List<Purchase> sOwnedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    /** TEST-ONLY: replaces the purchases the stand-in reports as owned; call with none to clear. */
    public static void setOwnedPurchasesForTest(Purchase... purchases) {
        sOwnedPurchases.clear();
        sOwnedPurchases.addAll(Arrays.asList(purchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Like the real client, every answer arrives later on the main thread.
    public void startConnection(BillingClientStateListener listener) {
        // Always ends OK and never disconnects, unlike a real connection.
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Every SKU gets details, whatever the type or ready state; the real client omits unknown
     * SKUs.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus)
            details.add(new SkuDetails(sku, STAND_IN_PRICE));
        mMainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * skuType is ignored: all set purchases come back for any type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(sOwnedPurchases);
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        sOwnedPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.mPurchaseToken));
        mMainHandler.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.mPurchaseToken));
    }

    /**
     * Leaves the stored purchase unchanged, so isAcknowledged still reads its JSON.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    // No payment sheet exists here: the flow launches and ends as if the user cancelled it.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mMainHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener or a skipped enablePendingPurchases is accepted here; the real builder
         * throws.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
