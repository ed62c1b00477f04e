// Stand-in for Play Billing's BillingResult (a response code).
package com.android.billingclient.api;

/**
 * Carries no debug message, unlike the real result.
 */
public final class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
