/*
 * Checks that Amazon billing, when the IAP library already holds a receipt for the ad-free SKU,
 * reports a successful initialization and marks that feature as purchased. BillingState is
 * initialized with the application context before the receipt is recorded and the billing object
 * is made. After initialize, the main looper is idled so that posted callbacks have run before the
 * listener's results are read.
 */
package com.sytetor.snapcheats.wwf.billing.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Amazon billing path against the Amazon IAP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonBillingTest {
    @After
    public void tearDown() {
        // Clears the recorded receipts after every test, so a receipt set in one test never shows
        // up in the next.
        PurchasingService.setReceiptsForTest();
    }

    @Test
    public void initializeGrantsFeatureOfRecordedReceipt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingState.initialize(activity.getApplicationContext());
        PurchasingService.setReceiptsForTest(new Receipt("receipt", Feature.AD_FREE.getSku(), ProductType.ENTITLED, false));
        AmazonBilling billing = new AmazonBilling();
        List<Boolean> initResults = new ArrayList<>();
        billing.setOnInitializationCompleteListener(initResults::add);

        billing.initialize(activity);
        // Runs work posted to the main looper; the listener list is read only after this.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one initialization callback, and it reported success.
        assertEquals(List.of(true), initResults);
        assertTrue(billing.isFeaturePurchased(Feature.AD_FREE));
    }
}
