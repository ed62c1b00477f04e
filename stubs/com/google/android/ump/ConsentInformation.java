// Stand-in for UMP's ConsentInformation: an update always succeeds, after which ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    final Context mApplication;
    private boolean mUpdated;

    ConsentInformation(Context application) {
        mApplication = application;
    }

    public boolean canRequestAds() {
        return mUpdated;
    }

    // Like the real SDK, the answer arrives later on the main thread.
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mUpdated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
