/*
 * Takes the whole MAX and Amazon banner, rectangle and interstitial configuration but keeps only
 * the activity, through AdManager. loadInterstitialAd returns at once, so a caller may call it at
 * any point in the activity's life with no effect.
 */
package com.sytetor.snapcheats.common.advertising;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Ads mediated through AppLovin MAX, with Amazon as a bidder. Ads are a service this build does
 * not carry, so the ad units are accepted and nothing is loaded or shown.
 */
public class MaxAdManager extends AdManager {

    public MaxAdManager(Activity activity, String bannerAdUnitId, String amazonBannerSlotId,
                        String rectangleAdUnitId, String amazonRectangleSlotId,
                        String interstitialAdUnitId, String amazonInterstitialSlotId,
                        int interstitialFrequency, ViewGroup bannerContainer, int bannerContainerId) {
        super(activity);
    }

    @Override
    public void loadInterstitialAd() {
    }
}
