/*
 * Sends analytics to Firebase only when the GDPR manager is initialised and the user has consented
 * to the permission named by the app's analytics string resource. Otherwise each call returns
 * without logging anything.
 */
package com.sytetor.snapcheats.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.snapcheats.common.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {
    /**
     * Logs one event named eventName, carrying action and label as string parameters. Example:
     * ("user_interaction", "modified_word_pressed", word) logs one event with both strings
     * attached.
     */
    public static void sendEvent(Context context, String eventName, String action, String label) {
        //Check if user gave consent
        if (GdprManager.isInitialized() && GdprManager.hasGivenConsentFor(context.getString(R.string.permission_app_analytics))) {
            Bundle params = new Bundle();
            params.putString("action",action);
            params.putString("label", label);
            FirebaseAnalytics.getInstance(context).logEvent(eventName,params);
        }
    }

    /**
     * Works like sendEvent, and also adds value as a long parameter under the key "value".
     */
    public static void sendTiming(Context context, String eventName, String action, String label, long value) {
        //Check if user gave consent
        if (GdprManager.isInitialized() && GdprManager.hasGivenConsentFor(context.getString(R.string.permission_app_analytics))) {
            Bundle params = new Bundle();
            params.putString("action",action);
            params.putString("label", label);
            params.putLong("value", value);
            FirebaseAnalytics.getInstance(context).logEvent(eventName,params);
        }
    }

    public static void sendScreenView(Activity activity, String screenTitle) {
        //Check if user gave consent
        if (GdprManager.isInitialized() && GdprManager.hasGivenConsentFor(activity.getString(R.string.permission_app_analytics))) {
            // The screen title is passed as both the screen name and the screen class override.
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenTitle,screenTitle);
        }
    }
}
