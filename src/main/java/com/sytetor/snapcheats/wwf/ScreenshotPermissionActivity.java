/*
 * Gets the user's screen-capture consent through MediaProjection, then moves on according to the
 * intent extras. onCreate reads the extras and turns away a fresh launch while another prompt is
 * up. It then shows either an explanation dialog, until the first grant, or the system capture
 * prompt directly; closing the dialog starts the same prompt. onActivityResult hands a grant to
 * OverlayService or turns off shake-for-screenshot on denial, then quick-switches, asks for
 * notification permission, or finishes. The PermissionManager's showing flag is shared across
 * launches: it is set at the end of onCreate and cleared on any activity result.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.wwf.ui.ShakePermissionDialogFragment;
import com.sytetor.snapcheats.wwf.util.PermissionManager;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

/**
 * A lightweight Activity to request MediaProjection permissions.
 */
public class ScreenshotPermissionActivity extends Activity implements GenericDialogFragment.GenericDialogFragmentListener {

    private static final String SHAKE_PERMISSION_DIALOG_KEY = "shake_permission_dialog";
    /**
     * Request code for the capture prompt; a result with any other code only clears the showing
     * flag.
     */
    private static final int REQUEST_SCREENSHOT = 59706;
    /**
     * Read with a default of true, so the explanation dialog keeps showing until the first grant
     * stores false.
     */
    private static final String NEEDS_TO_SEE_SHAKE_PERMISSION_KEY = "needs_to_see_shake_permission";
    public static final String SWITCH_TO_GALLERY_KEY = "switch_to_gallery";
    public static final String SWITCH_TO_GAME_KEY = "switch_to_game";
    /**
     * Only whether this extra is present is checked in onCreate; its value is ignored.
     */
    public static final String SWITCH_TO_GAME_AND_TAKE_SCREENSHOT_KEY = "switch_to_game_and_take_screenshot";
    public static final String SWITCH_BUNDLE_KEY = "switch_bundle";
    public static final String STAY_IN_APP_KEY = "stay_in_app";
    /**
     * These fields are filled from the launching intent's extras in onCreate and keep false or
     * null when an extra is absent.
     */
    boolean mSwitchToGame = false;
    boolean mSwitchToGameAndTakeScreenshot = false;
    boolean mSwitchToGallery = false;
    boolean mStayInApp = false;
    Bundle mBundle = null;

    /**
     * The capture prompt starts only when the dialog closes, through its listener, not when the
     * dialog is shown.
     */
    private void onShowScreenshotPermissionDialog() {
        ShakePermissionDialogFragment shakeDialog = ShakePermissionDialogFragment.newInstance();
        shakeDialog.setShakePermissionDialogFragmentListener(new ShakePermissionDialogFragment.ShakePermissionDialogFragmentListener() {
            @Override
            public void onDialogClosed() {
                MediaProjectionManager projectionManager =
                        (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

                startActivityForResult(
                        projectionManager.createScreenCaptureIntent(),
                        REQUEST_SCREENSHOT);
            }
        });
        shakeDialog.show(getFragmentManager(), SHAKE_PERMISSION_DIALOG_KEY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionManager permissionManager = ((SnapAssistWwfApplication) getApplicationContext()).getPermissionManager();

        // Cleared for every request code, so later launches are no longer turned away in onCreate.
        permissionManager.setIsShowingOverlayPermissionDialog(false);

        if (requestCode == REQUEST_SCREENSHOT) {
            if(resultCode == Activity.RESULT_OK) {
                // The result code and data intent carry the grant that OverlayService needs to
                // capture the screen.
                OverlayService.enableScreenshots(resultCode, data);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(NEEDS_TO_SEE_SHAKE_PERMISSION_KEY, false);
                editor.apply();

                // This case switches and screenshots here; the check below then skips the game
                // branch and only finishes.
                if(mSwitchToGameAndTakeScreenshot) {
                    QuickSwitch.onQuickSwitch(this, mBundle, true);
                }
            }
            else {
                // A denied or cancelled prompt turns the shake setting off.
                Preferences.setShakeForScreenshot(this, false);
            }

            // Reached after either a grant or a denial. If notification permission is missing and
            // was never asked for, the explanation dialog shows and its button lands in
            // onButtonPress. If it was asked before, the system request's result lands in
            // onRequestPermissionsResult. In both cases the activity stays open; only when the
            // permission is already held does it switch and finish.
            if(mSwitchToGame && !mSwitchToGameAndTakeScreenshot) {
                if (permissionManager.doesNotHaveNotificationPermission() && !permissionManager.hasAskedForNotificationPermission()) {
                    permissionManager.showNotificationPermissionExplanation();
                }
                else if (permissionManager.doesNotHaveNotificationPermission()) {
                    permissionManager.requestNotificationPermission();
                }
                else {
                    QuickSwitch.onQuickSwitch(this, mBundle, false);
                    finish();
                }
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onButtonPress(String tag, GenericDialogFragment.GenericDialogFragmentButton button) {
        // Presses from dialogs with other tags are ignored and leave the activity open.
        if(tag.equals(PermissionManager.NOTIFICATION_PERMISSIONS_DIALOG_KEY)) {
            PermissionManager permissionManager = ((SnapAssistWwfApplication) getApplicationContext()).getPermissionManager();
            permissionManager.requestNotificationPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionManager permissionManager = ((SnapAssistWwfApplication) getApplicationContext()).getPermissionManager();

        // The flag is set at the end of onCreate and cleared in onActivityResult. A new launch
        // while an earlier one's prompt is showing ends here; a recreated one goes on.
        if(savedInstanceState == null && permissionManager.isShowingOverlayPermissionDialog()) {
            finish();
            return;
        }

        if(getIntent().hasExtra(SWITCH_TO_GALLERY_KEY)) {
            mSwitchToGallery = getIntent().getBooleanExtra(SWITCH_TO_GALLERY_KEY, false);
        }

        if(getIntent().hasExtra(SWITCH_TO_GAME_KEY)) {
            mSwitchToGame = getIntent().getBooleanExtra(SWITCH_TO_GAME_KEY, false);
        }

        if(getIntent().hasExtra(SWITCH_BUNDLE_KEY)) {
            // Stays null when the extra is absent and is handed to QuickSwitch as it is.
            mBundle = getIntent().getParcelableExtra(SWITCH_BUNDLE_KEY);
        }

        if(getIntent().hasExtra(SWITCH_TO_GAME_AND_TAKE_SCREENSHOT_KEY)) {
            mSwitchToGameAndTakeScreenshot = true;
        }

        if(getIntent().hasExtra(STAY_IN_APP_KEY)) {
            mStayInApp = getIntent().getBooleanExtra(STAY_IN_APP_KEY, false);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.getBoolean(NEEDS_TO_SEE_SHAKE_PERMISSION_KEY, true)) {
            onShowScreenshotPermissionDialog();
        }
        else {
            MediaProjectionManager projectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            startActivityForResult(
                    projectionManager.createScreenCaptureIntent(),
                    REQUEST_SCREENSHOT);
        }

        // Set after the dialog or prompt is started; both calls return at once, so the flag is up
        // before any result arrives.
        permissionManager.setIsShowingOverlayPermissionDialog(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Notification permission request
        if(requestCode == PermissionManager.NOTIFICATION_REQUEST_CODE) {
            // Switches whatever the grant outcome was; every request code ends the activity on the
            // next line.
            QuickSwitch.onQuickSwitch(this, mBundle, false);
        }
        finish();
    }
}
