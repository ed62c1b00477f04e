// Stand-in for Amazon IAP's PurchaseUpdatesResponse (receipts as the Set the app's observer reads).
package com.amazon.device.iap.model;

import java.util.Set;

public final class PurchaseUpdatesResponse {
    private final RequestStatus mRequestStatus;
    private final Set<Receipt> mReceipts;
    private final boolean mHasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, Set<Receipt> receipts, boolean hasMore) {
        mRequestStatus = requestStatus;
        mReceipts = receipts;
        mHasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Set<Receipt> getReceipts() {
        return mReceipts;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }
}
