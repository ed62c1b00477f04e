/*
 * Receives asynchronous Amazon Appstore responses for one AmazonBilling instance and turns them
 * into BillingState updates and listener calls. Initialization completes only after both the
 * product-data response and the last page of purchase updates have arrived, in either order. Two
 * done flags track arrival, and the two success flags are combined with AND for the reported
 * result. Purchase responses set entitlements for entitled products and report a PurchaseResult to
 * the purchase listener.
 */
package com.sytetor.snapcheats.wwf.billing.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.billing.OnFeaturePurchasedListener;
import com.sytetor.snapcheats.wwf.billing.OnInitializationCompleteListener;
import com.sytetor.snapcheats.wwf.billing.PurchaseResult;

import java.util.Map;
import java.util.Set;

public class AmazonPurchaseObserver implements PurchasingListener {
    private boolean mPurchaseUpdateDone = false;
    private boolean mItemUpdateDone = false;
    private boolean mPurchaseUpdateSuccess = false;
    private boolean mItemUpdateSuccess = false;
    /**
     * Gives access to the listeners stored on AmazonBilling; they are read at callback time, so
     * listeners set or cleared later take effect.
     */
    private AmazonBilling mBillingProxy;

    public AmazonPurchaseObserver(
        final Context context,
        final AmazonBilling billingProxy
    ) {
        mBillingProxy = billingProxy;
    }

    /**
     * Add entitlement for purchases that were returned by the Amazon Appstore
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        if (purchaseUpdatesResponse.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            final Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
            for (final Receipt receipt : receipts) {
                final Feature feature = Feature.getFeature(receipt.getSku());
                // Entitled receipts are stored as purchased, or removed when cancelled, so a
                // cancelled receipt turns the feature off again.
                if (receipt.getProductType() == ProductType.ENTITLED) {
                    if (receipt.isCanceled()) {
                        // The entitlement was canceled, so disable it.
                        BillingState.setFeaturePurchased(feature, false);
                    } else {
                        BillingState.setFeaturePurchased(feature, true);
                    }
                } else if (receipt.getProductType() == ProductType.CONSUMABLE) {
                    // Consumable receipts are not stored; instead the purchase listener is told of
                    // each one that is not cancelled.
                    if (mBillingProxy.mPurchaseListener != null && !receipt.isCanceled()) {
                        mBillingProxy.mPurchaseListener.onFeaturePurchased(feature, PurchaseResult.SUCCESS);
                    }
                }
                // Every receipt on the page, of any product type, is reported as fulfilled.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            }

            // While more pages are pending, the next page is requested with false and the done
            // flag stays unset, so initialization waits for the last page.
            if (purchaseUpdatesResponse.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            } else {
                mPurchaseUpdateDone = true;
                mPurchaseUpdateSuccess = true;
            }
        } else {
            // A failed request ends the sync at once, and the combined initialization result will
            // be false.
            mPurchaseUpdateDone = true;
            mPurchaseUpdateSuccess = false;
        }

        // Whichever response arrives last triggers the initialization listener. Example: product
        // data succeeded earlier and this last page succeeded, so true is reported.
        if (mItemUpdateDone && mPurchaseUpdateDone && mBillingProxy.mInitializationListener != null) {
            mBillingProxy.mInitializationListener.onInitializationComplete(mItemUpdateSuccess && mPurchaseUpdateSuccess);
        }
    }

    /**
     * Stores the prices of the items that we were able to
     * retrieve from the Amazon Appstore.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        switch (productDataResponse.getRequestStatus()) {
        case SUCCESSFUL:
            final Map<String, Product> products = productDataResponse.getProductData();

            // Each returned product's price is stored under its SKU, replacing the default price
            // until then.
            for(String productSku : products.keySet()) {
                Product product = products.get(productSku);
                BillingState.setFeaturePrice(Feature.getFeature(product.getSku()), product.getPrice());
            }

            mItemUpdateSuccess = true;
            break;
        case FAILED:
        case NOT_SUPPORTED:
            mItemUpdateSuccess = false;
            break;
        // Other statuses leave the success flag as it was, false unless set earlier, yet still
        // mark product data as done.
        default:
            break;
        }

        mItemUpdateDone = true;
        if (mItemUpdateDone && mPurchaseUpdateDone && mBillingProxy.mInitializationListener != null) {
            mBillingProxy.mInitializationListener.onInitializationComplete(mItemUpdateSuccess && mPurchaseUpdateSuccess);
        }
    }

    /**
     * Sets the corresponding entitlement based on the receipt that was returned
     * by the Amazon Appstore.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Feature purchasedFeature = null;
        switch (purchaseResponse.getRequestStatus()) {
        case SUCCESSFUL:
            // For entitled products the flag is stored before the listener runs, so the listener
            // already sees the feature as purchased.
            purchasedFeature = Feature.getFeature(purchaseResponse.getReceipt().getSku());
            final Receipt receipt = purchaseResponse.getReceipt();

            if (receipt.getProductType() == ProductType.ENTITLED) {
                BillingState.setFeaturePurchased(purchasedFeature, true);
            }

            if (mBillingProxy.mPurchaseListener != null) {
                mBillingProxy.mPurchaseListener.onFeaturePurchased(
                        purchasedFeature,
                        PurchaseResult.SUCCESS
                );
                PurchasingService.notifyFulfillment(purchaseResponse.getReceipt().getReceiptId(),
                        FulfillmentResult.FULFILLED);
            }
            break;
        case ALREADY_PURCHASED:
            if (mBillingProxy.mPurchaseListener != null) {
                // AD_FREE is reported because it is the only Feature constant.
                mBillingProxy.mPurchaseListener.onFeaturePurchased(
                        Feature.AD_FREE,
                        PurchaseResult.ALREADY_OWNED
                );
            }
            break;
        // All three statuses are reported to the listener as FAILURE.
        case INVALID_SKU:
        case NOT_SUPPORTED:
        case FAILED:
            if (mBillingProxy.mPurchaseListener != null) {
                mBillingProxy.mPurchaseListener.onFeaturePurchased(
                        Feature.AD_FREE,
                        PurchaseResult.FAILURE
                );
            }
        }
    }

    /**
     * AmazonBilling never requests user data, so this callback does nothing.
     */
    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
    }
}
