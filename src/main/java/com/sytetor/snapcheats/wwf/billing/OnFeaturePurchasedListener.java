/*
 * Callback receiving the Feature and PurchaseResult when a purchase attempt ends.
 */
package com.sytetor.snapcheats.wwf.billing;

public interface OnFeaturePurchasedListener {
    public void onFeaturePurchased(Feature feature, PurchaseResult result);
}
