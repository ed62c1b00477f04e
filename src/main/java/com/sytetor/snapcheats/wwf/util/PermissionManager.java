/*
 * Checks and requests the image-storage and notification runtime permissions for the Activity held
 * as the context, and shows the dialogs that explain them. The request and dialog methods set
 * in-progress flags; the caller reads them through the isX getters and clears them through the
 * setX methods once a permission result or a dialog button arrives, so the flags live across calls
 * on one shared instance. On Android 13 and later the image check and requests use
 * READ_MEDIA_IMAGES, and on earlier versions they use WRITE_EXTERNAL_STORAGE. The check and
 * request methods catch ClassCastException, so a non-Activity context makes them do nothing
 * instead of throwing. The three dialog-building methods do not catch it, so setActivityContext
 * should hold a live Activity before any of them run.
 */
package com.sytetor.snapcheats.wwf.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.ScreenshotPermissionActivity;

public class PermissionManager {

    /**
     * Fragment tag of the dialog built by createPermissionRequiredDialog, so the Activity can find
     * it or tell its button clicks apart.
     */
    public static final String APP_SETTINGS_KEY = "app_settings";
    /**
     * Request code sent with the POST_NOTIFICATIONS request; the Activity's permission-result
     * callback receives it back.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 104;
    public static final String NOTIFICATION_PERMISSIONS_DIALOG_KEY = "notification_permissions_dialog";
    public static final String OVERLAY_PERMISSIONS_DIALOG_KEY = "overlay_permissions_dialog";
    /**
     * Request code for image permission requests made by requestImagePermission, kept apart from
     * the gallery code so the result handler knows which flow asked.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_INTENT = 102;
    /**
     * Request code for image permission requests made by requestImagePermissionForGallery.
     */
    public static final int READ_EXTERNAL_STORAGE_GALLERY_PERMISSION_INTENT = 103;
    public static final String STORAGE_PERMISSIONS_DIALOG_KEY = "storage_permissions_dialog";
    public static final String STORAGE_PERMISSIONS_GALLERY_DIALOG_KEY = "storage_permissions_gallery_dialog";
    /**
     * Activity that dialogs, permission checks and requests go through; replaced by
     * setActivityContext when another Activity comes to the front.
     */
    private Context mContext;
    private boolean mRequestingStoragePermission = false;
    private boolean mRequestingNotificationPermission = false;
    private boolean mRequestingOverlayPermission = false;
    /**
     * Set to true by createPermissionRequiredDialog; nothing here clears it, so the caller resets
     * it through setIsShowingPermissionRequiredDialog when the dialog closes.
     */
    private boolean mIsShowingPermissionRequiredDialog = false;
    private boolean mIsShowingOverlayPermissionDialog = false;

    public PermissionManager(Context context) {
        mContext = context;
    }

    /**
     * Shown in place of the system prompt when the platform says a rationale is due. It is
     * cancelable and has two buttons, and the Activity's dialog handling decides what "Open" does.
     */
    public void createPermissionRequiredDialog() {
        mIsShowingPermissionRequiredDialog = true;
        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder((Activity)mContext);
        builder.setTitleImage(R.drawable.inset_error_dialog);
        builder.setTitle(R.string.permission_required);
        builder.setMessage(R.string.storage_permission_required_message);
        builder.setCancelable(true);
        builder.setNegativeButton(mContext.getString(R.string.close));
        builder.setPositiveButton("Open");
        GenericDialogFragment dialog = builder.create();
        dialog.show(((Activity)mContext).getFragmentManager(), APP_SETTINGS_KEY);
    }

    /**
     * Returns true when the image permission for this Android version is missing. On API 33+ the
     * first test passes at once and only READ_MEDIA_IMAGES is checked. Below 33, a granted
     * WRITE_EXTERNAL_STORAGE reaches the inner test, which then fails on the version, so the
     * result is false. A denied WRITE_EXTERNAL_STORAGE falls to the else branch and returns true.
     */
    public boolean doesNotHaveImagePermission() {
        boolean doesNotHavePermission = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    || ContextCompat.checkSelfPermission((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission((Activity) mContext, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    doesNotHavePermission = true;
                }
            }
            else {
                doesNotHavePermission = true;
            }
        }
        catch (ClassCastException e) {}
        return doesNotHavePermission;
    }

    /**
     * Returns true only on Android 13+ when POST_NOTIFICATIONS is not granted. A non-Activity
     * context also yields false.
     */
    public boolean doesNotHaveNotificationPermission() {
        boolean doesNotHavePermission = false;
        try {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Older versions need no runtime notification permission, so the explanation is
                // marked as shown and hasAskedForNotificationPermission will report true.
                Preferences.setHasShownNotificationExplanation(mContext, true);
                return false;
            }
            else if (ContextCompat.checkSelfPermission((Activity) mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                doesNotHavePermission = true;
            }
        }
        catch (ClassCastException e) {}
        return doesNotHavePermission;
    }

    /**
     * Backed by the stored flag that showNotificationPermissionExplanation and the pre-13 branch
     * of doesNotHaveNotificationPermission set, so it persists across launches.
     */
    public boolean hasAskedForNotificationPermission() {
        return Preferences.getHasShownNotificationExplanation(mContext);
    }

    public boolean isRequestingNotificationPermission() {
        return mRequestingNotificationPermission;
    }

    public boolean isRequestingOverlayPermission() {
        return mRequestingOverlayPermission;
    }

    public boolean isRequestingStoragePermission() {
        return mRequestingStoragePermission;
    }

    public boolean isShowingOverlayPermissionDialog() {
        return mIsShowingOverlayPermissionDialog;
    }

    public boolean isShowingPermissionRequiredDialog() {
        return mIsShowingPermissionRequiredDialog;
    }

    public void requestImagePermission() {
        // If the user has previously denied this permission then show a message to explain why
        // this feature is needed
        try {
            // Set before either branch, so the flag is raised whether the rationale dialog or the
            // system prompt appears.
            mRequestingStoragePermission = true;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_IMAGES)) {
                    createPermissionRequiredDialog();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, READ_EXTERNAL_STORAGE_PERMISSION_INTENT);
                }
            }
            else {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    createPermissionRequiredDialog();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_INTENT);
                }
            }
        }
        catch (ClassCastException e) {}
    }

    /**
     * Same flow as requestImagePermission, but it reports under
     * READ_EXTERNAL_STORAGE_GALLERY_PERMISSION_INTENT and does not raise
     * mRequestingStoragePermission.
     */
    public void requestImagePermissionForGallery() {
        // If the user has previously denied this permission then show a message to explain why
        // this feature is needed
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_MEDIA_IMAGES)) {
                    createPermissionRequiredDialog();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, READ_EXTERNAL_STORAGE_GALLERY_PERMISSION_INTENT);
                }
            }
            else {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    createPermissionRequiredDialog();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_GALLERY_PERMISSION_INTENT);
                }
            }
        }
        catch (ClassCastException e) {}
    }

    /**
     * Asks for POST_NOTIFICATIONS, then makes sure the app's notification channel exists. If the
     * cast fails at the request, control jumps to the catch, so the channel is not created and the
     * flag is lowered again.
     */
    public void requestNotificationPermission() {
        try {
            mRequestingNotificationPermission = true;
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The app name string serves as the channel id, name and description alike.
            String channelId = mContext.getString(R.string.app_name);
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST_CODE);

            // Add our notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
                // High importance, but with sound, lights and vibration all turned off below, so
                // notifications on this channel stay silent.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelId);
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        catch (ClassCastException e) {
            mRequestingNotificationPermission = false;
        }
    }

    /**
     * Every later dialog, check and request goes through this context, so pass the Activity that
     * is currently in front.
     */
    public void setActivityContext(Context context) {
        mContext = context;
    }

    public void setIsShowingOverlayPermissionDialog(boolean isShowing) {
        mIsShowingOverlayPermissionDialog = isShowing;
    }

    public void setIsShowingPermissionRequiredDialog(boolean isShowing) {
        mIsShowingPermissionRequiredDialog = isShowing;
    }

    public void setRequestingNotificationPermission(boolean isRequesting) {
        mRequestingNotificationPermission = isRequesting;
    }

    public void setRequestingOverlayPermission(boolean isRequesting) {
        mRequestingOverlayPermission = isRequesting;
    }

    public void setRequestingStoragePermission(boolean isRequesting) {
        mRequestingStoragePermission = isRequesting;
    }

    /**
     * Not cancelable, so the user has to press the single button. dialogKey becomes the fragment
     * tag, for example STORAGE_PERMISSIONS_DIALOG_KEY or STORAGE_PERMISSIONS_GALLERY_DIALOG_KEY,
     * which lets the Activity tell which flow the click belongs to. No flag is changed here.
     */
    public void showImagePermissionExplanation(String dialogKey) {
        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder((Activity)mContext);
        builder.setImage(R.drawable.screenshot_scan);
        builder.setTitle(R.string.permission_required);
        builder.setTitleImage(R.drawable.inset_error_dialog);
        builder.setMessage(R.string.storage_permission_required_message);
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ready));
        GenericDialogFragment dialog = builder.create();
        dialog.show(((Activity)mContext).getFragmentManager(), dialogKey);
    }

    public void showNotificationPermissionExplanation() {
        // Recorded before the dialog is built, so hasAskedForNotificationPermission is true from
        // this call on, even if showing the dialog fails.
        Preferences.setHasShownNotificationExplanation(mContext, true);
        mRequestingNotificationPermission = true;
        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder((Activity)mContext);
        builder.setImage(R.drawable.preview_notification);
        builder.setTitle(R.string.permission_optional);
        builder.setTitleImage(R.drawable.inset_error_dialog);
        builder.setMessage(R.string.notification_permission_optional_message);
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ready));
        GenericDialogFragment dialog = builder.create();
        dialog.show(((Activity)mContext).getFragmentManager(), NOTIFICATION_PERMISSIONS_DIALOG_KEY);
    }

    /**
     * Offers only a neutral close button. It raises mRequestingOverlayPermission, but
     * mIsShowingOverlayPermissionDialog is left to the caller through its setter.
     */
    public void showOverlayPermissionDialog() {
        try {
            mRequestingOverlayPermission = true;
            GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder((Activity)mContext);
            builder.setTitleImage(R.drawable.inset_error_dialog);
            builder.setTitle(R.string.permission_required);
            builder.setMessage(R.string.overlay_permission_required_message);
            builder.setCancelable(true);
            builder.setNeutralButton(mContext.getString(R.string.close));
            GenericDialogFragment dialog = builder.create();
            dialog.show(((Activity)mContext).getFragmentManager(), OVERLAY_PERMISSIONS_DIALOG_KEY);
        }
        catch (ClassCastException e) {
            mRequestingOverlayPermission = false;
        }
    }

    /**
     * Opens ScreenshotPermissionActivity with SWITCH_TO_GAME_KEY set to true. It is a no-op when
     * the held context is not an Activity.
     */
    public void showShakeScreenshotActivity() {
        try {
            Intent intent = new Intent((Activity) mContext, ScreenshotPermissionActivity.class);
            intent.putExtra(ScreenshotPermissionActivity.SWITCH_TO_GAME_KEY, true);
            ((Activity) mContext).startActivity(intent);
        }
        catch (ClassCastException e) {}
    }
}
