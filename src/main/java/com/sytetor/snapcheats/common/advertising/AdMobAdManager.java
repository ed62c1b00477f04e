/*
 * Takes the whole AdMob and Amazon banner and interstitial configuration but keeps only the
 * activity, through AdManager. loadInterstitialAd returns at once, so a caller may call it at any
 * point in the activity's life with no effect.
 */
package com.sytetor.snapcheats.common.advertising;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Ads mediated through AdMob, with Amazon as a bidder. Ads are a service this build does not
 * carry, so the ad units are accepted and nothing is loaded or shown.
 */
public class AdMobAdManager extends AdManager {

    public AdMobAdManager(Activity activity, String bannerAdUnitId, String amazonBannerSlotId,
                          boolean useAdaptiveBanner, String interstitialAdUnitId,
                          String amazonInterstitialSlotId, int interstitialFrequency,
                          ViewGroup bannerContainer, int bannerContainerId) {
        super(activity);
    }

    @Override
    public void loadInterstitialAd() {
    }
}
