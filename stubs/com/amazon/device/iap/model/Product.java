// Stand-in for Amazon IAP's Product (a SKU and its price string).
package com.amazon.device.iap.model;

/**
 * The real Product also holds a title, description and product type.
 */
public final class Product {
    private final String mSku;
    private final String mPrice;

    public Product(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
