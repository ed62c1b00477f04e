/*
 * Keeps billing results in the default shared preferences behind static methods, so any class can
 * read purchase flags and prices once initialize has run. Purchase flags are stored under keys
 * made by encrypting each SKU, cached per Feature at start-up. Prices use the plain SKU plus
 * "_price" as their key. A separate "init" flag, written only by setInitialized, records whether
 * billing setup has completed at least once.
 */
package com.sytetor.snapcheats.wwf.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AndroidRuntimeException;

import com.sytetor.snapcheats.common.util.SimpleObfuscation;
import com.sytetor.snapcheats.wwf.R;

import java.util.HashMap;

public class BillingState {
    private static SharedPreferences mPrefs;
    /**
     * Filled by initialize with one encrypted key per Feature; the purchase getters and setters
     * take their preference keys only from this map.
     */
    private static HashMap<Feature, String> sEnrcyptedKeys = new HashMap<Feature, String>();
    private static String sDefaultPrice;

    /**
     * Encrypts a preference key
     * @return The encrypted value of the key
     */
    private static String getEncryptedKey(String key) {
        try {
            return SimpleObfuscation.encrypt(key);
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any encryption failure becomes an unchecked exception, so initialize stops instead
            // of caching a missing key.
            throw new AndroidRuntimeException("Could not encrypt preference key");
        }
    }

    public static String getFeaturePrice(Feature feature) {
        // Example: AD_FREE reads "com.sytetor.snapcheats.wwf.ad_free_price", falling back to the
        // default_price string resource until setFeaturePrice stores a store-supplied price.
        return mPrefs.getString(feature.getSku() + "_price", sDefaultPrice);
    }

    /**
     * Must run before any other method, because every accessor dereferences mPrefs and the
     * purchase methods need the cached keys.
     */
    public static void initialize(Context parent) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(parent);
        sDefaultPrice = parent.getString(R.string.default_price);

        for (Feature feature: Feature.values()) {
            sEnrcyptedKeys.put(feature, getEncryptedKey(feature.getSku()));
        }
    }

    /**
     * Returns whether the application is a paid version
     */
    public static boolean isAppUpgraded() {
        return isFeaturePurchased(Feature.AD_FREE);
    }

    public static boolean isFeaturePurchased(Feature feature) {
        return mPrefs.getBoolean(sEnrcyptedKeys.get(feature), false);
    }

    public static boolean isInitialized() {
        return mPrefs.getBoolean("init", false);
    }

    public static void setFeaturePrice(Feature feature, String price) {
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(feature.getSku() + "_price", price);
        prefsEditor.apply();
    }

    public static void setFeaturePurchased(Feature feature, boolean value) {
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        // Unpurchasing removes the key instead of writing false, so isFeaturePurchased falls back
        // to its false default.
        if (value)
            prefsEditor.putBoolean(sEnrcyptedKeys.get(feature), value);
        else
            prefsEditor.remove(sEnrcyptedKeys.get(feature));

        prefsEditor.apply();
    }

    public static void setInitialized() {
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean("init", true);
        prefsEditor.apply();
    }
}
