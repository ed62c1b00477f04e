/*
 * Gives subclasses the activity through mActivity until destroy sets it to null, after which
 * subclass code must expect null. Each subclass decides what loadInterstitialAd does.
 */
package com.sytetor.snapcheats.common.advertising;

import android.app.Activity;

/**
 * Base of the ad managers the application keeps. It holds the activity the ads belong to until
 * destroy, which the title screen calls whenever it is destroyed.
 */
public abstract class AdManager {
    protected Activity mActivity;

    protected AdManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Preloads an interstitial. No ad is shown by this build, so nothing is requested.
     */
    public abstract void loadInterstitialAd();

    public void destroy() {
        mActivity = null;
    }
}
