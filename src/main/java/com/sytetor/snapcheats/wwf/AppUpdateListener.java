/*
 * Callback pair for an in-app update: a request to start one with its update type, and the
 * outcome.
 */
package com.sytetor.snapcheats.wwf;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface AppUpdateListener {
    void startAppUpdate(AppUpdateInfo appUpdateInfo, int updateType);
    void onAppUpdateComplete(boolean successfulUpdate);
}
