// Stand-in for Amazon IAP's PurchaseResponse.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    private final RequestStatus mRequestStatus;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        mRequestStatus = requestStatus;
        mReceipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_PURCHASED,
        NOT_SUPPORTED
    }
}
