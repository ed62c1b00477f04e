/*
 * Takes a screenshot through OverlayService and asks for capture permission first when needed.
 * When capture is off, onResume starts ScreenshotPermissionActivity once; if capture is still off
 * on the next resume, it removes the task. When capture is on, it starts the services a single
 * time. onStop takes the shot if the activity leaves before that, and a new intent carrying the
 * finish extra removes the task.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class TakeScreenshotActivity extends Activity {
    /**
     * Keeps onResume and onStop from starting the services twice.
     */
    private boolean mHasTakenScreenshot = false;
    private boolean mHasAskedForPermission = false;

    public static String SHOULD_FINISH_ACTIVITY_KEY = "should_finish";

    private void startScreenshotServices() {
        mHasTakenScreenshot = true;

        Intent niceOverlayServiceIntent = new Intent(this, NiceOverlayService.class);
        Intent captureOverlayServiceIntent = new Intent(this, OverlayService.class);

        // Which force extra is sent depends on whether NiceOverlayService is running; the capture
        // service is started before that service is stopped.
        if( NiceOverlayService.isRunning ) {
            captureOverlayServiceIntent.putExtra(OverlayService.FORCE_TAKE_SCREENSHOT_KEY, true);
        }
        else {
            captureOverlayServiceIntent.putExtra(OverlayService.FORCE_TAKE_SCREENSHOT_IN_APP_KEY, true);
        }
        startService(captureOverlayServiceIntent);

        stopService(niceOverlayServiceIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent.hasExtra(SHOULD_FINISH_ACTIVITY_KEY)) {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(OverlayService.isScreenshotEnabled() == false) {
            if(mHasAskedForPermission == false) {
                mHasAskedForPermission = true;

                Intent requestPermissionIntent = new Intent(this, ScreenshotPermissionActivity.class);
                requestPermissionIntent.putExtra(ScreenshotPermissionActivity.STAY_IN_APP_KEY, true);
                startActivity(requestPermissionIntent);
            }
            else {
                finishAndRemoveTask();
            }
        }
        else {
            if(mHasTakenScreenshot == false) {
                startScreenshotServices();
            }
        }
    }

    @Override
    public void onStop() {
        // If we are stopping before the screenshot was taken and screenshots
        // are enabled, take it now.
        if( mHasTakenScreenshot == false && OverlayService.isScreenshotEnabled() ) {
            startScreenshotServices();
        }

        super.onStop();
    }
}
