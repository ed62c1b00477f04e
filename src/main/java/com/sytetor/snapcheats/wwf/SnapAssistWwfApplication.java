/*
 * Sets up app-wide services when the process starts: billing state, a solver loaded on a
 * background thread, a Play update check, the PermissionManager and UMP consent information. The
 * update check calls startAppUpdateFlow, which registers one install-status listener and hands the
 * flow to the AppUpdateListener an activity has set; a download ending as downloaded or failed
 * goes through updateComplete. showConsentOnStartup runs the consent form, reads both consents
 * from the stored TCF string into GdprManager, and then has initializeAdManager build an AdMob or
 * MAX manager chosen by remote config. Activities reach the managers through the getters.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Activity;
import android.app.Application;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.applovin.sdk.AppLovinSdk;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.snapcheats.common.SnapAssistApplication;
import com.sytetor.snapcheats.common.advertising.AdManager;
import com.sytetor.snapcheats.common.advertising.AdMobAdManager;
import com.sytetor.snapcheats.common.advertising.MaxAdManager;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.solver.WwfSolver;
import com.sytetor.snapcheats.wwf.util.PermissionManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class SnapAssistWwfApplication extends SnapAssistApplication {

    public static final String INTERSTITIAL_MEDIATION_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String BANNER_MEDIATION_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String RECTANGLE_MAX_MEDIATION_ID = "YOUR_MAX_RECTANGLE_AD_UNIT_ID";
    public static final String BANNER_MAX_MEDIATION_ID = "YOUR_MAX_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_MAX_MEDIATION_ID = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";

    private static final String AMAZON_BANNER_AD_ID = "YOUR_AMAZON_BANNER_AD_ID";
    private static final String AMAZON_INTERSTITIAL_AD_ID = "YOUR_AMAZON_INTERSTITIAL_AD_ID";

    private static final String AMAZON_MAX_INTERSTITIAL_AD_ID = "YOUR_AMAZON_MAX_INTERSTITIAL_AD_ID";

    private static final String AMAZON_MAX_BANNER_AD_ID = "YOUR_AMAZON_MAX_BANNER_AD_ID";
    private static final String AMAZON_MAX_RECTANGLE_AD_ID = "YOUR_AMAZON_MAX_RECTANGLE_AD_ID";

    private static final String AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";

    /**
     * Request code handed to startUpdateFlowForResult in onStartAppUpdate.
     */
    private static final int ANDROID_UPDATE_REQUEST_ID = 101;
    /**
     * Passed to both the AdMob and MAX managers as their interstitial frequency.
     */
    private static final int INTERSTITIAL_FREQUENCY = 3;
    /**
     * Set by setUpdateListener; while it is null, update starts and completions are not forwarded
     * anywhere.
     */
    private AppUpdateListener mAppUpdateListener;
    private PermissionManager mPermissionManager;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Built once and reused, so unregisterListener in updateComplete removes the same instance
     * that was registered.
     */
    private InstallStateUpdatedListener mUpdateStateListener;
    private ConsentInformation mConsentInformation;


    /**
     * Null until initializeAdManager runs; each later call replaces it.
     */
    protected AdManager mAdManager;

    /**
     * Registers the install listener on every call, then forwards the info and flow to
     * mAppUpdateListener if one is set; without one, nothing here starts the flow.
     */
    private void startAppUpdateFlow(AppUpdateInfo appUpdateInfo, int flow) {
        if(mUpdateStateListener == null) {
            // Only DOWNLOADED and FAILED end the wait; other statuses, such as downloading, are
            // ignored.
            mUpdateStateListener = state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    Log.e("Snap Assist WWF", "state downloaded");
                    updateComplete(true);
                }
                else if(state.installStatus() == InstallStatus.FAILED) {
                    Log.e("Snap Assist WWF", "state failed");
                    updateComplete(false);
                }
            };
        }
        mAppUpdateManager.registerListener(mUpdateStateListener);

        if(mAppUpdateListener != null) {
            mAppUpdateListener.startAppUpdate(appUpdateInfo, flow);
        }
    }

    /**
     * Unregisters first so later status changes stop calling back, then reports the outcome to the
     * listener.
     */
    private void updateComplete(boolean success) {
        Log.e("Snap Assist WWF", "show snackbar");

        mAppUpdateManager.unregisterListener(mUpdateStateListener);

        if(mAppUpdateListener != null) {
            mAppUpdateListener.onAppUpdateComplete(success);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up before the ad init callbacks below, which read BillingState.isAppUpgraded.
        BillingState.initialize(this.getApplicationContext());

        mSolver = new WwfSolver(this);
        // Loading runs off the main thread, so onCreate returns without waiting for the solver.
        mSolver.loadInThread();

        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        // The query is asynchronous and only its success is handled, so a failed query does
        // nothing.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            Log.e("Snap Assist WWF", "update task success");
            //check for an available update
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Log.e("Snap Assist WWF", "update available");
                // The priority chooses the flow. For example, priority 2 with flexible allowed
                // starts a flexible update, and priority 5 with immediate allowed starts an
                // immediate one. Priority 5 without immediate allowed starts nothing.
                if (appUpdateInfo.updatePriority() < 4 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Log.e("Snap Assist WWF", "update option 1");
                    startAppUpdateFlow(appUpdateInfo, AppUpdateType.FLEXIBLE);
                } else if (appUpdateInfo.updatePriority() >= 4 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    Log.e("Snap Assist WWF", "update option 2");
                    startAppUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
                }
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                //check if immediate update is running and continue with the immediate update
                Log.e("Snap Assist WWF", "dev triggered update");
                // Resumes an immediate update that is already under way.
                startAppUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
            }
            else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // An update that downloaded earlier but is not yet installed is reported as
                // complete straight away.
                Log.e("Snap Assist WWF", "on resume downloaded");
                    updateComplete(true);
            }
        });

        mPermissionManager = new PermissionManager(this);

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Each resumed activity becomes the manager's context, so it holds the most
                // recently resumed activity.
                mPermissionManager.setActivityContext(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    /**
     * Starts the Play update UI from the given activity, which receives the result under
     * ANDROID_UPDATE_REQUEST_ID. A failed intent is sent as an analytics event and printed instead
     * of being thrown.
     */
    public void onStartAppUpdate(AppUpdateInfo appUpdateInfo, int flow, Activity activity) {
        try {

            mAppUpdateManager.startUpdateFlowForResult(
                    // The info returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    // The update type, flexible or immediate.
                    flow,
                    // The current activity making the update request.
                    activity,
                    // Include a request code to later monitor this update request.
                    ANDROID_UPDATE_REQUEST_ID);
        } catch (IntentSender.SendIntentException e) {
            AnalyticsManager.sendEvent(this, "app_update", "android", "caught_sendIntentException");
            e.printStackTrace();
        }
    }

    /**
     * Asks Play Core to install an update that has finished downloading.
     */
    public void onUpdateComplete() {
        mAppUpdateManager.completeUpdate();
    }

    public void setUpdateListener(AppUpdateListener listener) {
        mAppUpdateListener = listener;
    }

    public ConsentInformation getConsentInformation(){
        return mConsentInformation;
    }

    public AdManager getAdManager(){
        return mAdManager;
    }

    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }


    public PermissionManager getPermissionManager() {
        return mPermissionManager;
    }

    /**
     * Shows the UMP consent form if one is required. Ads can be initialized twice: right away when
     * consent from an earlier session already allows requests, and again in the callback. Each run
     * builds a new manager that replaces the last one.
     */
    void showConsentOnStartup(Activity activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                formError -> {
                    // The cast runs only when there is a form error, so callers must pass a
                    // TitleActivity for that case. The dialog is skipped once state has been
                    // saved, because fragment transactions fail after that point.
                    if (formError != null && !((TitleActivity) activity).isSaveInstanceStateCalled()) {
                        final GenericDialogFragment errorDialog = GenericDialogFragment.showErrorDialog(activity, getString(R.string.cmp_error));
                        errorDialog.show(activity.getFragmentManager(), "error_cmp_dialog");
                    }

                    // Runs whether the form showed, was not needed, or failed, so stored consent
                    // is refreshed from the current TCF string every time.
                    GdprManager.setConsentGiven(getString(R.string.permission_personalized_advertising), hasPersonalAdConsent());
                    GdprManager.setConsentGiven(getString(R.string.permission_app_analytics), hasAnalyticConsent());
                    GdprManager.runQueuedTasks();

                    // Consent has been gathered.
                    if (mConsentInformation.canRequestAds()) {
                        // initialize the ad manager
                        initializeAdManager(activity);
                    }
                });

        if (mConsentInformation.canRequestAds()) {
            // initialize the ad manager
            initializeAdManager(activity);
        }
    }

    /**
     * Reads analytics consent from the stored TCF string and falls back to GdprManager's saved
     * choice when no string is stored; returns false when there is no publisher segment.
     */
    boolean hasAnalyticConsent()
    {
        final String tcfString = Preferences.getTCFString(this);

        // Getting some very low level data, handle some odd cases here.
        if(tcfString == null || tcfString.isEmpty()) {
            return GdprManager.hasGivenConsentFor(getString(R.string.permission_app_analytics));
        }

        // Map URL-safe Base64 characters to the standard alphabet, as hasPersonalAdConsent does.
        final String[] tcfSplit = tcfString.replaceAll("_", "/").replaceAll("-", "+").split("\\.");
        // Takes the publisher TC segment, whose first character ('Y' to 'f') holds segment type 3
        // in its top three bits. For example, "C...A.YAAAAAAAAAAA" gives "YAAAAAAAAAAA". A string
        // without one, such as a lone core segment, records no publisher purposes.
        String tcfPublisher = null;
        // Starts at 1 to skip the core segment; if several segments match, the last one wins.
        for(int i = 1; i < tcfSplit.length; i++) {
            if(tcfSplit[i].matches("[YZa-f].*")) {
                tcfPublisher = tcfSplit[i];
            }
        }
        if(tcfPublisher == null) {
            return false;
        }

        final byte[] decodedTcf;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            decodedTcf = java.util.Base64.getDecoder().decode(tcfPublisher);
        }
        else {
            // The segment holds at least 57 bits, so the decoded bytes reach the index 4 read below.
            decodedTcf = android.util.Base64.decode(tcfPublisher, android.util.Base64.DEFAULT);
        }

        // Bit 34 of the segment, after the 3-bit type and the 24 purpose-consent bits, is the
        // legitimate-interest bit of purpose 8, measure content performance.
        return (decodedTcf[4] & 0x20) != 0;
    }

    /**
     * Reads personalised-ad consent from the core segment of the stored TCF string and falls back
     * to GdprManager's saved choice when no string is stored.
     */
    boolean hasPersonalAdConsent()
    {
        final String tcfString = Preferences.getTCFString(this);
        // Getting some very low level data, handle some odd cases here.
        if(tcfString == null || tcfString.isEmpty()) {
            return GdprManager.hasGivenConsentFor(getString(R.string.permission_personalized_advertising));
        }

        // Map URL-safe Base64 characters to the standard alphabet.
        final String safeString = tcfString.replaceAll("_", "/").replaceAll("-", "+");
        // Here the first dot-separated segment, the core, is used, unlike hasAnalyticConsent, which
        // uses the publisher TC segment.
        final String[] tcfSplit = safeString.split("\\.");
        final String main = tcfSplit[0];
        // Requires at least 33 characters so that substring(0, 32) is in range; a core segment of
        // exactly 32 characters also returns false.
        if(main.length() <= 32) {
            return false;
        }

        // 32 Base64 characters decode to exactly 24 bytes (32 x 6 = 192 bits) with no padding
        // needed, which is enough to reach index 19.
        final String mainBase64 = main.substring(0, 32);

        final byte[] decodedTcf;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            decodedTcf = java.util.Base64.getDecoder().decode(mainBase64);
        }
        else {
            decodedTcf = android.util.Base64.decode(mainBase64, android.util.Base64.DEFAULT);
        }

        // Look for specific bits in the string
        int byteAt = decodedTcf[19];

        // Byte 19 holds bits 152 to 159, and 0x20 and 0x10 are bits 154 and 155. In the TCF core
        // layout these are the consent bits of purposes 3 and 4, and both must be set.
        return (byteAt & 0x20) != 0 && (byteAt & 0x10) != 0;
    }



    /**
     * Chooses the mediation partner from remote config: "admob" selects AdMob, and any other
     * value, including an empty one, selects MAX. Amazon registration is set up first in both
     * cases, and its network info is then set again to match the chosen branch.
     */
    void initializeAdManager(Activity activity) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final String mediationType = firebaseRemoteConfig.getString("mediation_partner_android");

        AdRegistration.getInstance(AMAZON_APP_ID, this);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));

        if(mediationType.equals("admob")) {
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));

            final AdMobAdManager admobManager = new AdMobAdManager(
                    activity,
                    SnapAssistWwfApplication.BANNER_MEDIATION_ID,
                    SnapAssistWwfApplication.AMAZON_BANNER_AD_ID,
                    firebaseRemoteConfig.getBoolean("use_adaptive_banner_ads_android"),
                    SnapAssistWwfApplication.INTERSTITIAL_MEDIATION_ID,
                    SnapAssistWwfApplication.AMAZON_INTERSTITIAL_AD_ID,
                    SnapAssistWwfApplication.INTERSTITIAL_FREQUENCY,
                    null,
                    0);

            setAdManager(admobManager);

            // The interstitial is preloaded only after the SDK has initialized, and only for users
            // without the upgrade.
            MobileAds.initialize(this, initializationStatus -> {
                if(BillingState.isAppUpgraded() == false) {
                    admobManager.loadInterstitialAd();
                }
            });
        }
        else {
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));

            final MaxAdManager maxManager = new MaxAdManager(
                    activity,
                    SnapAssistWwfApplication.BANNER_MAX_MEDIATION_ID,
                    SnapAssistWwfApplication.AMAZON_MAX_BANNER_AD_ID,
                    SnapAssistWwfApplication.RECTANGLE_MAX_MEDIATION_ID,
                    SnapAssistWwfApplication.AMAZON_MAX_RECTANGLE_AD_ID,
                    SnapAssistWwfApplication.INTERSTITIAL_MAX_MEDIATION_ID,
                    SnapAssistWwfApplication.AMAZON_MAX_INTERSTITIAL_AD_ID,
                    SnapAssistWwfApplication.INTERSTITIAL_FREQUENCY,
                    null,
                    0);

            setAdManager(maxManager);

            // Same rule as the AdMob path, applied through AppLovin's initialization callback.
            AppLovinSdk.initializeSdk( this, configuration -> {

                if(BillingState.isAppUpgraded() == false) {
                    maxManager.loadInterstitialAd();
                }
            });
        }
    }


}
