/*
 * Exercises the Google billing object that BillingFactory returns, with no payment ever
 * completing. setUp gives each test a new BillingState, billing object and pair of result lists.
 * The initialize helper also idles the main looper, so callbacks have landed before the asserts
 * run. The three cases cover a plain start that reads the store price, a purchase that ends as a
 * user cancel, and an owned purchase whose signature fails, which must report FAILURE and grant
 * nothing.
 */
package com.sytetor.snapcheats.wwf.billing.google_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.billing.BillingFactory;
import com.sytetor.snapcheats.wwf.billing.BillingInterface;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.billing.PurchaseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Google billing path as BillingFactory makes it, against the unpaid Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleBillingV2Test {
    /**
     * Every initialization result in arrival order; the tests expect exactly one, and it is true.
     */
    private final List<Boolean> mInitResults = new ArrayList<>();
    /**
     * Purchase results only; the listener drops the feature argument.
     */
    private final List<PurchaseResult> mPurchaseResults = new ArrayList<>();
    private Activity mActivity;
    private BillingInterface mBilling;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingState.initialize(mActivity.getApplicationContext());
        // A new billing object for each test, so listeners and results never carry over between
        // tests.
        mBilling = BillingFactory.makeBillingInterface();
        mBilling.setOnInitializationCompleteListener(mInitResults::add);
        mBilling.setOnPurchaseFeatureListener((feature, result) -> mPurchaseResults.add(result));
    }

    @After
    public void tearDown() {
        // Empties the owned purchases after each test, since the third test sets one and later
        // initializations would otherwise see it.
        BillingClient.setOwnedPurchasesForTest();
    }

    private void initialize() {
        mBilling.initialize(mActivity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeSucceedsWithStorePriceAndNothingPurchased() {
        initialize();

        assertEquals(List.of(true), mInitResults);
        assertFalse(mBilling.isFeaturePurchased(Feature.AD_FREE));
        // The price must differ from the default string resource, which shows that a store price
        // was read into BillingState.
        assertNotEquals(mActivity.getString(R.string.default_price), BillingState.getFeaturePrice(Feature.AD_FREE));
    }

    @Test
    public void purchaseEndsUnpaid() {
        initialize();
        mBilling.purchaseFeature(Feature.AD_FREE);
        shadowOf(Looper.getMainLooper()).idle();

        // The purchase ends without payment, and that outcome is reported as USER_CANCELLED.
        assertEquals(List.of(PurchaseResult.USER_CANCELLED), mPurchaseResults);
        assertFalse(mBilling.isFeaturePurchased(Feature.AD_FREE));
    }

    @Test
    public void ownedPurchaseWithoutValidSignatureIsNotGranted() throws Exception {
        // The JSON names the ad-free SKU with purchaseState 0, but its base64 signature does not
        // verify, so the purchase must not be granted.
        BillingClient.setOwnedPurchasesForTest(new Purchase("{\"productId\":\"" + Feature.AD_FREE.getSku()
                + "\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "c2lnbmF0dXJl"));
        initialize();

        // The failed check arrives through the purchase listener during initialization, not
        // through the initialization listener.
        assertEquals(List.of(PurchaseResult.FAILURE), mPurchaseResults);
        assertFalse(mBilling.isFeaturePurchased(Feature.AD_FREE));
    }
}
