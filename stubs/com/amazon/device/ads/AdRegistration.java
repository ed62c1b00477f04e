// Stand-in for Amazon Publisher Services' AdRegistration: keeps the app key and ad network; no ad is fetched.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration sInstance;
    private static DTBAdNetworkInfo sAdNetworkInfo;

    private final String mAppKey;

    private AdRegistration(String appKey) {
        mAppKey = appKey;
    }

    /**
     * The context is ignored in this stub, while the real call initializes the SDK with it.
     */
    public static AdRegistration getInstance(String appKey, Context context) {
        if (sInstance == null || !sInstance.mAppKey.equals(appKey))
            sInstance = new AdRegistration(appKey);
        return sInstance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
        sAdNetworkInfo = adNetworkInfo;
    }
}
