/*
 * Lists purchasable features, each pairing a store SKU with a consumable flag, and maps SKUs from
 * store responses back to these constants.
 */
package com.sytetor.snapcheats.wwf.billing;

public enum Feature {
    AD_FREE("com.sytetor.snapcheats.wwf.ad_free", false);

    private final String mSku;
    private final boolean mConsumable;

    private Feature(String sku, boolean consumable) {
        mSku = sku;
        mConsumable = consumable;
    }

    public static Feature getFeature(String sku) {
        for (Feature feature: values()) {
            if (feature.getSku().equals(sku))
                return feature;
        }

        // Unknown SKUs, and null, yield null, so callers get null for any product not declared
        // here.
        return null;
    }

    public boolean equalsSku(String sku) {
        return (sku == null) ? false : mSku.equals(sku);
    }

    public String getSku() {
        return mSku;
    }

    public boolean isConsumable() {
        return mConsumable;
    }
};
