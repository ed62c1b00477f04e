// Stand-in for Amazon IAP's ProductDataResponse.
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Lacks the real response's unavailable SKUs and user data.
 */
public final class ProductDataResponse {
    private final RequestStatus mRequestStatus;
    private final Map<String, Product> mProductData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
        mRequestStatus = requestStatus;
        mProductData = productData;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public Map<String, Product> getProductData() {
        return mProductData;
    }

    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }
}
