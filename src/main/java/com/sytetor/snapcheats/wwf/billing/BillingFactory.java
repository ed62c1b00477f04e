/*
 * Chooses the billing backend: Amazon billing when Constants.VERSION is AppStore.AMAZON, otherwise
 * the Google billing implementation, returning a new instance on each call.
 */
package com.sytetor.snapcheats.wwf.billing;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.wwf.Constants;
import com.sytetor.snapcheats.wwf.billing.amazon.AmazonBilling;
import com.sytetor.snapcheats.wwf.billing.google_v2.GoogleBillingV2;

public class BillingFactory {
    public static BillingInterface makeBillingInterface() {
        return (Constants.VERSION == AppStore.AMAZON) ? new AmazonBilling() : new GoogleBillingV2();
    }
}
