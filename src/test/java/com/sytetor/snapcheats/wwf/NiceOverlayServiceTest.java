/*
 * Checks the screenshot paths of NiceOverlayService on a reported platform of Android 9, and that
 * starting it twice registers only one MediaStore observer. Tests that need the older platform
 * overwrite Build.VERSION.SDK_INT by reflection before the service is created. An @After hook then
 * puts back the value captured when the test instance was built.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NiceOverlayServiceTest {

    /**
     * Captured per test instance, before any test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // Without this restore, the faked level would stay in the static field for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** The service as started on a device running Android 9. */
    private NiceOverlayService startedOnAndroid9() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // SDK_INT is set before create, so both create and the start command (flags 0, start id 1)
        // take the pre-Android 10 path.
        return Robolectric.buildService(NiceOverlayService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void belowAndroid10TheTakeScreenshotButtonOpensTakeScreenshotActivity() {
        NiceOverlayService service = startedOnAndroid9();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The first action of the foreground notification is the take-screenshot button.
        ShadowPendingIntent button = shadowOf(notification.actions[0].actionIntent);
        assertTrue(button.isActivityIntent());
        assertEquals(TakeScreenshotActivity.class.getName(), button.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void belowAndroid10AnObservedScreenshotOpensTitleActivity() {
        NiceOverlayService service = startedOnAndroid9();

        Uri screenshot = Uri.parse("file:///sdcard/Pictures/Screenshots/Screenshot_1.png");
        // Calls the observer's callback directly with a file URI instead of waiting for a
        // MediaStore change.
        service.onScreenshotObserved(screenshot);

        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(TitleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(screenshot.toString(), started.getStringExtra("screenshot_key"));
    }

    @Test
    public void aSecondStartLeavesOneScreenshotWatcher() {
        // Two start commands, with start ids 1 and 2, go to the same instance at the runner's
        // default SDK level.
        NiceOverlayService service = Robolectric.buildService(NiceOverlayService.class)
                .create().startCommand(0, 1).startCommand(0, 2).get();

        assertEquals(1, shadowOf(service.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }
}
