// Stand-in for Amazon IAP's PurchasingService: answers unpaid (no receipts, every purchase FAILED).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    // Price given for every SKU asked about; no store is reached.
    private static final String STAND_IN_PRICE = "$0.99";

    // Receipts that only a test's own call can record (see setReceiptsForTest).
    private static final Set<Receipt> sReceipts = new LinkedHashSet<>();

    private static PurchasingListener sListener;

    private PurchasingService() {
    }

    /** TEST-ONLY: replaces the receipts the stand-in reports in purchase updates; call with none to clear. */
    public static void setReceiptsForTest(Receipt... receipts) {
        sReceipts.clear();
        sReceipts.addAll(Arrays.asList(receipts));
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    // Like the real service, every answer arrives later on the main thread.
    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Every SKU is returned as available here.
     */
    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus)
            products.put(sku, new Product(sku, STAND_IN_PRICE));
        PurchasingListener listener = sListener;
        post(() -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
    }

    // All receipts fit in one page, so hasMore is always false.
    public static void getPurchaseUpdates(boolean reset) {
        Set<Receipt> receipts = new LinkedHashSet<>(sReceipts);
        PurchasingListener listener = sListener;
        post(() -> listener.onPurchaseUpdatesResponse(
                new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false)));
    }

    // No payment sheet exists here: the purchase ends FAILED, as a cancelled one does in the real SDK.
    public static void purchase(String sku) {
        PurchasingListener listener = sListener;
        post(() -> listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
    }

    /**
     * Does nothing here; the real call reports the result to the store.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
    }
}
