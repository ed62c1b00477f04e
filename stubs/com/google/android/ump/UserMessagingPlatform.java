// Stand-in for Google's User Messaging Platform: no consent form is required, so none is shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {
    }

    // One per application, as in the real SDK.
    public static ConsentInformation getConsentInformation(Context context) {
        Context application = context.getApplicationContext();
        if (sConsentInformation == null || sConsentInformation.mApplication != application)
            sConsentInformation = new ConsentInformation(application);
        return sConsentInformation;
    }

    // The form is not required: the listener is called later on the main thread with no error.
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
