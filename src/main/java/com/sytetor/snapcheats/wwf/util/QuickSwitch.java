/*
 * Maps the selected game to a display name and an app package, works out a vertical overlay offset
 * from the screen size, and switches the user into the selected game. onQuickSwitch reads the
 * stored game, brings a matching recent task to the front or else launches the package fresh, and
 * in both cases may start an overlay service first. The choice between NiceOverlayService and
 * OverlayService and the permission gate are the same on both paths. All methods are static and
 * keep no state of their own, reading only Preferences and the given context.
 */
package com.sytetor.snapcheats.wwf.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.sytetor.snapcheats.common.util.PackageUtils;
import com.sytetor.snapcheats.wwf.NiceOverlayService;
import com.sytetor.snapcheats.wwf.OverlayService;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SnapAssistWwfApplication;
import com.sytetor.snapcheats.wwf.solver.Game;

import java.util.List;

public class QuickSwitch {

    /**
     * Any Game value without its own case gets the generic game name.
     */
    public static String getGameName(Context context, Game selectedGame) {
        String result;
        switch (selectedGame) {
            case WWF1Game:
                result = context.getString(R.string.game_classic_wwf);
                break;
            case WWF3Game:
                result = context.getString(R.string.game_new_wwf);
                break;
            case WWFFBGame:
                result = context.getString(R.string.game_fb_wwf);
                break;
            default:
                result = context.getString(R.string.game_wwf);
                break;
        }
        return result;
    }

    /**
     * Any game without its own case maps to the default package. getSelectedGamePackageName
     * repeats this same mapping for the stored game, so change the two together.
     */
    public static String getGamePackageName(Game selectedGame) {
        String result = "com.zynga.wwf2.free";
        switch (selectedGame) {
            case WWF1Game:
                result = "com.zynga.words";
                break;
            case WWF3Game:
                result = "com.zynga.words3";
                break;
            case WWFFBGame:
                result = "com.facebook.orca";
                break;
        }
        return result;
    }

    /**
     * Returns the offset in pixels, truncated from the dp conversion. For example, 1600 px at
     * density 2.0 is 800 dp, which counts as a tablet: portrait gives 100 dp = 200 px and
     * landscape gives 0. A 1080 px screen at density 2.625 is about 411 dp, so it gets 50 dp =
     * 131.25, returned as 131.
     */
    public static int getOverlayYOffset(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        float dpWidth = metrics.widthPixels / metrics.density;
        float y = 0;
        // Is this the larger tablet device?
        if (dpWidth >= 533f) {
            // If so, is this device in portrait mode?
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, metrics);
            }
            // Otherwise no offset is applied
        }
        // Otherwise this is some sort of phone so its status bar is much smaller
        else {
            y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, metrics);
        }
        return (int)y;
    }

    public static String getPackageVersion(Context context, String packageName) {
        return PackageUtils.getPackageVersion(context, packageName);
    }

    public static String getSelectedGameName(Context context) {
        Game selectedGame = Preferences.getSelectedGame(context);
        return getGameName(context, selectedGame);
    }

    /**
     * Same mapping as getGamePackageName, applied to the game stored in Preferences.
     */
    public static String getSelectedGamePackageName(Context context) {
        String result = "com.zynga.wwf2.free";
        Game selectedGame = Preferences.getSelectedGame(context);
        switch (selectedGame) {
            case WWF1Game:
                result = "com.zynga.words";
                break;
            case WWF3Game:
                result = "com.zynga.words3";
                break;
            case WWFFBGame:
                result = "com.facebook.orca";
                break;
        }
        return result;
    }

    /**
     * The extras bundle and the screenshot flag are handed to the overlay service only when
     * notification permission is held. When it is not, the game is still switched to, but no
     * overlay is started.
     */
    public static void onQuickSwitch(Context context, Bundle extras, boolean forceTakeScreenshot) {
        boolean appWasStarted = true;
        String packageName = getSelectedGamePackageName(context);

        PermissionManager permissionManager = ((SnapAssistWwfApplication)context.getApplicationContext()).getPermissionManager();
        // NiceOverlayService is used only on Android 14+ when shake-for-screenshot is off; every
        // other case uses OverlayService.
        boolean shouldStartNiceOverlay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !Preferences.getShakeForScreenshot(context));

        // First check if the package is installed at all
        if (PackageUtils.isPackageInstalled(context, packageName)) {
            ActivityManager am = (ActivityManager) (context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
            // Maybe the task has been stopped but is still alive? Check the ids of our recently used tasks
            List<ActivityManager.RecentTaskInfo> taskList = am.getRecentTasks(2, 0);
            for (int j = 0; j < taskList.size(); j++) {
                if (taskList.get(j).baseIntent.getComponent().getPackageName().equals(packageName)) {
                    // A recent task whose id is -1 is no longer running and cannot be moved to
                    // front, so it falls through to the relaunch path.
                    if (taskList.get(j).id != -1) {
                        am.moveTaskToFront(taskList.get(j).id, ActivityManager.MOVE_TASK_WITH_HOME);
                        // Clearing this flag makes the relaunch block below skip, so the game is
                        // not started twice.
                        appWasStarted = false;
                        if (!permissionManager.doesNotHaveNotificationPermission()) {
                            Intent intent;
                            if (shouldStartNiceOverlay) {
                                intent = new Intent(context, NiceOverlayService.class);
                            }
                            else {
                                intent = new Intent(context, OverlayService.class);
                            }
                            if (extras != null) {
                                intent.putExtra(OverlayService.OVERLAY_BUNDLE_KEY, extras);
                            }
                            intent.putExtra(OverlayService.FORCE_TAKE_SCREENSHOT_KEY, forceTakeScreenshot);
                            // From Android O on, the service has to be started as a foreground
                            // service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(intent);
                            }
                            else {
                                context.startService(intent);
                            }
                        }
                    }
                }
            }

            // Maybe the task has been killed entirely? If an existing package was not started when searching over
            // the list of recent tasks then bring it back to life here
            if (appWasStarted) {
                try {
                    if (!permissionManager.doesNotHaveNotificationPermission()) {
                        Intent intent;
                        if (shouldStartNiceOverlay) {
                            intent = new Intent(context, NiceOverlayService.class);
                        }
                        else {
                            intent = new Intent(context, OverlayService.class);
                        }
                        if (extras != null) intent.putExtra(OverlayService.OVERLAY_BUNDLE_KEY, extras);
                        intent.putExtra(OverlayService.FORCE_TAKE_SCREENSHOT_KEY, forceTakeScreenshot);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        }
                        else {
                            context.startService(intent);
                        }
                    }
                    // getLaunchIntentForPackage returns null for a package without a launchable
                    // activity. The resulting NullPointerException, like any other failure here,
                    // is caught below and shown as the unknown-error toast, while any overlay
                    // service started just above keeps running.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
                catch (Exception ex) {
                    Toast.makeText(context, context.getString(R.string.switch_error_unknown), Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            // The selected game's package is not installed, so only a short toast is shown and
            // nothing is started.
            Toast.makeText(context, context.getString(R.string.switch_error_not_found), Toast.LENGTH_SHORT).show();
        }
    }

}
