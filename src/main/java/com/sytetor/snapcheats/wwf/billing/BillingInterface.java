/*
 * Defines the store-independent billing contract. Callers initialize it with an activity, forward
 * lifecycle and activity-result events, and register listeners. They then query or purchase
 * Feature values, and results arrive later through those listeners.
 */
package com.sytetor.snapcheats.wwf.billing;

import android.app.Activity;
import android.content.Intent;

public interface BillingInterface {
    void initialize(Activity parent);
    boolean isFeaturePurchased(Feature feature);

    void onDestroy();

    void onPause();

    void onResume();

    void purchaseFeature(Feature feature);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void setOnInitializationCompleteListener(OnInitializationCompleteListener listener);
    void setOnPurchaseFeatureListener(OnFeaturePurchasedListener listener);
}
