/*
 * Title screen activity that runs app startup and routes the user's choices on this screen.
 * onCreate first turns analytics and ad consent off, then sets up remote config, the consent flow,
 * billing, first-run game selection, dictionary version bookkeeping and a background server
 * dictionary check, and passes share intents on to AssistActivity. Purchase results from billing
 * are packed into a Message and sent through mAsyncHandler, which onResume binds and resumes,
 * onPause pauses and onDestroy unbinds. Buttons in GenericDialogFragment dialogs come back through
 * onButtonPress and are told apart by fragment tag. Analytics and personalized ads start only from
 * tasks queued with GdprManager and run by GdprManager.runQueuedTasks.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.sytetor.gdprmanager.GdprDialog;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.gdprmanager.GdprManagerListener;
import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.advertising.AdManager;
import com.sytetor.snapcheats.common.dictionary.DictionaryUpgradeDTO;
import com.sytetor.snapcheats.common.dictionary.Language;
import com.sytetor.snapcheats.common.dictionary.UpgradableDictionaryManager;
import com.sytetor.snapcheats.common.dictionary.WordGame;
import com.sytetor.snapcheats.common.solver.CustomDictionaryManager;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.ui.PauseHandler;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.common.util.PackageUtils;
import com.sytetor.snapcheats.wwf.billing.BillingFactory;
import com.sytetor.snapcheats.wwf.billing.BillingInterface;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.billing.OnFeaturePurchasedListener;
import com.sytetor.snapcheats.wwf.billing.OnInitializationCompleteListener;
import com.sytetor.snapcheats.wwf.billing.PurchaseResult;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.ui.GameSelectDialogFragment;
import com.sytetor.snapcheats.wwf.ui.ScreenshotHelpDialogFragment;
import com.sytetor.snapcheats.wwf.ui.WhatsNewDialogFragment;
import com.sytetor.snapcheats.wwf.util.PermissionManager;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TitleActivity extends OrientationAwareActivity implements GenericDialogFragment.GenericDialogFragmentListener, AppUpdateListener {
    /**
     * Version tag passed as the last argument to the GdprManager constructor in onCreate.
     */
    private static final String CURRENT_GDPR_VERSION = "oct_2022";
    /**
     * Created in onCreate by BillingFactory. Activity results and the resume, pause and destroy
     * callbacks are forwarded to it. onActivityResult uses it without a null check, so it relies
     * on onCreate having run first.
     */
    private BillingInterface mBillingInterface;
    public static final String MUST_USE_SERVER_OCR_DIALOG_KEY = "must_use_server_ocr_dialog";
    /**
     * Tag of the purchase progress dialog, also used for the reset training result dialog.
     * onFeaturePurchased dismisses whichever dialog currently holds this tag.
     */
    private static final String PROGRESS_DIALOG_KEY = "progress_dialog";
    public static final String GAME_DIALOG_KEY = "game_dialog_key";
    public static final String OVERLAY_PERMISSIONS_DIALOG_KEY = "overlay_permissions_dialog";
    public static final String INTERSTITIAL_MEDIATION_ID = "YOUR_INTERSTITIAL_MEDIATION_ID";
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TITLE_FRAGMENT_TAG = "title_fragment_tag";
    public static final String WHATS_NEW_DIALOG_KEY = "whats_new_dialog";

    /**
     * The only Message.what value FeaturePurchaseHandler acts on.
     */
    private static final int PURCHASE_COMPLETE_ID = 10;
    /**
     * Created with no activity attached. onResume attaches the activity before resuming the
     * handler, and onDestroy clears it.
     */
    private FeaturePurchaseHandler mAsyncHandler = new FeaturePurchaseHandler();
    public static final String UPGRADE_INTENT_KEY = "upgrade_intent";
    public static final String SCREENSHOT_HELP_INTENT_KEY = "screenshot_help_intent";
    public static final String SCREENSHOT_HELP_DIALOG_KEY = "screenshot_help_dialog";
    private static final String PURCHASE_FEATURE_KEY = "purchase_feature_key";
    private static final String PURCHASE_RESULT_KEY = "purchase_result_key";
    private static final int INTERSTITIAL_FREQUENCY = 3;
    private static final String UPGRADE_STATUS_DIALOG_KEY = "upgrade_status_dialog";
    protected static final String REMOVE_ADS_DIALOG_KEY = "remove_ads_dialog";
    protected static final String RESET_TRAINING_DIALOG_TAG = "reset_training_dialog";
    protected static final String RESTORE_PURCHASE_DIALOG_TAG = "restore_purchase_dialog";
    protected static final String RESTORE_PURCHASE_STATUS_DIALOG_TAG = "restore_purchase_status_dialog";
    /**
     * 86,400,000 ms is 24 hours: onCreate contacts the dictionary server at most once per this
     * interval.
     */
    private static final int TIME_TO_WAIT_SINCE_LAST_SERVER_CHECK = 86400000;
    /**
     * Compared with the stored embedded dictionary version in onCreate. If the stored value is 2,
     * then 2 < 3, so the server words are reset before 3 is stored. Raising this constant forces
     * that reset once on every install.
     */
    public static final int EMBEDDED_WWF_ENGLISH_VERSION = 3;

    /**
     * Static nested class, so it holds no implicit reference to an activity instance. The only
     * link is the activity field, which is set and cleared by hand across the lifecycle.
     */
    private static class FeaturePurchaseHandler extends PauseHandler {
        private TitleActivity activity;

        /**
         * Private, so the only instance is the one built for mAsyncHandler.
         */
        private FeaturePurchaseHandler() {  }

        final void setActivity(TitleActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void processMessage(Message msg) {
            // Messages with any other what value are dropped without touching the activity.
            if (msg.what != TitleActivity.PURCHASE_COMPLETE_ID) {
                // We currently have no other message types
                return;
            }

            // Feature and PurchaseResult travel through the Bundle as enum names. valueOf accepts
            // only exact constant names, so this depends on the strings that
            // mAdFreePurchaseListener writes with toString.
            Feature feature = Feature.valueOf(msg.getData().getString(TitleActivity.PURCHASE_FEATURE_KEY));
            PurchaseResult result = PurchaseResult.valueOf(msg.getData().getString(TitleActivity.PURCHASE_RESULT_KEY));

            // Needs setActivity to have been called with a live activity, which onResume does
            // before it resumes the handler.
            this.activity.onFeaturePurchased(feature, result);
        }

        @Override
        protected boolean storeMessage(Message message) {
            // We want to store all messages
            return true;
        }
    }

    /**
     * Final step of a purchase, reached through mAsyncHandler. It detaches the purchase listener
     * so later billing callbacks stop reaching it, and removes the progress dialog. SUCCESS and
     * ALREADY_OWNED both mark the feature purchased, show a status dialog and drop the settings
     * fragment. USER_CANCELLED and every other result are only logged.
     */
    public void onFeaturePurchased(Feature feature, PurchaseResult result) {
        // Stop listening for the remove ads feature purchase
        this.mBillingInterface.setOnPurchaseFeatureListener(null);

        // Cancel the progress dialog if it is present
        GenericDialogFragment progressDialog = (GenericDialogFragment) this.getFragmentManager()
                .findFragmentByTag(TitleActivity.PROGRESS_DIALOG_KEY);

        // Null when no fragment with the progress tag is attached, so dismiss is skipped.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (feature == null) {
            // Default to the ad free feature when no feature was reported
            feature = Feature.AD_FREE;
        }

        // Display a result dialog
        GenericDialogFragment.Builder dialogBuilder = new GenericDialogFragment.Builder(this);
        dialogBuilder.setTitleImage(R.drawable.inset_pro_dialog);

        // Through the handler, result comes from valueOf and is never null here. A direct caller
        // that passes null would hit a NullPointerException from the switch.
        switch (result) {
            case SUCCESS:
                AnalyticsManager.sendEvent(this, "upgrade", "purchase_result", "success");
                dialogBuilder.setTitle(R.string.upgrade_success);
                dialogBuilder.setMessage(R.string.upgrade_success_message);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setDismissButton(this.getString(R.string.close));

                // The status dialog has no branch in onButtonPress, so it closes only through its
                // dismiss button or by being cancelled.
                dialogBuilder.create().show(this.getFragmentManager(), TitleActivity.UPGRADE_STATUS_DIALOG_KEY);

                // The purchased flag is recorded after the dialog is queued. Any fragment tagged
                // settings_fragment is then removed so it is no longer on screen after the state
                // change.
                BillingState.setFeaturePurchased(feature, true);
                Fragment settingsFragment = this.getFragmentManager().findFragmentByTag("settings_fragment");
                if (settingsFragment != null) {
                    this.getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                }
                break;
            // Owning the feature already counts as a success for state: same title and same state
            // update, only the message differs.
            case ALREADY_OWNED:
                AnalyticsManager.sendEvent(this, "upgrade", "purchase_result", "already_owned");
                dialogBuilder.setTitle(R.string.upgrade_success);
                dialogBuilder.setMessage(R.string.upgrade_already_owned_message);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setDismissButton(this.getString(R.string.close));

                dialogBuilder.create().show(this.getFragmentManager(), TitleActivity.UPGRADE_STATUS_DIALOG_KEY);

                BillingState.setFeaturePurchased(feature, true);
                settingsFragment = this.getFragmentManager().findFragmentByTag("settings_fragment");
                if (settingsFragment != null) {
                    this.getFragmentManager().beginTransaction().remove(settingsFragment).commit();
                }
                break;
            case USER_CANCELLED:
                AnalyticsManager.sendEvent(this, "upgrade", "purchase_result", "cancelled");
                // Nothing to display here - the user did it intentionally
                break;
            // Covers every PurchaseResult constant other than the three above.
            default:
                AnalyticsManager.sendEvent(this, "upgrade", "purchase_result", "failure");
                // Nothing to display here either
                break;
        }
    }

    /**
     * Registered in onCreate before billing is initialized, so AD_FREE in BillingState follows
     * what billing reports. The restore-purchases flow replaces this listener and then sets it to
     * null, so after a restore it is no longer attached.
     */
    private OnInitializationCompleteListener mInitListener = new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(boolean didSucceed) {
            if (didSucceed) {
                // We need to update our current state for ad_free since the user may have changed
                // their state through the billing interface.
                BillingState.setFeaturePurchased(Feature.AD_FREE, mBillingInterface.isFeaturePurchased(Feature.AD_FREE));
            }
        }
    };

    /**
     * Turns the billing callback into a Message so the work runs through mAsyncHandler and not
     * inside the callback. A null feature becomes AD_FREE before toString is called on it, which
     * would otherwise throw.
     */
    private OnFeaturePurchasedListener mAdFreePurchaseListener = new OnFeaturePurchasedListener() {
        @Override
        public void onFeaturePurchased(Feature feature, PurchaseResult result) {
            // Pass the result on to the handler so it is processed while the activity is active
            Feature purchasedFeature = feature == null ? Feature.AD_FREE : feature;
            Message msg = new Message();
            msg.what = TitleActivity.PURCHASE_COMPLETE_ID;
            Bundle data = new Bundle();
            data.putString(TitleActivity.PURCHASE_FEATURE_KEY, purchasedFeature.toString());
            data.putString(TitleActivity.PURCHASE_RESULT_KEY, result.toString());
            msg.setData(data);
            // The Bundle holds plain strings, and FeaturePurchaseHandler turns them back into
            // enums.
            mAsyncHandler.sendMessage(msg);
        }
    };

    /**
     * True from onSaveInstanceState until the next onResume, so other code can tell that the
     * activity state has already been saved.
     */
    public boolean isSaveInstanceStateCalled() {
        return this.mIsSaveInstanceStateCalled;
    }

    private boolean mIsSaveInstanceStateCalled = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to billing, including the overlay permission result from
        // the screen started in onButtonPress, so billing gets request codes it did not issue.
        this.mBillingInterface.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called through AppUpdateListener, because onResume registers this activity with the
     * application and onPause removes it. Both outcomes use an indefinite snackbar anchored on
     * title_fragment_layout that stays until its action is tapped. Only the success action calls
     * the application's onUpdateComplete.
     */
    @Override
    public void onAppUpdateComplete(boolean isSuccessful) {
        // Show a dialog that allows the user to restart apps
        Snackbar completeDialog;

        if (isSuccessful) {
            completeDialog = Snackbar
                    .make(findViewById(R.id.title_fragment_layout), R.string.update_complete, Snackbar.LENGTH_INDEFINITE);
            completeDialog.setAction(R.string.restart, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SnapAssistWwfApplication) TitleActivity.this.getApplicationContext()).onUpdateComplete();
                }
            });
        } else {
            completeDialog = Snackbar
                    .make(findViewById(R.id.title_fragment_layout), R.string.update_failed, Snackbar.LENGTH_INDEFINITE);
            completeDialog.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing on purpose: a non-null listener is needed for the OK action to
                    // appear, and tapping a snackbar action also dismisses the snackbar.
                    return;
                }
            });
        }

        completeDialog.setActionTextColor(getResources().getColor(R.color.snap_red));
        completeDialog.show();
    }

    /**
     * Routes dialog buttons by the tag the dialog was shown with. The dialog looked up here is
     * used only in the remove-ads branch. The storage, notification and overlay branches do not
     * check whichButton, so any button press starts their request.
     */
    @Override
    public void onButtonPress(String dialogKey, GenericDialogFragment.GenericDialogFragmentButton whichButton) {
        GenericDialogFragment dialog;
        dialog = (GenericDialogFragment)this.getFragmentManager().findFragmentByTag(dialogKey);

        PermissionManager permissionManager = ((SnapAssistWwfApplication)this.getApplicationContext()).getPermissionManager();

        if (dialogKey.equals(TitleActivity.REMOVE_ADS_DIALOG_KEY)) {
            if (whichButton == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                // Start listening for this event so we can determine our success/failure
                this.mBillingInterface.setOnPurchaseFeatureListener(this.mAdFreePurchaseListener);
                AnalyticsManager.sendEvent(this, "user_action", "button_press", "upgrade_dialog_positive");

                // Show progress dialog
                GenericDialogFragment.Builder dialogBuilder = new GenericDialogFragment.Builder(this);
                dialogBuilder.setTitleImage(R.drawable.inset_pro_dialog);
                dialogBuilder.setTitle(R.string.billing_upgrade_title);
                dialogBuilder.setMessage(R.string.billing_upgrade_msg);
                // The progress dialog cannot be cancelled by the user. It stays open until
                // onFeaturePurchased finds it by PROGRESS_DIALOG_KEY and dismisses it.
                dialogBuilder.setProgressBarVisible(true, true);
                dialogBuilder.setCancelable(false);

                dialogBuilder.create().show(this.getFragmentManager(), TitleActivity.PROGRESS_DIALOG_KEY);

                // Attempt the purchase
                this.mBillingInterface.purchaseFeature(Feature.AD_FREE);
            } else {
                AnalyticsManager.sendEvent(this, "user_action", "button_press", "upgrade_dialog_negative");
            }

            // The upgrade prompt is closed for either button, after the purchase has started.
            dialog.dismiss();
        } else if (dialogKey.equals(TitleActivity.RESTORE_PURCHASE_DIALOG_TAG)) {
            if (whichButton == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                AnalyticsManager.sendEvent(this, "user_action", "button_press", "restore_purchase_dialog_positive");
                // A restore works by running billing initialization again with this one-off
                // listener. It shows a result dialog, refreshes AD_FREE only on success, and then
                // detaches itself.
                OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(boolean success) {
                        // Display a result dialog
                        GenericDialogFragment.Builder dialogBuilder = new GenericDialogFragment.Builder(TitleActivity.this);
                        dialogBuilder.setTitleImage(R.drawable.inset_restore_purchases_dialog);
                        dialogBuilder.setDismissButton(TitleActivity.this.getString(R.string.ok));

                        if (success) {
                            dialogBuilder.setTitle(R.string.restore_purchases_success_title);
                            dialogBuilder.setMessage(R.string.restore_purchases_success_msg);

                            // We need to update our current state for ad_free in case anything changed.
                            BillingState.setFeaturePurchased(Feature.AD_FREE, mBillingInterface.isFeaturePurchased(Feature.AD_FREE));
                        } else {
                            dialogBuilder.setTitle(R.string.restore_purchases_failure_title);
                            dialogBuilder.setMessage(R.string.restore_purchases_failure_msg);
                        }

                        dialogBuilder.create().show(TitleActivity.this.getFragmentManager(), TitleActivity.RESTORE_PURCHASE_STATUS_DIALOG_TAG);

                        // Stop listening for the init complete
                        mBillingInterface.setOnInitializationCompleteListener(null);
                    }
                };

                // The listener is set before initialize so the completion callback has a target.
                this.mBillingInterface.setOnInitializationCompleteListener(listener);
                this.mBillingInterface.initialize(this);
            } else {
                AnalyticsManager.sendEvent(this, "user_action", "button_press", "restore_purchase_dialog_negative");
            }
        } else if (dialogKey.equals(TitleActivity.RESET_TRAINING_DIALOG_TAG)) {
            if (whichButton == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                AnalyticsManager.sendEvent(this, "user_action", "button_press", "reset_training_dialog_positive");
                // Existence is checked before the reset, because the reset itself changes what a
                // later check would report. No file gives the nonexistent message whatever the
                // reset returned. An existing file gives the success or failure message.
                boolean exists = ScreenshotTools.userTrainingFileDoesExist(this);
                boolean success = ScreenshotTools.resetUserTrainingFile(this);

                GenericDialogFragment.Builder dialogBuilder = new GenericDialogFragment.Builder(this);
                dialogBuilder.setTitleImage(R.drawable.inset_reset_dialog);
                dialogBuilder.setTitle(R.string.reset_tile_training);
                if (exists) {
                    if (success) {
                        AnalyticsManager.sendEvent(this, "reset_training", "result", "success");
                        dialogBuilder.setMessage(R.string.reset_tile_training_success_msg);
                    } else {
                        AnalyticsManager.sendEvent(this, "reset_training", "result", "failed");
                        dialogBuilder.setMessage(R.string.reset_tile_training_failure_msg);
                    }
                } else {
                    dialogBuilder.setMessage(R.string.reset_tile_training_nonexist_msg);
                }
                dialogBuilder.setDismissButton(this.getString(R.string.close));

                // The result dialog reuses the progress tag. If a purchase completes while it is
                // open, onFeaturePurchased would dismiss it.
                dialogBuilder.create().show(this.getFragmentManager(), TitleActivity.PROGRESS_DIALOG_KEY);
            } else {
                AnalyticsManager.sendEvent(this, "user_action", "button_press", "reset_training_dialog_negative");
            }
        } else if (dialogKey.equals("storage_permissions_dialog")) {
            permissionManager.requestImagePermission();
        } else if (dialogKey.equals("storage_permissions_gallery_dialog")) {
            permissionManager.requestImagePermissionForGallery();
        } else if (dialogKey.equals("notification_permissions_dialog")) {
            permissionManager.requestNotificationPermission();
        } else if (dialogKey.equals(TitleActivity.OVERLAY_PERMISSIONS_DIALOG_KEY)) {
            // Opens the system overlay permission screen for this package only, using a URI of the
            // form package:<name>. The result comes back to onActivityResult with
            // TitleFragment.OVERLAY_PERMISSION_INTENT.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, TitleFragment.OVERLAY_PERMISSION_INTENT);
        } else if (dialogKey.equals("app_settings")) {
            if (whichButton == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                // We need to make sure the title fragment knows that the notification permission status could have changed
                TitleFragment titleFragment = (TitleFragment) this.getFragmentManager().findFragmentByTag(TitleActivity.TITLE_FRAGMENT_TAG);
                // Assumes the title fragment is attached. A missing fragment would cause a
                // NullPointerException here.
                titleFragment.setGoToSettings(true);

                // Go to the application settings screen so the user could potentially enable notification permissions after denying it
                Intent permissionEnableIntent = new Intent();
                permissionEnableIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts builds the package:<name> URI that the app details settings screen
                // expects.
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                permissionEnableIntent.setData(uri);
                this.startActivity(permissionEnableIntent);
            }
        }
    }

    /**
     * Startup order: analytics and ad consent off, remote config, consent flow and queued tasks,
     * layout and title fragment, billing, first-run or returning-user setup, version checks, the
     * dictionary server check, and finally forwarding of share intents.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SETUP ANALYTICS STUFF
        // Do a sneaky analytics disconnect - this will be turned back on if we get proper
        // authorization during start up.
        PrivacyCenterActivity.setAdConsent(false, this);
        // Google Analytics stays opted out until startAnalytics runs and finds analytics enabled
        // in Preferences.
        GoogleAnalytics.getInstance(this).setAppOptOut(true);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Setup remote config to handle some configurable stuff without having to push out a new version
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L) // 1 hour
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetch(3600L)
            .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Fetched values are activated only when the fetch succeeds. After a
                        // failure, the defaults or the values already active stay in use.
                        remoteConfig.activate();
                    }
                }
            });

        final SnapAssistWwfApplication snapAssistWwfApplication = (SnapAssistWwfApplication) this.getApplicationContext();
        // Captured once here. The consent callback later checks this value, not a fresh lookup.
        final AdManager adManager = snapAssistWwfApplication.getAdManager();

        // onInitializationComplete fires once GdprManager has loaded its state from the default
        // shared preferences. It then asks the consent SDK for an update, with a success path and
        // a failure path.
        new GdprManager(PreferenceManager.getDefaultSharedPreferences(this), this, new GdprManagerListener() {
            @Override
            public void onInitializationComplete() {
                // Once the google consent manager has gotten the current consent state let's do some stuff
                ConsentInformation consentInformation = snapAssistWwfApplication.getConsentInformation();
                // Requests are sent with the under-age-of-consent tag set to false.
                ConsentRequestParameters params = new ConsentRequestParameters
                        .Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

                // Check to see if a consent form is needed
                consentInformation.requestConsentInfoUpdate(
                        TitleActivity.this,
                        params,
                        () -> handleConsentInfoUpdated(adManager, snapAssistWwfApplication),
                        formError -> handleConsentInfoUpdateFailed(snapAssistWwfApplication, formError)
                );
            }

            // Stops right away when the application already had an AdManager at onCreate, so none
            // of the rest runs here. Users covered by GDPR get the consent form and also leave
            // before the queued tasks run. Any other user gets the ad manager initialized and
            // consent values set before the queued tasks run.
            private void handleConsentInfoUpdated(AdManager adManager, SnapAssistWwfApplication application) {
                // Consent has been gathered - or is not needed in which case this will still get called
                if (adManager != null) {
                    return;
                }

                if (GdprManager.isCoveredUnderGdpr()) {
                    // Always show the consent form for users who are covered under GDPR
                    application.showConsentOnStartup(TitleActivity.this);

                    return;
                } else {
                    // Not covered under GDPR - go ahead and set our values so our settings can change
                    application.initializeAdManager(TitleActivity.this);
                    // Permissions that were stored earlier are mirrored from the application's
                    // analytics and personalized-ad consent. With none stored, both permissions
                    // are granted.
                    if (GdprManager.getSetPermissions().size() > 0) {
                        GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_app_analytics), application.hasAnalyticConsent());
                        GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_personalized_advertising), application.hasPersonalAdConsent());
                    } else {
                        if (!GdprManager.isCoveredUnderGdpr()) {
                            GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_app_analytics), true);
                            GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_personalized_advertising), true);
                        }
                    }
                }

                // Run the queued tasks at this point since we have finished initializing or consent has been given.
                GdprManager.runQueuedTasks();
            }

            // Fallback when the consent SDK update fails. It always initializes the ad manager and
            // mirrors stored permissions, but it grants both permissions only to users not covered
            // by GDPR. Then it runs the queued tasks.
            private void handleConsentInfoUpdateFailed(SnapAssistWwfApplication application, FormError formError) {
                // Failed to get the consent preferences - fall back to the stored values
                application.initializeAdManager(TitleActivity.this);
                if (GdprManager.getSetPermissions().size() > 0) {
                    GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_app_analytics), application.hasAnalyticConsent());
                    GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_personalized_advertising), application.hasPersonalAdConsent());
                } else {
                    if (!GdprManager.isCoveredUnderGdpr()) {
                        GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_app_analytics), true);
                        GdprManager.setConsentGiven(TitleActivity.this.getString(R.string.permission_personalized_advertising), true);
                    }
                }

                // Run the queued tasks at this point since we have finished initializing or consent has been given.
                GdprManager.runQueuedTasks();
            }

        }, TitleActivity.CURRENT_GDPR_VERSION);

        // Queued under the same permission string that setConsentGiven uses, so analytics start is
        // tied to the analytics permission.
        GdprManager.addTaskToQueue(this.getString(R.string.permission_app_analytics), new Runnable() {
            @Override
            public void run() {
                startAnalytics();
            }
        });

        // Queued under the personalized advertising permission. When it runs, it turns on the ad
        // consent that onCreate switched off at the start.
        GdprManager.addTaskToQueue(this.getString(R.string.permission_personalized_advertising), new Runnable() {
            @Override
            public void run() {
                initializePersonalizedAds();
            }
        });

        setContentView(R.layout.activity_title);

        // Added only on a fresh start. On recreation the fragment manager restores the fragment
        // under TITLE_FRAGMENT_TAG, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            this.getFragmentManager().beginTransaction().add(R.id.container, new TitleFragment(), TitleActivity.TITLE_FRAGMENT_TAG).commit();
        }

        // Setup billing interface
        this.mBillingInterface = BillingFactory.makeBillingInterface();
        // The listener is attached before initialize so the completion callback can reach it.
        this.mBillingInterface.setOnInitializationCompleteListener(this.mInitListener);
        this.mBillingInterface.initialize(this);

        // A returning user who has already picked a game goes through the first branch. A first
        // start, or a user who has not picked a game yet, goes through game selection.
        if (!Preferences.getIsFirstStart(this) && Preferences.getHasSelectedAGame(this)) {
            // The what's new dialog needs the GOOGLE store build, API 29 or higher and the stored
            // flag. The flag is cleared for every user further down, so it shows at most once for
            // each time the flag is set.
            if (Constants.VERSION == AppStore.GOOGLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Preferences.getShowWhatsNew(this)) {
                    this.onShowWhatsNewDialog();
                }
            }
            // Create notification channel for Android 13.
            NotificationManager notificationManager = ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE));
            // The channel is created only on API 33 and above. Its id, name and description all
            // come from the app_name string. It has no sound, lights or vibration. Creating it
            // again with the same id on each start is allowed by the platform.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String channelId = this.getString(R.string.app_name);
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelId);
                // Configure the notification channel.
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            // The first-start path marks the start as done and records the privacy policy as
            // viewed, before any game is chosen.
            Preferences.setIsFirstStart(this, false);
            GdprManager.setPrivacyPolicyUpdateViewed();

            // Games are checked in the order WWF1Game, WWF2Game, WWF3Game, so the last entry is
            // the highest-numbered installed game.
            List<Game> supportedGames = new ArrayList<>();

            if (PackageUtils.isPackageInstalled(this, QuickSwitch.getGamePackageName(Game.WWF1Game))) {
                supportedGames.add(Game.WWF1Game);
            }

            if (PackageUtils.isPackageInstalled(this, QuickSwitch.getGamePackageName(Game.WWF2Game))) {
                supportedGames.add(Game.WWF2Game);
            }

            if (PackageUtils.isPackageInstalled(this, QuickSwitch.getGamePackageName(Game.WWF3Game))) {
                supportedGames.add(Game.WWF3Game);
            }

            // Default to the newest installed game, or WWF2 when none of the games is installed
            Game defaultGame = supportedGames.isEmpty() ? Game.WWF2Game : supportedGames.get(supportedGames.size() - 1);

            // If we have more than one game possibility then show the game picker dialog box
            if (supportedGames.size() > 1) {
                // Let the user select the game they want to play
                GameSelectDialogFragment gameSelectDialog = GameSelectDialogFragment.newInstance(true);
                // The picker marks a game as selected, resets the user training file, stores the
                // choice and then closes itself by looking up its own tag.
                gameSelectDialog.setSelectGameListener(new SelectGameListener() {
                    @Override
                    public void onGameSelected(Game game) {
                        Preferences.setHasSelectedAGame(TitleActivity.this, true);

                        ScreenshotTools.resetUserTrainingFile(TitleActivity.this);

                        Preferences.setSelectedGame(TitleActivity.this, game);

                        GameSelectDialogFragment gameSelectDialog = (GameSelectDialogFragment) TitleActivity.this.getFragmentManager().findFragmentByTag(TitleActivity.GAME_DIALOG_KEY);
                        gameSelectDialog.dismiss();
                    }
                });
                gameSelectDialog.show(getFragmentManager(), TitleActivity.GAME_DIALOG_KEY);
            } else {
                // If not just set the only game as the game that is selected to play
                Preferences.setHasSelectedAGame(this, true);
                Preferences.setSelectedGame(this, defaultGame);
            }
        }
        // Runs on every start after the what's new check above has read the flag.
        Preferences.setShowWhatsNew(this, false);

        try {
            // versionCode is compared with the stored version. When they differ, the training file
            // is reset once and the new code is stored. Any exception, including a package lookup
            // failure, is swallowed and startup goes on without the reset.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int version = pInfo.versionCode;
            int lastVersion = Preferences.getLastVersion(this);
            if (version != lastVersion) {
                // A new version has been detected - reset user training
                Log.d("Version", "New version detected");
                ScreenshotTools.resetUserTrainingFile(this);
                Preferences.setLastVersion(this, version);
            }
        } catch (Exception e) {

        }

        CustomDictionaryManager customDictionaryManager = CustomDictionaryManager.getInstance(this);
        // The server word lists are reset only when the stored embedded version is lower than
        // EMBEDDED_WWF_ENGLISH_VERSION. The constant is then stored so the reset does not repeat.
        if (Preferences.getCurrentEmbeddedDictionaryVersion(this) < TitleActivity.EMBEDDED_WWF_ENGLISH_VERSION) {
            customDictionaryManager.resetServerWords(this);
        }

        Preferences.setCurrentEmbeddedDictionaryVersion(this, TitleActivity.EMBEDDED_WWF_ENGLISH_VERSION);

        // Check to see if we should go check for a server dictionary update
        long timeServerDictionaryLastUpdated = Preferences.getTimeServerDictionaryLastChecked(this);
        long currentTime = System.currentTimeMillis();
        // If the last check was at time T, a start at T plus 86,400,001 ms passes the test. The
        // new time is stored before the fetch starts, so a failed fetch still waits a full
        // interval before the next try.
        if ((timeServerDictionaryLastUpdated + TitleActivity.TIME_TO_WAIT_SINCE_LAST_SERVER_CHECK) < currentTime) {
            Preferences.setTimeServerDictionaryLastChecked(this, currentTime);

            // A fresh single-thread executor is made for each check, and the task shuts it down at
            // its end so the thread can finish.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> {
                // We only support English for now
                WordGame game = WordGame.WORDS_WITH_FRIENDS;
                Language language = Language.ENGLISH;
                // If the local version is 5 and the server has 7, the changes since 5 are fetched.
                // On success, 7 is stored first and then the added and removed words are applied
                // to the custom dictionary.
                int latestVersionOnServer = UpgradableDictionaryManager.fetchLatestVersion(game, language);
                int locallyInstalledVersion = Preferences.getCurrentlyInstalledDictionaryVersion(this);
                if (locallyInstalledVersion < latestVersionOnServer) {
                    // Go get the latest changes
                    DictionaryUpgradeDTO upgradeData = UpgradableDictionaryManager.getLatestDictionaryChanges(locallyInstalledVersion, game, language);
                    if (upgradeData.didSucceed()) {
                        Preferences.setCurrentlyInstalledDictionaryVersion(this, latestVersionOnServer);

                        customDictionaryManager.addServerWords(upgradeData.getAddedWords(), this);
                        customDictionaryManager.addServerRemovedWords(upgradeData.getRemovedWords(), this);
                    }
                }

                executor.shutdown();
            });
        }

        Intent incomingIntent = getIntent();
        String action = incomingIntent.getAction();
        String type = incomingIntent.getType();
        // Either the screenshot_key extra or an ACTION_SEND with any MIME type forwards the whole
        // incoming intent to AssistActivity, nested under the share_intent extra.
        if (incomingIntent.hasExtra("screenshot_key") || (Intent.ACTION_SEND.equals(action) && type != null)) {
            Intent startAssistIntent = new Intent(this, AssistActivity.class);
            startAssistIntent.putExtra("share_intent", incomingIntent);
            this.startActivity(startAssistIntent);
        }
    }

    /**
     * Turns on the ad consent that onCreate switched off at the start. Runs as a GdprManager
     * queued task.
     */
    private void initializePersonalizedAds() {
        PrivacyCenterActivity.setAdConsent(true, this);
    }

    /**
     * Users outside GDPR with no stored permissions are granted both permissions. The consent
     * dialog is shown only when GdprManager reports it is needed and no gdprDialog fragment is
     * already attached, which avoids stacking a second copy. Otherwise the queued tasks run
     * straight away.
     */
    private void runGdprCompliancy() {
        // Users outside of GDPR with no stored permissions get full consent by default
        if (!GdprManager.isCoveredUnderGdpr() && GdprManager.getSetPermissions().isEmpty()) {
            GdprManager.setConsentGiven(this.getString(R.string.permission_app_analytics), true);
            GdprManager.setConsentGiven(this.getString(R.string.permission_personalized_advertising), true);
        }

        if (GdprManager.needsToSeeGdpr() && this.getFragmentManager().findFragmentByTag("gdprDialog") == null) {
            new GdprDialog()
                    .addCard(this.getResources().getStringArray(R.array.personalized_advertising))
                    .addCard(this.getResources().getStringArray(R.array.app_analytics))
                    .show(this.getFragmentManager(), "gdprDialog");
        } else {
            GdprManager.runQueuedTasks();
        }
    }

    /**
     * Crashlytics, Google Analytics and Firebase Analytics are switched together according to the
     * stored analytics preference, so all three are always either on or off.
     */
    private void startAnalytics() {
        if (Preferences.getAnalyticsEnabled(this)) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            GoogleAnalytics.getInstance(this).setAppOptOut(false);
            this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            GoogleAnalytics.getInstance(this).setAppOptOut(true);
            this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The AdManager belongs to the application but is destroyed along with this activity.
        AdManager adManager = ((SnapAssistWwfApplication) this.getApplicationContext()).getAdManager();
        if (adManager != null) {
            adManager.destroy();
        }

        if (this.mBillingInterface != null) {
            this.mBillingInterface.onDestroy();
        }

        // Detaching the activity keeps stored purchase messages from reaching a destroyed
        // instance. The next onResume attaches a new one.
        this.mAsyncHandler.setActivity(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        String type = intent.getType();

        // The checks are exclusive and tried in this order. Only the screenshot help extra is
        // removed after it is handled.
        if (intent.hasExtra(TitleActivity.UPGRADE_INTENT_KEY)) {
            this.onShowUpgradeDialog();
        } else if (intent.hasExtra(TitleActivity.SCREENSHOT_HELP_INTENT_KEY)) {
            this.onShowScreenshotHelpDialog();
            intent.removeExtra(TitleActivity.SCREENSHOT_HELP_INTENT_KEY);
        } else if (intent.hasExtra("screenshot_key") || (Intent.ACTION_SEND.equals(action) && type != null)) {
            Intent startAssistIntent = new Intent(this, AssistActivity.class);
            startAssistIntent.putExtra("share_intent", intent);
            this.startActivity(startAssistIntent);
        }
    }

    private void onShowScreenshotHelpDialog() {
        ScreenshotHelpDialogFragment dialog = ScreenshotHelpDialogFragment.newInstance();
        dialog.show(this.getFragmentManager(), TitleActivity.SCREENSHOT_HELP_DIALOG_KEY);
    }

    /**
     * When the AD_FREE price still equals the default_price string, a message without a price is
     * shown. Otherwise the price string is formatted into the message, and the GOOGLE store build
     * uses its own wording in both cases. The Yes and No buttons return to onButtonPress under
     * REMOVE_ADS_DIALOG_KEY.
     */
    private void onShowUpgradeDialog() {
        GenericDialogFragment.Builder dialogBuilder = new GenericDialogFragment.Builder(this);
        dialogBuilder.setTitle(R.string.upgrade);
        dialogBuilder.setTitleImage(R.drawable.inset_pro_dialog);

        if (BillingState.getFeaturePrice(Feature.AD_FREE).equals(this.getString(R.string.default_price))) {
            if (Constants.VERSION == AppStore.GOOGLE) {
                dialogBuilder.setMessage(R.string.upgrade_no_price_msg_google);
            } else {
                dialogBuilder.setMessage(R.string.upgrade_no_price_msg);
            }
        } else {
            if (Constants.VERSION == AppStore.GOOGLE) {
                dialogBuilder.setMessage(String.format(this.getString(R.string.upgrade_msg_google), BillingState.getFeaturePrice(Feature.AD_FREE)));
            } else {
                dialogBuilder.setMessage(String.format(this.getString(R.string.upgrade_msg), BillingState.getFeaturePrice(Feature.AD_FREE)));
            }
        }
        dialogBuilder.setPositiveButton(this.getString(R.string.yes));
        dialogBuilder.setNegativeButton(this.getString(R.string.no));

        dialogBuilder.create().show(this.getFragmentManager(), TitleActivity.REMOVE_ADS_DIALOG_KEY);
    }

    private void onShowWhatsNewDialog() {
        WhatsNewDialogFragment dialog = WhatsNewDialogFragment.newInstance();
        dialog.show(this.getFragmentManager(), TitleActivity.WHATS_NEW_DIALOG_KEY);
    }

    /**
     * The update listener registration is removed and the purchase handler is paused until
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((SnapAssistWwfApplication) this.getApplicationContext()).setUpdateListener(null);

        mAsyncHandler.pause();

        if (this.mBillingInterface != null) {
            this.mBillingInterface.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager permissionManager = ((SnapAssistWwfApplication)this.getApplicationContext()).getPermissionManager();

        // grantResults can be empty when a request is interrupted, so each case checks the length
        // before reading the first entry.
        switch (requestCode) {
            case PermissionManager.READ_EXTERNAL_STORAGE_PERMISSION_INTENT:
                // Storage granted: if shake-for-screenshot is on but screenshots are not enabled,
                // screenshot permission is requested first and the case ends there. Otherwise the
                // game is opened only when notification permission is missing. Storage denied
                // shows the permission-required dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Preferences.getShakeForScreenshot(this)) {
                        if (!OverlayService.isScreenshotEnabled()) {
                            // Since we now have permission let's go ahead and get screenshot permission back
                            permissionManager.showShakeScreenshotActivity();
                            break;
                        }
                    }

                    if (permissionManager.doesNotHaveNotificationPermission()) {
                        // Go to the game
                        TitleFragment titleFragment = (TitleFragment) this.getFragmentManager().findFragmentByTag(TITLE_FRAGMENT_TAG);
                        titleFragment.switchToGame();
                    }
                } else {
                    permissionManager.createPermissionRequiredDialog();
                }

                break;
            case PermissionManager.READ_EXTERNAL_STORAGE_GALLERY_PERMISSION_INTENT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent(TitleActivity.this, GalleryActivity.class);
                    this.startActivity(galleryIntent);
                }
                break;
            // Notification granted lets the title fragment go on to the game. If it is denied and
            // shake screenshots are on but not enabled, the game switch is held back and the
            // screenshot permission screen opens with switch_to_game set. Otherwise QuickSwitch
            // switches straight away.
            case PermissionManager.NOTIFICATION_REQUEST_CODE:
                // The title fragment keeps the flow of the training or game after the notification permission request,
                // so tell it whether the user accepted or not.
                TitleFragment titleFragment = (TitleFragment)this.getFragmentManager().findFragmentByTag(TitleActivity.TITLE_FRAGMENT_TAG);

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Allow the user to proceed to the game
                    titleFragment.setGoToGame(true);
                } else {
                    if (Preferences.getShakeForScreenshot(this)) {
                        if (!OverlayService.isScreenshotEnabled()) {
                            // Ask for screenshot permission before switching to the game
                            titleFragment.setGoToGame(false);
                            Intent intent = new Intent(this, ScreenshotPermissionActivity.class);
                            intent.putExtra("switch_to_game", true);
                            startActivity(intent);
                            break;
                        }
                    }
                    QuickSwitch.onQuickSwitch(this, null, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so isSaveInstanceStateCalled reports false again once the activity is
        // active.
        this.mIsSaveInstanceStateCalled = false;

        ((SnapAssistWwfApplication)this.getApplicationContext()).setUpdateListener(this);

        NotificationManager notificationManager = ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE));
        // Cancels every notification this app has posted whenever the title screen comes to the
        // front.
        notificationManager.cancelAll();

        // The activity is attached before resume so that any purchase messages stored while paused
        // have a target.
        this.mAsyncHandler.setActivity(this);
        this.mAsyncHandler.resume();

        if (mBillingInterface != null) {
            mBillingInterface.onResume();
        }

        GameSelectDialogFragment gameSelectDialogFragment = (GameSelectDialogFragment) this.getFragmentManager().findFragmentByTag(TitleActivity.GAME_DIALOG_KEY);
        // The game picker is closed if a game was already recorded as selected by the time the
        // activity resumes.
        if (gameSelectDialogFragment != null && Preferences.getHasSelectedAGame(this)) {
            // If we have already selected a game close this dialog
            gameSelectDialogFragment.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mIsSaveInstanceStateCalled = true;
    }

    /**
     * Passes the update request to the application, with this activity supplied as the host.
     */
    @Override
    public void startAppUpdate(AppUpdateInfo updateInfo, int updateType) {
        ((SnapAssistWwfApplication)this.getApplicationContext()).onStartAppUpdate(updateInfo, updateType, this);
    }
}
