package com.sytetor.snapcheats.wwf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.sytetor.gdprmanager.GdprDialog;
import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.ui.PauseHandler;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.ads.metadata.MetaData;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This class displays the privacy center activity.
 * The user can allow and deny access to tracking and data.
 */
public class PrivacyCenterActivity extends AppCompatActivity
{
    /** The key of the app analytics permission. */
    private static final String APP_ANALYTICS = "app_analytics";

    /** The key of the error dialog. */
    private static final String ERROR_CMP_KEY = "error_dialog_key";

    /** The key of the personalized advertising permission. */
    private static final String PERSONALIZED_ADVERTISING = "personalized_advertising";

    /** The dialog ID to show the restart dialog. */
    private static final int RESTART_DIALOG_ID = 0x01;

    /** The asynchronous handler to handle the restart UI from a background thread. */
    private RestartHandler mAsyncHandler = new RestartHandler();

    /** True if {@code onSaveInstanceState} was called; false otherwise. */
    private boolean mIsSaveInstanceStateCalled = false;


    /** Configures the app analytics layout and, if requested, the analytics services. */
    private void configureAppAnalytics(
            ConstraintLayout layout, boolean isAllowed, boolean initialize)
    {
        ((TextView)layout.findViewById(R.id.textViewPermissionName)).setText(R.string.app_analytics);

        // The secure setting can come back null, which the concatenation shows as "null" after the
        // label.
        String androidId = "Crashlytics: " +
                Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        ((TextView)layout.findViewById(R.id.textViewData)).setText(androidId);

        // Only onGDPRDialogClosed passes true; the call from onCreate just draws the card, so
        // opening this screen never changes collection state.
        if(initialize)
        {
            //Set the Google Analytics App Opt Out status
            GoogleAnalytics.getInstance(this).setAppOptOut(!isAllowed);

            //Set the Firebase Analytics App Opt Out status
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            // Google Analytics takes an opt-out flag and Firebase an enabled flag, so the two
            // calls pass isAllowed with opposite signs.
            analytics.setAnalyticsCollectionEnabled(isAllowed);

            if (isAllowed)
            {
            	//If permission was granted, enable Crashlytics collection
            	FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }
            else
            {
            	//If permission was not granted, disable Crashlytics collection and
	            //reset the Firebase analytics instance
            	FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
	            // Withdrawing consent also clears analytics data Firebase already holds on the
	            // device and resets its app instance ID, so a later opt-in starts under a new ID.
	            analytics.resetAnalyticsData();
            }
        }
    }


    /** Configures the personalized advertising layout. */
    private void configurePersonalizedAdvertising(
            ConstraintLayout layout, final boolean isAllowed, boolean initialize)
    {
        ((TextView)layout.findViewById(R.id.textViewPermissionName)).setText(R.string.personalized_advertising);

        // The label and a space are built first; if the lookup below fails, the card shows only
        // this prefix.
        final StringBuilder adIdText = new StringBuilder(getString(R.string.ad_identifier)).append(" ");

        final PrivacyCenterActivity activity = this;
        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on
        // AsyncTask's background executor and the text is set back on the UI thread.
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertisingId = adInfo.getId();
                    // A null ID is appended as the text "null".
                    adIdText.append(advertisingId);
                }
                catch (Exception e)
                {
                    // Any failure is only logged; the UI update below still runs.
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((TextView) layout.findViewById(R.id.textViewData)).setText(adIdText.toString());
                    }
                });
            }
        });
    }


    /** Configures the state of the text view based on whether the data collection is allowed. */
    private void configureTextViewState(TextView field, boolean isAllowed)
    {
        if (isAllowed)
        {
            field.setText(getString(R.string.accepted));
            field.setTextColor(getResources().getColor(R.color.text_focused));
        }
        else
        {
            field.setText(getString(R.string.declined));
            field.setTextColor(getResources().getColor(R.color.text_declined));
        }
    }


    /**
     * Inflates an instance of P.C. item layout.
     *
     * @param inflater The layout inflater.
     * @return The privacy center item layout.
     */
    private ConstraintLayout inflateItem(LayoutInflater inflater)
    {
        ConstraintLayout layout = new ConstraintLayout(this);
        // Passing the wrapper as root attaches the inflated item to it, so the wrapper, not the
        // item's own root view, is returned.
        inflater.inflate(R.layout.privacy_center_item, layout);

        return layout;
    }


    /**
     * Called after the user has saved the preferences. Updates the content and services,
     * then asks for the restart dialog to be shown.
     */
    private void onGDPRDialogClosed()
    {
        // Putting null through the editor removes the "IABTCF_TCString" entry from the default
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IABTCF_TCString", null).apply();
        // initialize=true here is what pushes the analytics choice to the analytics and crash
        // reporting services; the ad networks follow in updateServiceState.
        updateUIState(true);
        updateServiceState();

        // The restart dialog goes through mAsyncHandler, which is paused in onPause and resumed in
        // onResume, instead of being shown directly.
        Message msg = new Message();
        msg.what = RESTART_DIALOG_ID;
        mAsyncHandler.sendMessage(msg);
    }


    /**
     * Sets the status of the personalized advertisement consent for the ad networks.
     * @param isAllowed Whether personalized advertising is allowed.
     * @param context The context.
     */
    public static void setAdConsent(boolean isAllowed, Context context)
    {
        MetaData gdprMetaData = new MetaData(context);
        // The same consent value is written under both "gdpr.consent" and "privacy.consent", each
        // on its own MetaData with its own commit.
        gdprMetaData.set("gdpr.consent", isAllowed);
        gdprMetaData.commit();

        //Set for UnityAds
        MetaData privacyMetaData = new MetaData(context);
        privacyMetaData.set("privacy.consent", isAllowed);
        privacyMetaData.commit();

        //Set for AppLovin
        AppLovinPrivacySettings.setHasUserConsent(isAllowed, context);

        //Set for Facebook Audience Network
        if (isAllowed)
        {
            // Consent clears the options with an empty array; without it, only "LDU" is passed,
            // through the overload with two numeric arguments, both 0 here.
            AdSettings.setDataProcessingOptions(new String[] {});
        }
        else
        {
            AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
        }
    }


    /** Shows the dialog recommending the user to restart the app. */
    private void showRestartDialog()
    {
        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(this);
        builder.setTitle(getString(R.string.restart_recommended));
        builder.setTitleImage(R.drawable.inset_error_dialog);
        builder.setMessage(getString(R.string.restart_recommended_msg));
        builder.setDismissButton(getString(R.string.ok));
        GenericDialogFragment dialogFragment = builder.create();
        dialogFragment.show(getFragmentManager(), "restart_dialog");
    }


    /** Updates the last modified field with the user's latest consent update time. */
    private void updateLastModified()
    {
        // The pattern gives the abbreviated month, unpadded day and full year, then 12-hour time
        // with AM/PM directly after the minutes; names follow the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, y 'at' h:mma");
        String dateText = dateFormat.format(GdprManager.lastModified);

        ((TextView) findViewById(R.id.textViewLastModified)).setText(dateText);
    }


    /** Updates the services when the user consents/denies permission. */
    private void updateServiceState()
    {
        // Only the personalized advertising permission reaches the ad networks; analytics consent
        // is applied in configureAppAnalytics.
        boolean personalized = GdprManager.hasGivenConsentFor(getString(R.string.permission_personalized_advertising));
        setAdConsent(personalized, this);
    }


    /** Updates the permission cards and last modified time. */
    private void updateUIState(boolean initialize)
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        HashMap<String, Boolean> permissions = GdprManager.getSetPermissions();

        LinearLayout itemList = findViewById(R.id.itemList);
        // Cards are rebuilt from scratch on every call; without this a second call would append
        // duplicates.
        itemList.removeAllViews();

        // HashMap iteration order is undefined, so the card order is not fixed.
        for (Map.Entry<String, Boolean> entry : permissions.entrySet())
        {
            ConstraintLayout layout = inflateItem(inflater);

            // Keys other than "app_analytics" and "personalized_advertising" still get a card,
            // left unconfigured.
            switch (entry.getKey())
            {
                case APP_ANALYTICS:
                    configureAppAnalytics(layout, entry.getValue(), initialize);
                    break;

                case PERSONALIZED_ADVERTISING:
                    configurePersonalizedAdvertising(layout, entry.getValue(), initialize);
                    break;
            }

            itemList.addView(layout);
        }

        updateLastModified();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_center);

        // The map is read once here; the Change Consent listener builds its dialog cards from this
        // snapshot.
        final HashMap<String, Boolean> permissions = GdprManager.getSetPermissions();

        //Set up the Change Consent button
        findViewById(R.id.buttonChangeConsent).setOnClickListener(new View.OnClickListener()
        {
            private void handleConsentFormError(@Nullable FormError error)
            {
                if(error != null)
                {
                    // Showing a fragment after onSaveInstanceState throws IllegalStateException,
                    // so the error dialog is skipped while state is saved.
                    if(!mIsSaveInstanceStateCalled)
                    {
                        GenericDialogFragment dialog = GenericDialogFragment.showErrorDialog(
                                PrivacyCenterActivity.this,
                                getString(R.string.cmp_error));
                        dialog.show(getFragmentManager(), ERROR_CMP_KEY);
                    }
                    // On a form error the stored consents stay as they were and no restart dialog
                    // is offered.
                    return;
                }

                // The cast fails unless the application context is a SnapAssistWwfApplication.
                SnapAssistWwfApplication app = (SnapAssistWwfApplication)getApplicationContext();
                GdprManager.setConsentGiven(getString(R.string.permission_personalized_advertising),
                    app.hasPersonalAdConsent());

                GdprManager.setConsentGiven(getString(R.string.permission_app_analytics),
                        app.hasAnalyticConsent());

                onGDPRDialogClosed();
            }

            @Override
            public void onClick(View v)
            {
                // Users under GDPR get the User Messaging Platform privacy options form, whose
                // outcome is copied into GdprManager; others get GdprDialog with one card per
                // stored permission.
                if(GdprManager.isCoveredUnderGdpr())
                {
                    UserMessagingPlatform.showPrivacyOptionsForm(
                        PrivacyCenterActivity.this,
                        error -> handleConsentFormError(error)
                    );
                }
                else
                {
                    GdprDialog gdprDlg = new GdprDialog();

                    for (String key : permissions.keySet())
                    {
                        switch (key)
                        {
                            case APP_ANALYTICS:
                                gdprDlg.addCard(getResources().getStringArray(R.array.app_analytics));
                                break;

                            case PERSONALIZED_ADVERTISING:
                                gdprDlg.addCard(getResources().getStringArray(R.array.personalized_advertising));
                                break;
                        }
                    }

                    // Any dismissal of the dialog is treated as saving the choices.
                    gdprDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            onGDPRDialogClosed();
                        }
                    });

                    gdprDlg.show(getFragmentManager(), "gdprDialog");
                }

            }

        });

        //Set up the GDPR dialog listener
        GdprDialog gdprDlg = (GdprDialog)getFragmentManager().findFragmentByTag("gdprDialog");
        // A GdprDialog restored by the fragment manager is a new instance without this listener,
        // so it is re-attached so its dismissal still reaches onGDPRDialogClosed.
        if(gdprDlg != null)
        {
            gdprDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    onGDPRDialogClosed();
                }
            });
        }

        //Set up the privacy policy button
        findViewById(R.id.buttonPrivacyPolicy).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appstudio.example/privacy/apps"));
                startActivity(intent);
            }

        });

        //Initialize the user interface to display the permissions
        updateUIState(false);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops the reference so the handler does not hold a destroyed activity; onResume sets the
        // new one.
        mAsyncHandler.setActivity(null);
    }


    @Override
    public void onPause()
    {
        super.onPause();

        mAsyncHandler.pause();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        //Clear saved instance state flag
        mIsSaveInstanceStateCalled = false;

        //Resume the mAsyncHandler
        mAsyncHandler.setActivity(this);
        // setActivity must come before resume() because processMessage calls showRestartDialog on
        // the stored activity.
        mAsyncHandler.resume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        //Set the instance state flag
        mIsSaveInstanceStateCalled = true;
    }


    /**
     * This class handles asynchronous UI operations from background threads.
     */
    private static class RestartHandler extends PauseHandler
    {
        /** The calling activity. */
        protected PrivacyCenterActivity activity;


        /** Ties this handler to the P.C. activity. */
        final void setActivity(PrivacyCenterActivity activity)
        {
            this.activity = activity;
        }


        @Override
        protected boolean storeMessage(Message message)
        {
            // Every message is kept, whatever its code.
            return true;
        }


        @Override
        protected void processMessage(Message msg)
        {
            // Only RESTART_DIALOG_ID is acted on; other codes are dropped.
            if(msg.what == RESTART_DIALOG_ID)
            {
                activity.showRestartDialog();
            }
        }
    }
}
