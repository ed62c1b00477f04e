/*
 * Connects to Google Play Billing, loads prices for every Feature, restores owned purchases and
 * runs new in-app purchases for the app's features. initialize builds the BillingClient and
 * connects. On success it queries SKU details, caches them in skuDetailsHash and BillingState,
 * then queries owned purchases. Owned and newly bought purchases both pass through handlePurchase
 * and onPurchaseVerified, which report to the listener and consume or acknowledge each one.
 * mInitializing is shared by every step: it blocks purchases and repeat initialize calls until an
 * initialization callback fires. onResume and onPause register and unregister a broadcast receiver
 * that re-queries purchases.
 */
package com.sytetor.snapcheats.wwf.billing.google_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sytetor.snapcheats.wwf.billing.BillingInterface;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.billing.OnFeaturePurchasedListener;
import com.sytetor.snapcheats.wwf.billing.OnInitializationCompleteListener;
import com.sytetor.snapcheats.wwf.billing.PurchaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoogleBillingV2 implements BillingInterface, PurchasesUpdatedListener {
    // Holds reference to the in-app billing service.
    private BillingClient billingClient;

    // The current activity
    private Activity mActivity;

    // The callback used to notify the application of the initialization complete event
    private OnInitializationCompleteListener mInitializationListener;

    // The callback used to notify the application of the purchase event
    private OnFeaturePurchasedListener mOnFeaturePurchasedListener;

    // The public key for the in-app billing
    private String mBase64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

    // A map between each SKU and its details, which is populated during initialization
    // with data from Google Play
    private HashMap<String, SkuDetails> skuDetailsHash = new HashMap<>();

    // Whether the billing flow was launched since the last resume
    private boolean mBillingClientOpened = false;
    /**
     * Set true only by a successful setup result and false on disconnect; executeServiceRequest
     * reads it to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;
    /**
     * True from initialize until onInitializationComplete fires; every path that fires that
     * callback clears this flag first, so the callback fires once per initialize.
     */
    private boolean mInitializing = false;

    /**
     * onPurchaseVerified ends initialization only while this list is empty.
     */
    private List<Purchase> mPurchasesPendingValidation = new ArrayList<>();

    /**
     * Runs onSuccess at once when connected; otherwise makes one reconnect attempt, and onSuccess
     * or onFail then runs asynchronously from the setup result.
     */
    private void executeServiceRequest(Runnable onSuccess, Runnable onFail)
    {
        if (mIsServiceConnected)
        {
            onSuccess.run();
        }
        else
        {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(onSuccess, onFail);
        }
    }

    /**
     * Second step of initialize: a failed query ends initialization with false; otherwise each
     * returned SKU's details and price are cached, and the chain moves on to restoring owned
     * purchases.
     */
    private SkuDetailsResponseListener mInitialInventoryListener = (billingResult, list) ->
    {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            mInitializing = false;
            if (mInitializationListener != null)
                mInitializationListener.onInitializationComplete(false);
            return;
        }

        for (SkuDetails skuDetails : list)
        {
            skuDetailsHash.put(skuDetails.getSku(), skuDetails);
            // The SKU string is mapped back to its Feature so the display price is stored per
            // feature.
            BillingState.setFeaturePrice(Feature.getFeature(skuDetails.getSku()), skuDetails.getPrice());
        }

        // Initialization is reported complete from queryPurchases or onPurchaseVerified, not here.
        queryPurchases();
    };

    //region Starting/stopping service methods

    private void startServiceConnection(Runnable onSuccess, Runnable onFail)
    {
        // Either runnable may be null and is then skipped; both run on the library's callback, not
        // on the caller's stack.
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected()
            {
                // Only the flag is cleared here; the next executeServiceRequest notices it and
                // reconnects.
                mIsServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    if (onFail != null)
                        onFail.run();
                }
                else
                {
                    mIsServiceConnected = true;
                    if (onSuccess != null)
                        onSuccess.run();
                }
            }
        });
    }

    //endregion

    //region Purchase verification

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature)
    {
        // Fail loudly if the public key was never filled in
        if (mBase64EncodedPublicKey.contains("CONSTRUCT_YOUR"))
        {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        // An IOException from the check counts as an invalid signature, so handlePurchase reports
        // the purchase as failed.
        try
        {
            return Security.verifyPurchase(mBase64EncodedPublicKey, signedData, signature);
        }
        catch (IOException e)
        {
            Log.e("IAP", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Always passes a positive result to onPurchaseVerified and returns true.
     */
    private boolean verifyPurchase(Purchase purchase)
    {
        // No further verification is done; the purchase is accepted
        onPurchaseVerified(true, purchase);
        return true;
    }

    private void onPurchaseVerified(boolean result, Purchase purchase)
    {
        // The feature is taken from the purchase's first SKU only.
        Feature feature = Feature.getFeature(purchase.getSkus().get(0));
        if (result)
        {
            // When a listener is set, it is handed the success and BillingState is not updated
            // here; without one the purchased flag is written directly.
            if (mOnFeaturePurchasedListener != null)
                mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.SUCCESS);
            else
                BillingState.setFeaturePurchased(feature, true);

            recordPurchase(purchase);

            // Consume the purchase if it's consumable
            if (feature.isConsumable())
            {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Results are ignored; an unconsumed purchase stays owned, so a later
                // queryPurchases returns it and it passes through here again.
                billingClient.consumeAsync(consumeParams, (billingResult, s) -> {});
            }
            else
            {
                if (!purchase.isAcknowledged())
                {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {});
                }
            }
        }
        else
        {
            if (mOnFeaturePurchasedListener != null)
                mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.FAILURE);
        }

        // Reached for both success and failure, so any processed purchase can end initialization.
        if (mInitializing && mPurchasesPendingValidation.isEmpty())
        {
            mInitializing = false;
            if (mInitializationListener != null)
                mInitializationListener.onInitializationComplete(true);
        }
    }

    //endregion

    //region BillingInterface interface methods and overrides

    //region Billing Events

    @Override
    public void initialize(Activity activity)
    {
        // Ignore an initialize call while we're already initializing
        if (mInitializing)
            return;

        // onDestroy clears mInitializing, so the flag must be set after this teardown.
        if (billingClient != null)
            onDestroy();

        mInitializing = true;
        mActivity = activity;
        // This object receives purchase results through onPurchasesUpdated; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        startServiceConnection(() -> {

            // Every Feature is requested; SKUs that Play does not return get no entry in
            // skuDetailsHash.
            ArrayList<String> skuList = new ArrayList<> ();
            for (Feature feature : Feature.values())
                skuList.add(feature.getSku());

            // The client may have been released by onDestroy while the connection was pending.
            if (billingClient != null)
            {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), mInitialInventoryListener);
            }
            else
            {
                mInitializing = false;

                if (mInitializationListener != null)
                    mInitializationListener.onInitializationComplete(false);
            }

        }, () -> {
            mInitializing = false;

            if (mInitializationListener != null)
                mInitializationListener.onInitializationComplete(false);
        });
    }

    @Override
    public void onDestroy()
    {
        // Only a ready client is ended and released; a client that is still connecting stays
        // referenced.
        if (billingClient != null && billingClient.isReady())
        {
            billingClient.endConnection();
            billingClient = null;
        }

        mInitializing = false;
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume on the same activity.
        if (mActivity != null)
            mActivity.unregisterReceiver(iabBroadcastReceiver);
    }

    /**
     * Any purchases-updated broadcast triggers a full re-query, so purchases completed outside
     * this flow are still handled.
     */
    private BroadcastReceiver iabBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            queryPurchases();
        }
    };

    @Override
    public void onResume()
    {
        // Cleared on every resume after purchaseFeature set it.
        if (mBillingClientOpened)
        {
            mBillingClientOpened = false;
        }

        if (mActivity != null) {
            // From Android 14 a runtime-registered receiver must declare whether it is exported;
            // EXPORTED lets the Play Store's broadcast reach it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mActivity.registerReceiver(iabBroadcastReceiver,
                        new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"),
                        Context.RECEIVER_EXPORTED);
            } else {
                mActivity.registerReceiver(iabBroadcastReceiver,
                        new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
            }
        }
    }

    private void queryPurchases()
    {
        if (billingClient != null) {
            // Each owned purchase is handled in turn; an empty list ends initialization here,
            // because no onPurchaseVerified call will.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {

                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }

                if (list.size() == 0 && mInitializing) {
                    mInitializing = false;

                    if (mInitializationListener != null)
                        mInitializationListener.onInitializationComplete(true);
                }
            });
        }
    }

    /**
     * Only a PURCHASED state with a valid signature is accepted; pending and other states are
     * reported as failures.
     */
    private void handlePurchase(Purchase purchase)
    {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
                onPurchaseVerified(false, purchase);
            else
                verifyPurchase(purchase);
        }
        else
        {
            onPurchaseVerified(false, purchase);
        }
    }

    /**
     * Receives results of launchBillingFlow and of purchases Play pushes to this client.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
        {
            for (Purchase purchase : list)
                handlePurchase(purchase);
        }
        else
        {
            // A cancellation is reported with a null feature, since Play returns no purchase for
            // it.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                    && mOnFeaturePurchasedListener != null)
            {
                mOnFeaturePurchasedListener.onFeaturePurchased(null, PurchaseResult.USER_CANCELLED);
                return;
            }

            // With no purchase list the failing feature is unknown, so FAILURE is reported with
            // null.
            if (list == null || list.size() <= 0)
            {
                if (mOnFeaturePurchasedListener != null)
                    mOnFeaturePurchasedListener.onFeaturePurchased(null, PurchaseResult.FAILURE);
                return;
            }

            // Only the first purchase's first SKU decides which feature the error is reported for.
            Feature feature = Feature.getFeature(list.get(0).getSkus().get(0));
            if (mOnFeaturePurchasedListener != null)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.ALREADY_OWNED);
                else
                    mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.FAILURE);
            }
        }
    }

    //endregion

    //region Feature-level Purchases

    @Override
    public void purchaseFeature(Feature feature)
    {
        // Purchases are refused during initialization, when skuDetailsHash may still be
        // incomplete.
        if (mInitializing)
        {
            if (mOnFeaturePurchasedListener != null)
                mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.FAILURE);
            return;
        }

        executeServiceRequest(() -> {

            // Details are missing when Play did not return this SKU or initialization failed.
            SkuDetails skuDetails = skuDetailsHash.get(feature.getSku());

            if (skuDetails == null || billingClient == null) {
                if (mOnFeaturePurchasedListener != null)
                    mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.FAILURE);
                return;
            }

            // Cleared again by the next onResume.
            mBillingClientOpened = true;

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The outcome arrives later in onPurchasesUpdated, not as a return value here.
            billingClient.launchBillingFlow(mActivity, flowParams);

        }, () -> {
            if (mOnFeaturePurchasedListener != null)
                mOnFeaturePurchasedListener.onFeaturePurchased(feature, PurchaseResult.FAILURE);
        });
    }

    @Override
    public boolean isFeaturePurchased(Feature feature)
    {
        // Answers from the state stored in BillingState rather than by querying Play.
        return BillingState.isFeaturePurchased(feature);
    }

    //endregion

    //region Features

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Play Billing delivers results through onPurchasesUpdated, so no activity result is
        // handled here.
        return false;
    }

    @Override
    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener)
    {
        mInitializationListener = listener;
    }

    @Override
    public void setOnPurchaseFeatureListener(OnFeaturePurchasedListener listener)
    {
        mOnFeaturePurchasedListener = listener;
    }

    private void recordPurchase(Purchase purchase) { }

    //endregion

}
