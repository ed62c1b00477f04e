/*
 * Exercises OverlayService in four ways. Accelerometer readings reach OnShake once per shake,
 * repeated starts keep a single screenshot observer, and a repeated detector show replaces its
 * window. The overlay windows stay counted across mixed shows and a configuration change. A
 * subclass counts shakes instead of acting on them, and a helper reaches Robolectric's window
 * manager shadow to list the views added.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceShakeTest {

    /** The overlay service, counting the shakes that reach it instead of taking a screenshot. */
    public static class CountingOverlayService extends OverlayService {
        /**
         * Incremented by OnShake and read directly by the tests, which sit in the same package.
         */
        int shakes;

        @Override
        public void OnShake() {
            shakes++;
        }
    }

    /**
     * Builds a three-axis reading; the timestamp is in nanoseconds, as SensorEvent uses.
     */
    private static SensorEvent reading(Sensor sensor, float x, float y, float z, long timeNanos) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z})
                .setTimestamp(timeNanos).build();
    }

    @Test
    public void aShakeReachesTheOverlayServiceOnceAndAPhoneAtRestDoesNot() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ServiceController<CountingOverlayService> controller = Robolectric.buildService(CountingOverlayService.class);
        // The instance is taken before create so the accelerometer can be added to its
        // SensorManager first, and the sensor already exists when create runs.
        CountingOverlayService service = controller.get();
        SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(accelerometer);
        controller.create();

        // Gravity alone on z at the one-second mark is a phone at rest, and it must not count.
        shadowOf(sensorManager).sendSensorEventToListeners(reading(accelerometer, 0f, 0f, 9.81f, 1_000_000_000L));
        assertEquals(0, service.shakes);

        // About 3.3 g, then a second jolt 0.2 s later that belongs to the same shake.
        shadowOf(sensorManager).sendSensorEventToListeners(reading(accelerometer, 30f, 5f, 9.81f, 2_000_000_000L));
        // Magnitude is sqrt(30² + 5² + 9.81²), about 32 m/s² or 3.26 g, at 2.0 s and again at 2.2
        // s. Together the two readings must count exactly once.
        shadowOf(sensorManager).sendSensorEventToListeners(reading(accelerometer, -30f, 5f, 9.81f, 2_200_000_000L));
        assertEquals(1, service.shakes);
    }

    @Test
    public void aSecondStartLeavesOneScreenshotWatcher() {
        // Two start commands, with start ids 1 and 2, go to the same instance.
        OverlayService service = Robolectric.buildService(OverlayService.class)
                .create().startCommand(0, 1).startCommand(0, 2).get();

        assertEquals(1, shadowOf(service.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    private static ShadowWindowManagerImpl windows(OverlayService service) {
        // Casts to Robolectric's WindowManagerImpl shadow, whose getViews lists the windows
        // currently added.
        return (ShadowWindowManagerImpl) shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
    }

    @Test
    public void theDetectorOverlayShownAgainReplacesTheFirst() {
        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();

        service.showOverlayView(false, null);
        // The second detector show must replace the first window, not add another.
        service.showOverlayView(false, null);

        assertEquals(1, windows(service).getViews().size());
    }

    @Test
    public void theDetectorOverlayGivenWayToTheTraceOverlayIsForgottenOnAConfigurationChange() {
        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
        Bundle trace = new Bundle();
        // The trace overlay is given a word, a size and a board type under the service's keys.
        trace.putParcelable(OverlayService.OVERLAY_WORD_KEY, new Word("QUIZ"));
        trace.putInt(OverlayService.OVERLAY_SIZE_KEY, 300);
        trace.putSerializable(OverlayService.OVERLAY_BOARD_TYPE, BoardType.CLASSIC);

        service.showOverlayView(false, null);
        service.showOverlayView(true, trace);
        // The detector and trace overlays are both added as windows.
        assertEquals(2, windows(service).getViews().size());

        service.onConfigurationChanged(new Configuration());
        // After onConfigurationChanged with an empty Configuration, the window count is still two.
        assertEquals(2, windows(service).getViews().size());
    }
}
