/*
 * Runs a foreground service that captures the screen for the rest of the app and can draw floating
 * overlays over other apps. The extras on the start intent pick the path. An overlay bundle turns
 * on trace mode, screenshot flags schedule takeScreenshot, and otherwise a ScreenshotObserver
 * watches for new screenshots. A capture goes from takeScreenshot or OnShake to startCapture,
 * which mirrors the display into an ImageReader. onImageAvailable turns the first frame into PNG
 * bytes, and writePngToFile ends the capture and stores the image through MediaStore. Consent
 * lives in static fields set by enableScreenshots, while mScreenshotProcessing and
 * mScreenshotCaptured allow only one capture and one frame at a time.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.screenshot.ScreenshotObserver;
import com.sytetor.snapcheats.common.screenshot.ScreenshotObserverListener;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.common.ui.ShakeDetector;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.Buffer;

/**
 * One instance receives observed screenshots, shake events and captured frames, so the three
 * listener callbacks share the capture flags and the fields below.
 */
public class OverlayService extends Service
    implements
        ScreenshotObserverListener,
        ShakeDetector.OnShakeListener,
        ImageReader.OnImageAvailableListener {
  public static final int REQUEST_CODE = -1010101;
  /**
   * Extra put on the notification action intent before Q; onStartCommand checks only that it is
   * present, not its value, and then takes the permission branch or the delayed capture branch.
   */
  private static final String TAKE_SCREENSHOT_KEY = "take_screenshot";
  /**
   * Boolean extra that, when true, starts a fresh ScreenshotObserver and captures after 500 ms; on
   * API 34 and later it also marks the capture as in-app.
   */
  public static final String FORCE_TAKE_SCREENSHOT_KEY = "force_take_screenshot";
  /**
   * Boolean extra that, when true, marks the capture as in-app and starts takeScreenshot at once,
   * so onScreenshotObserved also launches TakeScreenshotActivity.
   */
  public static final String FORCE_TAKE_SCREENSHOT_IN_APP_KEY = "force_take_screenshot_in_our_app";

  /**
   * Key of the nested bundle whose presence turns on trace mode; the keys below are read from that
   * bundle by showOverlayView and getNotification.
   */
  public static final String OVERLAY_BUNDLE_KEY = "overlay_bundle";
  public static final String OVERLAY_WORD_KEY = "overlay_word";
  public static final String OVERLAY_X_POSITION_KEY = "overlay_x_position";
  public static final String OVERLAY_Y_POSITION_KEY = "overlay_y_position";
  public static final String OVERLAY_SIZE_KEY = "overlay_size";
  public static final String OVERLAY_IS_FAST_PLAY = "overlay_is_fast_play";
  public static final String OVERLAY_IS_FACEBOOK_MESSENGER = "overlay_is_facebook_messenger";
  public static final String OVERLAY_BOARD_TYPE = "overlay_board_type";
  public static final String OVERLAY_BOARD_BITMAP = "overlay_board_bitmap";

  public static final String OVERLAY_POSITION_TOP = "top";

  private static int sNotificationNumber = 1;

  static final int VIRT_DISPLAY_FLAGS =
      DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
          | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

  /**
   * Consent from the screen capture request, kept in static fields so it outlives one service
   * instance; startCapture turns it into a MediaProjection, and onDestroy clears it on API 34 and
   * later.
   */
  private static Intent sScreenshotIntent = null;
  private static int sScreenshotResultCode = 0;
  private static boolean sScreenshotEnabled = false;

  /**
   * Must be called before any capture, because startCapture reads these fields and onStartCommand
   * chooses the foreground service type from sScreenshotEnabled.
   */
  public static void enableScreenshots(int resultCode, Intent data) {
    sScreenshotEnabled = true;
    sScreenshotResultCode = resultCode;
    sScreenshotIntent = data;
  }

  private MediaProjection mMediaProjection;
  private VirtualDisplay mVirtualDisplay;
  private WindowManager mWindowManager;
  private MediaPlayer mShutterMediaPlayer;

  private ImageReader mImageReader;
  /**
   * True from the start of a capture until stopCapture; takeScreenshot and OnShake do nothing
   * while it is set.
   */
  private boolean mScreenshotProcessing = false;
  /**
   * Set once a frame has been taken from the current capture, so onImageAvailable skips any later
   * frames from the same virtual display.
   */
  private boolean mScreenshotCaptured = false;
  /**
   * When set, onScreenshotObserved starts TakeScreenshotActivity and opens AssistActivity
   * directly, even on Q and later.
   */
  private boolean mIsTakingScreenshotInApp = false;

  // our overlay views
  private View mOverlayView;
  /**
   * The detector overlay and the trace overlay are not kept on screen together: showOverlayView
   * removes one when it adds the other.
   */
  private ScreenshotDetectorOverlayController mOverlayController;
  private TraceOverlayController mTraceOverlayController;

  /**
   * Last arguments given to showOverlayView, kept so onConfigurationChanged can rebuild the
   * overlay the same way.
   */
  private boolean mEnableTraceMode;
  private Bundle mAppBundle;

  private final IBinder mBinder = new LocalBinder();
  private ScreenshotObserver mScreenshotObserver;

  /**
   * Builds the foreground notification. While waiting on a screenshot it offers a take-screenshot
   * action. Otherwise it shows a preview of the board and word from extras and, on AppStore.GOOGLE
   * builds, uses up one pro screenshot. Before Q the action restarts this service with
   * TAKE_SCREENSHOT_KEY; from Q it opens TakeScreenshotActivity.
   */
  private Notification getNotification(boolean isWaitingOnScreenshot, Bundle extras) {
    // Random request code in the range 0 to Integer.MAX_VALUE - 2, so the +1 used below can't
    // overflow and keeps the service intent's code apart from the title intent's.
    int uniqueNumber = (int) (Math.random() * (Integer.MAX_VALUE - 1));
    String channelId = getString(R.string.app_name);

    // Channels exist only from O; creating a channel with an id that already exists doesn't add a
    // second one, so this can run on every start.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel chan =
          new NotificationChannel(
              channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);

      NotificationManager manager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      chan.setDescription(channelId);
      chan.setSound(null, null);
      chan.enableLights(false);
      chan.enableVibration(false);
      manager.createNotificationChannel(chan);
    }

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(getApplicationContext(), channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_MAX);

    Intent resultIntent =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? new Intent(this, TakeScreenshotActivity.class)
            : new Intent(this, OverlayService.class);
    PendingIntent pendingIntent;

    // From Q the action launches TakeScreenshotActivity in a new task hidden from recents; earlier
    // versions send TAKE_SCREENSHOT_KEY straight to onStartCommand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      resultIntent.addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      pendingIntent =
          PendingIntent.getActivity(
              this, uniqueNumber, resultIntent, PendingIntent.FLAG_IMMUTABLE);
    } else {
      resultIntent.putExtra(TAKE_SCREENSHOT_KEY, true);
      // From O, background apps may not start services with startService, so a foreground-service
      // pending intent is used.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        pendingIntent =
            PendingIntent.getForegroundService(
                this, uniqueNumber + 1, resultIntent, PendingIntent.FLAG_IMMUTABLE);
      } else {
        pendingIntent =
            PendingIntent.getService(
                this, uniqueNumber + 1, resultIntent, PendingIntent.FLAG_IMMUTABLE);
      }
    }

    // Tapping the notification body brings TitleActivity to the front, reusing a running instance
    // rather than stacking a new one on top.
    Intent showTitleIntent = new Intent(this, TitleActivity.class);
    showTitleIntent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent showTitlePendingIntent =
        PendingIntent.getActivity(
            this, uniqueNumber, showTitleIntent, PendingIntent.FLAG_IMMUTABLE);
    builder.setContentIntent(showTitlePendingIntent);

    if (isWaitingOnScreenshot) {
      builder.addAction(
          new NotificationCompat.Action(
              R.drawable.ic_screenshot, getString(R.string.take_screenshot), pendingIntent));

      RemoteViews collapsedView =
          new RemoteViews(getPackageName(), R.layout.layout_notification_waiting);

      collapsedView.setTextViewText(R.id.button_how, getString(R.string.take_screenshot));
      collapsedView.setOnClickPendingIntent(R.id.button_how, pendingIntent);

      builder.setCustomContentView(collapsedView);
      builder.setContentTitle(getResources().getString(R.string.overlay_ticker));

    } else {
      builder.setContentTitle(getResources().getString(R.string.overlay_ticker_swipe_down));
      RemoteViews collapsedView =
          new RemoteViews(getPackageName(), R.layout.layout_notification_preview);

      // This branch runs only in trace mode, where appBundle is non-null.
      Bitmap bitmap = extras.getParcelable(OVERLAY_BOARD_BITMAP);
      Word word = extras.getParcelable(OVERLAY_WORD_KEY);
      // Without both a board image and a word, the preview keeps its layout defaults and only the
      // button is filled in.
      if (bitmap != null && word != null) {
        // show the upgrade prompt instead of the preview when no pro uses are left
        if (!BillingState.isAppUpgraded()) {
          // For example, a build that isn't upgraded and has a counter of 0 shows the upgrade
          // image, while one with 3 pro uses left shows the board bitmap.
          if (Preferences.getProCounter(this) == 0) {
            collapsedView.setImageViewResource(R.id.preview_imageview, R.drawable.upgrade_required);
          } else {
            collapsedView.setImageViewBitmap(R.id.preview_imageview, bitmap);
          }
        } else {
          collapsedView.setImageViewBitmap(R.id.preview_imageview, bitmap);
        }
        collapsedView.setTextViewText(R.id.word_textview, word.mWord);
        collapsedView.setTextViewText(
            R.id.points_textview, word.mScore + " " + getString(R.string.points));
      }

      collapsedView.setTextViewText(R.id.button_how, getString(R.string.take_screenshot));
      collapsedView.setOnClickPendingIntent(R.id.button_how, pendingIntent);

      // Set only as the expanded view, so the collapsed notification shows the content title set
      // above.
      builder.setCustomBigContentView(collapsedView);

      // take away a pro screenshot
      if (Constants.VERSION == AppStore.GOOGLE) {
        // The count is clamped at zero, so 1 becomes 0 and 0 stays 0.
        int counter = Preferences.getProCounter(this);
        if (counter > 0) {
          Preferences.setProCounter(this, counter - 1);
        }
      }
    }

    return builder.build();
  }

  public static boolean isScreenshotEnabled() {
    return sScreenshotEnabled;
  }

  /**
   * Creates a MediaProjection from the stored consent and sizes an ImageReader to the whole
   * display. It then mirrors the screen into the reader through a virtual display, so frames
   * arrive in onImageAvailable. A SecurityException is reported to analytics, and stopCapture
   * tears down what was built, which also clears mScreenshotProcessing.
   */
  private void startCapture() {
    MediaProjectionManager projectionManager =
        (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    // This uses the consent stored by enableScreenshots, which must have been called first. On API
    // 34 and later the service is already in the foreground with the media projection type by this
    // point when that consent was stored at its start, because onStartCommand calls startForeground
    // before any delayed capture runs.
    mMediaProjection =
        projectionManager.getMediaProjection(sScreenshotResultCode, sScreenshotIntent);
    // If the system stops the projection, the virtual display is released so it no longer feeds
    // the reader.
    MediaProjection.Callback cb =
        new MediaProjection.Callback() {
          @Override
          public void onStop() {
            if (mVirtualDisplay != null) mVirtualDisplay.release();
          }
        };

    Point size = new Point();
    // getRealSize includes the system bars, so the reader covers the whole physical screen, for
    // example 1080x2400, not just the app area.
    mWindowManager.getDefaultDisplay().getRealSize(size);
    // With room for two images, a new frame can be queued while the previous one is still held.
    mImageReader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 2);
    // A null handler delivers callbacks on the looper of the thread that calls startCapture.
    mImageReader.setOnImageAvailableListener(this, null);

    try {
      mMediaProjection.registerCallback(cb, null);
      mVirtualDisplay =
          mMediaProjection.createVirtualDisplay(
              "snapassist",
              size.x,
              size.y,
              getResources().getDisplayMetrics().densityDpi,
              VIRT_DISPLAY_FLAGS,
              mImageReader.getSurface(),
              null,
              null);
    } catch (SecurityException ex) {
      AnalyticsManager.sendEvent(
          OverlayService.this,
          "user_interaction",
          "screenshot_taken",
          "security_exception");
      stopCapture();
    }
  }

  /**
   * Each step is null-checked, so this can run after a partial startCapture, such as when
   * createVirtualDisplay throws, and it can be called more than once.
   */
  private void stopCapture() {
    if (mMediaProjection != null) {
      mMediaProjection.stop();
      mMediaProjection = null;
    }

    if (mVirtualDisplay != null) {
      mVirtualDisplay.release();
    }

    if (mImageReader != null) {
      mImageReader.close();
      mImageReader = null;
    }

    // The capture is over, whether it gave a frame or failed, so the next tap or shake may start one.
    mScreenshotProcessing = false;
  }

  /**
   * Starts a capture only when none is running, plays the shutter sound, then calls startCapture
   * after 500 ms on the main looper.
   */
  private void takeScreenshot() {
    if (!mScreenshotProcessing) {
      AnalyticsManager.sendEvent(
          OverlayService.this, "user_interaction", "screenshot_taken", "notification");

      // Both flags are set before the delay. Further taps or shakes are ignored while processing,
      // until stopCapture, and the reset flag lets the next frame be accepted.
      mScreenshotProcessing = true;
      mScreenshotCaptured = false;
      try {
        // An IllegalStateException from the player is ignored, so the capture still runs without
        // the sound.
        mShutterMediaPlayer.start();
      } catch (IllegalStateException e) {
        // NOP
      }

      // start the capture after a short delay
      Handler postDelayedHandler = new Handler(Looper.getMainLooper());
      postDelayedHandler.postDelayed(
          new Runnable() {

            @Override
            public void run() {
              startCapture();
            }
          },
          500);
    }
  }

  /**
   * Ends the capture first, then saves the PNG bytes through MediaStore on a new thread, keeping
   * disk I/O off the caller's thread. The name uses the current time in seconds, so a time of
   * 12345 gives snap_assist_screenshot_12345.png.
   */
  private void writePngToFile(byte[] data) {
    stopCapture();

    new Thread() {
      public void run() {
        // Candidate folders in order of preference; the first that exists under external storage
        // is chosen, and the first entry is used when none exists.
        String screenShotDirectories[] =
            new String[] {"Pictures/Screenshots/", "Screenshots/", "DCIM/Screenshots/"};

        String baseDirectory = Environment.getExternalStorageDirectory().toString() + "/";
        String directory = screenShotDirectories[0];
        for (String testDirectory : screenShotDirectories) {
          File testDirectoryFile = new File(baseDirectory + testDirectory);
          if (testDirectoryFile.isDirectory()) {
            directory = testDirectory;
            break;
          }
        }

        File directoryFile = new File(baseDirectory + directory);
        if (!directoryFile.isDirectory()) {
          directoryFile.mkdirs();
        }

        String fileName =
            "snap_assist_screenshot_"
                + Long.valueOf(System.currentTimeMillis() / 1000).toString()
                + ".png";

        try {
          ContentResolver resolver = OverlayService.this.getContentResolver();
          ContentValues contentValues = new ContentValues();
          contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
          contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

          // From Q, MediaStore takes a path relative to the storage root, under Pictures/ or DCIM/
          // for images, so the root-level folder gives way to the first one. Older versions take an
          // absolute file path in the DATA column.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For example, if only Screenshots/ exists at the root, Q and later save under
            // Pictures/Screenshots/, while older versions write to that root-level folder.
            contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                directory.equals(screenShotDirectories[1]) ? screenShotDirectories[0] : directory);
          } else {
            contentValues.put(MediaStore.MediaColumns.DATA, baseDirectory + directory + fileName);
          }
          Uri imageUri =
              resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

          // The stream is closed in finally, so a failed write doesn't leave it open; any
          // exception on this path is caught below and only logged.
          OutputStream outputStream = resolver.openOutputStream(imageUri);
          try {
            outputStream.write(data);
            outputStream.flush();
          } finally {
            outputStream.close();
          }

        } catch (Exception ex) {
          Log.e(getClass().getSimpleName(), "Exception writing out screenshot", ex);
        }
      }
    }.start();
  }

  /**
   * Shake path of a capture. It runs only when shake capture is turned on, consent is stored and
   * no capture is running, and unlike takeScreenshot it calls startCapture at once, with no delay.
   */
  @Override
  public void OnShake() {

    if (Preferences.getShakeForScreenshot(getApplicationContext())
        && sScreenshotEnabled
        && !mScreenshotProcessing) {
      AnalyticsManager.sendEvent(
          OverlayService.this, "user_interaction", "screenshot_taken", "shake");

      // As in takeScreenshot, the reset flag lets this capture's first frame be accepted.
      mScreenshotProcessing = true;
      mScreenshotCaptured = false;

      try {
        mShutterMediaPlayer.start();
      } catch (IllegalStateException e) {
        Log.e("ShutterMediaPlayer", e.getMessage());
      }

      startCapture();
    }
  }

  /**
   * The broadcast is sent only before Q; on later versions this method does nothing.
   */
  public void closeNotificationPanel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
  }

  @Override
  public IBinder onBind(final Intent intent) {
    return mBinder;
  }

  /**
   * Gives clients bound in the same process a direct reference to the running service.
   */
  public class LocalBinder extends Binder {
    OverlayService getService() {
      // Return this instance so clients can call public methods
      return OverlayService.this;
    }
  }

  /**
   * When a detector overlay is showing, it is removed and showOverlayView rebuilds it with the
   * saved mode and bundle. When only trace windows are showing, mOverlayView is null and nothing
   * is rebuilt.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    if (mOverlayView != null) {
      windowManager.removeView(mOverlayView);
      mOverlayView = null;
      showOverlayView(mEnableTraceMode, mAppBundle);
    }
  }

  @Override
  public void onCreate() {

    // The theme is set before super.onCreate, so views inflated with this service's context use
    // it.
    setTheme(R.style.AppTheme);

    super.onCreate();

    mShutterMediaPlayer = MediaPlayer.create(this, R.raw.shutter);

    // The shake detector stays active for the whole life of the service and is stopped in
    // onDestroy.
    ShakeDetector.create(this, this);
    ShakeDetector.start();
  }

  /**
   * Tears down in this order: the foreground notification, stored consent on API 34 and later, the
   * shutter player, the overlay windows, the shake detector, then the observer.
   */
  @Override
  public void onDestroy() {
    stopForeground(true);

    // With consent cleared, the next start takes the permission path in onStartCommand, so the
    // user is asked again before any new projection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      sScreenshotEnabled = false;
      sScreenshotResultCode = 0;
      sScreenshotIntent = null;
    }

    mShutterMediaPlayer.release();

    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    if (mOverlayController != null) {
      mOverlayController.onDestroy();
      mOverlayController = null;
    }

    if (mOverlayView != null) {
      windowManager.removeView(mOverlayView);
    }

    if (mTraceOverlayController != null) {
      mTraceOverlayController.onDestroy();

      windowManager.removeView(mTraceOverlayController.getTouchableView());
      windowManager.removeView(mTraceOverlayController.getTraceView());
    }

    ShakeDetector.stop();
    ShakeDetector.destroy();

    if (mScreenshotObserver != null) {
      mScreenshotObserver.destroy();
    }
  }

  // screenshot capture
  @Override
  public void onImageAvailable(ImageReader reader) {
    // Only the first frame after a capture starts is used; takeScreenshot and OnShake reset
    // mScreenshotCaptured.
    if (!mScreenshotCaptured) {
      try {
        // After the 100 ms pause, acquireLatestImage returns the newest queued frame and drops
        // older ones.
        Thread.sleep(100);
      } catch (Exception ex) {

      }

      Image image = mImageReader.acquireLatestImage();
      // When no frame is queued, the flag stays false, so a later callback can still take the
      // frame.
      if (image != null) {
        mScreenshotCaptured = true;

        Point size = new Point();
        mWindowManager.getDefaultDisplay().getRealSize(size);

        int w = size.x;
        int h = size.y;

        final Image.Plane[] planes = image.getPlanes();
        final Buffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be padded. With a width of 1080, 4 bytes per pixel and a row stride of 4352,
        // padding is 4352 - 4320 = 32 bytes, which is 8 pixels.
        int rowPadding = rowStride - pixelStride * w;
        // Height is worked out from the buffer size: a limit of 4352 * 2400 bytes divided by (1080
        // + 8) * 4 = 4352 bytes per row gives 2400 rows.
        h = buffer.limit() / ((w + rowPadding / pixelStride) * 4);

        // create bitmap
        Bitmap bmp = Bitmap.createBitmap(w + rowPadding / pixelStride, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        image.close();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Crops to the real width and at most the display height, so a 1088-wide bitmap becomes
        // 1080 wide. PNG is lossless, so the quality value has no effect.
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, w, Math.min(size.y, h));
        newBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

        // writePngToFile stops the capture, which clears mScreenshotProcessing so the next tap or
        // shake can start one.
        writePngToFile(bos.toByteArray());
      }
    }
  }

  /**
   * Handles a screenshot reported by the observer. It first stops watching, so one screenshot
   * leads to one hand-off. Before Q, or for an in-app capture, it opens AssistActivity with the
   * screenshot URI; otherwise it posts a notification whose action opens AssistActivity. Either
   * way the service then stops itself.
   */
  @Override
  public void onScreenshotObserved(Uri screenshotUri) {

    mScreenshotObserver.stopWatching();

    Intent intent = new Intent(this, AssistActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putString(AssistActivity.SCREENSHOT_KEY, screenshotUri.toString());
    intent.putExtras(bundle);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || mIsTakingScreenshotInApp) {
      if (mIsTakingScreenshotInApp) {
        // TakeScreenshotActivity gets the URI under SHOULD_FINISH_ACTIVITY_KEY and is started
        // before AssistActivity.
        Intent screenshotIntent = new Intent(this, TakeScreenshotActivity.class);
        screenshotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle screenshotBundle = new Bundle();
        screenshotBundle.putString(
            TakeScreenshotActivity.SHOULD_FINISH_ACTIVITY_KEY, screenshotUri.toString());
        screenshotIntent.putExtras(screenshotBundle);
        startActivity(screenshotIntent);
      }
      startActivity(intent);
    } else {
      int uniqueNumber = (int) System.currentTimeMillis() / 1000;
      String channelId = getString(R.string.app_name) + " Screenshot";

      // Request code 0 with FLAG_UPDATE_CURRENT means every screenshot notification shares one
      // pending intent, whose extras are updated to the newest URI.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(
              this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationManager manager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // No version check is needed here: this branch runs only on Q and later, where channels
      // exist.
      NotificationChannel chan =
          new NotificationChannel(
              channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
      chan.setDescription(channelId);
      chan.setSound(null, null);
      chan.enableLights(false);
      chan.enableVibration(false);
      manager.createNotificationChannel(chan);

      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(getApplicationContext(), channelId)
              .setSmallIcon(R.drawable.ic_notification)
              .setContentTitle(getString(R.string.screenshot_captured))
              .setContentText(getString(R.string.screenshot_captured_msg))
              .setPriority(NotificationCompat.PRIORITY_HIGH)
              .addAction(
                  new NotificationCompat.Action(
                      R.drawable.ic_notification,
                      getString(R.string.import_screenshot),
                      pendingIntent));

      // If the image can't be loaded, the notification is still posted, just without the large
      // picture.
      Bitmap bitmap = ScreenshotTools.loadBitmap(screenshotUri, this);
      if (bitmap != null) {
        builder.setStyle(
            new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap));
      }

      Notification notification = builder.build();
      // Auto-cancel removes the notification once its body is tapped.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      manager.notify(uniqueNumber, notification);
    }
    stopSelf();
  }

  /**
   * Dispatches on the start intent: trace bundle, forced screenshot, notification screenshot
   * request, in-app screenshot, or plain start with an observer. Every branch then reaches the
   * startForeground call at the end, including those that have already called stopSelf.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    boolean enableTraceMode = false;
    Bundle appBundle = null;
    // The system restarts this sticky service with a null intent; that case and an intent without
    // extras take the last branch.
    if (intent != null && intent.getExtras() != null) {
      appBundle = intent.getExtras().getBundle(OVERLAY_BUNDLE_KEY);
      if (appBundle != null) {
        enableTraceMode = true;
      }

      if (intent.hasExtra(FORCE_TAKE_SCREENSHOT_KEY)
          && intent.getBooleanExtra(FORCE_TAKE_SCREENSHOT_KEY, false)) {
        if (mScreenshotObserver != null) {
          mScreenshotObserver.destroy();
        }
        mScreenshotObserver = new ScreenshotObserver(this, this);
        mScreenshotObserver.startWatching();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          mIsTakingScreenshotInApp = true;
        }

        // take the screenshot after a short delay
        Handler postDelayedHandler = new Handler();
        postDelayedHandler.postDelayed(
            new Runnable() {

              @Override
              public void run() {
                OverlayService.this.takeScreenshot();
              }
            },
            500);
      } else if (intent.hasExtra(TAKE_SCREENSHOT_KEY)) {
        // Without stored consent nothing is captured. The user is sent to
        // ScreenshotPermissionActivity, directly before Q and through a notification from Q, and
        // the service stops.
        if (!isScreenshotEnabled()) {
          // close the notification pull down panel
          closeNotificationPanel();

          // stop watching for screenshots while permission is requested
          if (mScreenshotObserver != null) {
            mScreenshotObserver.stopWatching();
          }

          Intent screenshotRequestIntent = new Intent(this, ScreenshotPermissionActivity.class);
          screenshotRequestIntent.putExtra(ScreenshotPermissionActivity.SWITCH_TO_GAME_AND_TAKE_SCREENSHOT_KEY, true);
          screenshotRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // From Q, background services may not start activities, so the permission screen is
          // reached through a notification action.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PendingIntent pendingIntent =
                PendingIntent.getActivity(
                    this,
                    0,
                    screenshotRequestIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = getString(R.string.app_name) + " Permissions";

            NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan =
                new NotificationChannel(
                    channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            chan.setDescription(channelId);
            chan.setSound(null, null);
            chan.enableLights(false);
            chan.enableVibration(false);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.permission_required))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.permissions_needed)))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .addAction(
                        new NotificationCompat.Action(
                            R.drawable.ic_notification,
                            getString(R.string.import_screenshot),
                            pendingIntent));
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify((int) System.currentTimeMillis() / 1000, notification);
          } else {
            startActivity(screenshotRequestIntent);
          }

          stopSelf();
        } else {
          // close the notification pull down panel
          closeNotificationPanel();

          // take the screenshot after a short delay
          Handler postDelayedHandler = new Handler();
          // The 1000 ms wait, plus takeScreenshot's own 500 ms, gives the panel closed above about
          // 1.5 seconds to leave the screen before the frame is taken.
          postDelayedHandler.postDelayed(
              new Runnable() {

                @Override
                public void run() {
                  OverlayService.this.takeScreenshot();
                }
              },
              1000);
        }
      } else if (intent.hasExtra(FORCE_TAKE_SCREENSHOT_IN_APP_KEY)
                 && intent.getBooleanExtra(FORCE_TAKE_SCREENSHOT_IN_APP_KEY, false)) {
        // Unlike the forced path, this one captures at once and doesn't replace the observer.
        mIsTakingScreenshotInApp = true;
        takeScreenshot();
      } else {

        // watch for screenshots
        if (mScreenshotObserver != null) {
          mScreenshotObserver.destroy();
        }
        mScreenshotObserver = new ScreenshotObserver(this, this);
        mScreenshotObserver.startWatching();

        // On builds where Constants.VERSION is AppStore.GOOGLE, only the notification is shown,
        // with no overlay window.
        if (Constants.VERSION != AppStore.GOOGLE) {
          showOverlayView(enableTraceMode, appBundle);
        }
      }
    } else {
      // watch for screenshots
      if (mScreenshotObserver != null) {
        mScreenshotObserver.destroy();
      }
      mScreenshotObserver = new ScreenshotObserver(this, this);
      mScreenshotObserver.startWatching();

      if (Constants.VERSION != AppStore.GOOGLE) {
        showOverlayView(false, null);
      }
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      // sNotificationNumber starts at 1 because startForeground rejects id 0. It is static, so
      // every start gets a fresh id.
      startForeground(sNotificationNumber++, getNotification(!enableTraceMode, appBundle));
    } else {
      // API 34 and later require the foreground service type to be given for MediaProjection to be
      // allowed, and accept that type only once consent is stored; until then the service runs as
      // special use.
      startForeground(
          sNotificationNumber++,
          getNotification(!enableTraceMode, appBundle),
          isScreenshotEnabled()
              ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
              : ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    // START_STICKY lets the system restart the service after it is killed; it then arrives with a
    // null intent and goes back to watching for screenshots.
    return Service.START_STICKY;
  }

  /**
   * Adds one of two overlay sets. Trace mode builds a TraceOverlayController from the bundle and
   * adds its touchable view at the top plus a trace view over the whole screen; it then removes
   * any detector overlay and uses a pro screenshot. Otherwise the detector overlay is added at the
   * top and any trace windows are removed. In both cases the top window is offset by the y offset
   * from QuickSwitch.
   */
  public void showOverlayView(boolean enableTraceMode, Bundle appBundle) {

    // Saved so onConfigurationChanged can call this again with the same arguments.
    mEnableTraceMode = enableTraceMode;
    mAppBundle = appBundle;

    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    int yOffset = QuickSwitch.getOverlayYOffset(this);

    if (enableTraceMode) {
      // appBundle must be non-null here; missing int keys read as 0 and missing booleans as false.
      Word word = appBundle.getParcelable(OVERLAY_WORD_KEY);
      int x = appBundle.getInt(OVERLAY_X_POSITION_KEY);
      int y = appBundle.getInt(OVERLAY_Y_POSITION_KEY);

      int size = appBundle.getInt(OVERLAY_SIZE_KEY);
      boolean isFastPlay = appBundle.getBoolean(OVERLAY_IS_FAST_PLAY);
      BoardType boardType = (BoardType) appBundle.getSerializable(OVERLAY_BOARD_TYPE);

      boolean isFacebookMessenger = appBundle.getBoolean(OVERLAY_IS_FACEBOOK_MESSENGER);

      // A trace overlay already shown is replaced, not left on screen.
      if (mTraceOverlayController != null) {
        mTraceOverlayController.onDestroy();
        windowManager.removeView(mTraceOverlayController.getTouchableView());
        windowManager.removeView(mTraceOverlayController.getTraceView());
      }

      mTraceOverlayController =
          new TraceOverlayController(
              this, word, x, y, size, isFastPlay, isFacebookMessenger, boardType);

      int layoutFlag;
      // From O, windows over other apps must use TYPE_APPLICATION_OVERLAY; earlier versions use
      // TYPE_PHONE.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else {
        layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
      }

      // NOT_TOUCH_MODAL passes touches outside this window to the apps below, and NOT_FOCUSABLE
      // leaves key input with them.
      WindowManager.LayoutParams params =
          new WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              0,
              yOffset,
              layoutFlag,
              WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);

      params.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
      params.setTitle(getResources().getString(R.string.overlay_window_title));

      windowManager.addView(mTraceOverlayController.getTouchableView(), params);

      // NOT_TOUCHABLE lets every touch fall through, so the trace can be drawn across the screen
      // without blocking the app underneath.
      WindowManager.LayoutParams traceViewParams =
          new WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              layoutFlag,
              WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);

      traceViewParams.gravity = Gravity.FILL;
      windowManager.addView(mTraceOverlayController.getTraceView(), traceViewParams);

      // Entering trace mode removes the detector overlay and clears its fields, so
      // onConfigurationChanged won't rebuild it.
      if (mOverlayController != null) {
        mOverlayController.onDestroy();
        windowManager.removeView(mOverlayController.getView());
        mOverlayController = null;
        mOverlayView = null;
      }

      // use up a pro screenshot every time trace mode is entered
      int count = Preferences.getProCounter(this);
      // The count is clamped at zero, and it is used again each time this method runs in trace
      // mode, including a rebuild.
      if (count > 0) {
        Preferences.setProCounter(this, count - 1);
      }
    } else {
      int layoutFlag;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else {
        layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
      }

      WindowManager.LayoutParams params =
          new WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.WRAP_CONTENT,
              0,
              yOffset,
              layoutFlag,
              WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                  | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
              PixelFormat.TRANSLUCENT);

      params.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
      params.setTitle(getResources().getString(R.string.overlay_window_title));

      // A detector overlay already shown is replaced, not left on screen.
      if (mOverlayView != null) {
        windowManager.removeView(mOverlayView);
      }
      mOverlayController = new ScreenshotDetectorOverlayController(this);
      mOverlayView = mOverlayController.getView();
      windowManager.addView(mOverlayView, params);

      // Switching back from trace mode removes both trace windows and clears the controller.
      if (mTraceOverlayController != null) {
        windowManager.removeView(mTraceOverlayController.getTouchableView());
        windowManager.removeView(mTraceOverlayController.getTraceView());
        mTraceOverlayController = null;
      }
    }
  }
}
