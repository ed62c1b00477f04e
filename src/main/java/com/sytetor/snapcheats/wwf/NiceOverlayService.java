package com.sytetor.snapcheats.wwf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.sytetor.snapcheats.common.screenshot.ScreenshotObserver;
import com.sytetor.snapcheats.common.screenshot.ScreenshotObserverListener;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

/**
 * Foreground service that watches for screenshots and hands them to the TitleActivity
 *
 */
public class NiceOverlayService extends Service implements ScreenshotObserverListener {
    private static final String TAKE_SCREENSHOT_KEY = "take_screenshot";

    public static boolean isRunning = false;

    private static int sNotificationNumber = 1;
    private ScreenshotObserver mScreenshotObserver;

    /**
     * Return a notification that requests that the user take a screenshot.
     *
     * @return Request to take a screenshot
     */
    private Notification getNotification(boolean waitingOnScreenshot, Bundle overlayBundle) {
        // Random id in [0, Integer.MAX_VALUE - 1), used as a request code so each build gets its
        // own PendingIntent. requestCode + 1 is at most Integer.MAX_VALUE - 1, so it cannot
        // overflow.
        final int requestCode = (int) (Math.random() * (Integer.MAX_VALUE - 1));
        Intent intent;
        PendingIntent pendingIntent;
        NotificationCompat.Builder builder;

        //Setup Notification channel, from Android 8+
        String channelID = getString(R.string.app_name);
        // Creating a channel with an id that already exists only updates its name and description;
        // the silent, no-light, no-vibration settings take effect when the channel is first
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelID, channelID, importance);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channel.setDescription(channelID);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);

            //Only register the notification channel
            notificationManager.createNotificationChannel(channel);
        }

        //Prepare the notification builder
        builder = new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        //Prepare pending intent, different requirements by SDK version
        intent = new Intent(this, TakeScreenshotActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The target is an activity on every version, so it is always started as one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This shares a request code with openActivity, but the intents target different
            // components, so they stay separate PendingIntents.
            pendingIntent = PendingIntent.getActivity(this, requestCode,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getActivity(this, requestCode + 1,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, requestCode + 1,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        }

        //Prepare opening the activity
        intent = new Intent(this, TitleActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing TitleActivity to the front instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openActivity = PendingIntent.getActivity(this, requestCode,
                intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(openActivity);

        if (waitingOnScreenshot) {
            //No previous cheat has been found, request screenshot, use custom text view

            // Add button into normal notification
            builder.addAction(R.drawable.ic_screenshot, getString(R.string.take_screenshot), pendingIntent);

            // Set custom view with the screenshot button
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_waiting);
            remoteViews.setTextViewText(R.id.button_how, getString(R.string.take_screenshot));
            remoteViews.setOnClickPendingIntent(R.id.button_how, pendingIntent);

            // Setup Custom Notification and set title
            builder.setCustomContentView(remoteViews);
            builder.setContentTitle(getResources().getString(R.string.overlay_ticker));
        } else {
            builder.setContentTitle(getResources().getString(R.string.overlay_ticker_swipe_down));


            // Previously previewed a cheat, set title and the big notification view
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_preview);
            // overlayBundle is non-null here because onStartCommand clears waitingOnScreenshot
            // only when the bundle exists.
            Bitmap bitmap = overlayBundle.getParcelable(OverlayService.OVERLAY_BOARD_BITMAP);
            Word word = overlayBundle.getParcelable(OverlayService.OVERLAY_WORD_KEY);
            if (bitmap != null && word != null) {
                // A user who has not upgraded and has a pro counter of zero sees the upgrade image
                // instead of the board. The word and score are still shown.
                if (!BillingState.isAppUpgraded() && Preferences.getProCounter(this) == 0) {
                    remoteViews.setImageViewResource(R.id.preview_imageview, R.drawable.upgrade_required);
                } else {
                    remoteViews.setImageViewBitmap(R.id.preview_imageview, bitmap);
                }
                remoteViews.setTextViewText(R.id.word_textview, word.mWord);
                remoteViews.setTextViewText(R.id.points_textview, word.mScore + " " + getString(R.string.points));
            }
            remoteViews.setTextViewText(R.id.button_how, getString(R.string.take_screenshot));
            remoteViews.setOnClickPendingIntent(R.id.button_how, pendingIntent);

            // Set big content view
            builder.setCustomBigContentView(remoteViews);

            //Decrement the pro counter
            int proCount = Preferences.getProCounter(this);
            if (proCount > 0) {
                proCount--;
                Preferences.setProCounter(this, proCount);
            }
        }

        //Return notification
        return builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static flag that other classes can read to see whether the service is alive.
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        isRunning = false;
        if (mScreenshotObserver != null) {
            mScreenshotObserver.destroy();
        }
    }

    @Override
    public void onScreenshotObserved(Uri imageUri) {

        //Stop listening to the screenshot, then send off a message to TitleActivity
        mScreenshotObserver.stopWatching();

        //Let TitleActivity know which uri to scan and display results
        Intent intent = new Intent(this, TitleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("screenshot_key", imageUri.toString());
        intent.putExtras(bundle);

        //From Q+, post a silent notification with a pending intent that starts the
        // TitleActivity with the extras above; below Q, start it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // FLAG_CANCEL_CURRENT with fixed request code 0 replaces any earlier PendingIntent, so
            // the tap carries this screenshot's uri rather than a previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_CANCEL_CURRENT);
            String channelId = getString(R.string.app_name) + " Screenshot";

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelId);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);

            //Only register the notification channel
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.screenshot_captured))
                    .setContentText(getString(R.string.screenshot_captured_msg))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .addAction(new NotificationCompat.Action(R.drawable.ic_notification,
                            getString(R.string.import_screenshot), pendingIntent))
                    .setContentIntent(pendingIntent);

            //Attempt to load the screenshot
            Bitmap screenshot = ScreenshotTools.loadBitmap(imageUri, this);
            // If the bitmap cannot be loaded, the notification is posted without a big picture.
            if (screenshot != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(screenshot));
            }

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Post the notification
            int id = (int) System.currentTimeMillis() / 1000;
            notificationManager.notify(id, notification);
            Log.d("TESTING", "onScreenshotObserved: Creating notification");
        } else {
            // Below Q the service may start TitleActivity itself.
            startActivity(intent);
        }

        // The service handles a single screenshot and then stops itself.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If an Overlay Bitmap was passed, it needs to be loaded, knowledge of whether or not
        // a cheat was found will determine the content of the Notification
        Bundle overlayBundle = null;
        boolean waitingOnScreenshot = true;

        // A new start replaces the watcher of an earlier one.
        if (mScreenshotObserver != null) {
            mScreenshotObserver.destroy();
        }

        //If TitleActivity displays an image to be used for the Overlay
        if (intent != null && intent.getExtras() != null) {
            // Any extras start a screenshot watcher. Only an overlay_bundle switches the
            // notification to the preview layout.
            overlayBundle = intent.getExtras().getBundle(OverlayService.OVERLAY_BUNDLE_KEY);

            //Watch for new screenshots
            mScreenshotObserver = new ScreenshotObserver(this, this);
            mScreenshotObserver.startWatching();

            if (overlayBundle != null) {
                waitingOnScreenshot = false;
            }
        } else {
            mScreenshotObserver = new ScreenshotObserver(this, this);
            mScreenshotObserver.startWatching();
        }

        //From Android 14 a foreground service type is given
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The static counter starts at 1, so the id is never 0, which startForeground rejects.
            // Each start command uses the next id.
            startForeground(sNotificationNumber++, getNotification(waitingOnScreenshot, overlayBundle));
        } else {
            // From Android 14, startForeground needs a service type, and it must match the one
            // declared for the service.
            startForeground(sNotificationNumber++, getNotification(waitingOnScreenshot, overlayBundle), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }
        // When the system restarts a sticky service, the intent is null. That path takes the else
        // branch and shows the waiting notification.
        return START_STICKY;
    }
}
