/*
 * Implements the billing contract for the Amazon Appstore. Initialize registers an
 * AmazonPurchaseObserver, then asks the store for product data on every Feature SKU and for the
 * purchase history. The store answers asynchronously through that observer. The observer writes
 * BillingState and calls the two listeners held in this class's package-visible fields. Purchase
 * state is read back from BillingState, not from the store.
 */
package com.sytetor.snapcheats.wwf.billing.amazon;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.sytetor.snapcheats.wwf.billing.BillingInterface;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.billing.OnFeaturePurchasedListener;
import com.sytetor.snapcheats.wwf.billing.OnInitializationCompleteListener;

import java.util.TreeSet;

public class AmazonBilling implements BillingInterface {
    OnFeaturePurchasedListener mPurchaseListener;
    OnInitializationCompleteListener mInitializationListener;

    @Override
    public void initialize(Activity activity) {
        // The observer is registered before the requests below, so their responses have a
        // receiver.
        PurchasingService.registerListener(activity, new AmazonPurchaseObserver(activity, this));
        TreeSet<String> set = new TreeSet<String>();
        for (Feature feature: Feature.values()) {
            set.add(feature.getSku());
        }

        PurchasingService.getProductData(set);
        // Passing true asks for purchase updates from the beginning rather than only since the
        // last request.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public boolean isFeaturePurchased(Feature feature) {
        return BillingState.isFeaturePurchased(feature);
    }

    @Override
    public void onDestroy() {
        // Clearing the listeners makes later observer callbacks skip them, since every call site
        // checks for null.
        mInitializationListener = null;
        mPurchaseListener = null;
    }

    @Override
    public void onPause() {
        return;
    }

    @Override
    public void onResume() { return; }

    @Override
    public void purchaseFeature(Feature feature) {
        PurchasingService.purchase(feature.getSku());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Amazon results arrive through the observer, so no activity result is ever consumed here.
        return false;
    }

    @Override
    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        this.mInitializationListener = listener;
    }

    @Override
    public void setOnPurchaseFeatureListener(OnFeaturePurchasedListener listener) {
        this.mPurchaseListener = listener;
    }
}
