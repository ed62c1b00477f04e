/*
 * Outcomes a purchase attempt reports to OnFeaturePurchasedListener callbacks.
 */
package com.sytetor.snapcheats.wwf.billing;

public enum PurchaseResult {
    SUCCESS,
    FAILURE,
    ALREADY_OWNED,
    USER_CANCELLED
}
