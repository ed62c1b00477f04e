/*
 * Turns accelerometer readings into OnShake calls through a single static instance: create
 * replaces it, start registers it with the sensor service, stop unregisters it, and destroy drops
 * the static reference. start and stop do nothing before create, and create stops the old instance
 * before replacing it. destroy only clears the reference, so stop belongs before it. Each
 * reading's length in units of gravity is compared with the threshold, and the slop window turns
 * one physical shake into one report.
 */
package com.sytetor.snapcheats.common.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports a shake: a reading above SHAKE_THRESHOLD_GRAVITY times
 * gravity. Readings within SHAKE_SLOP_TIME_MS of the last reported shake belong to it. There is
 * one detector at a time, held statically between create and destroy.
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * A device at rest measures about 1 g, so only a hard movement exceeds 2.7 g.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_TIME_MS = 500;

    private static ShakeDetector sInstance;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final OnShakeListener mListener;
    /**
     * Sensor time of the last reported shake, or -1 before the first one.
     */
    private long mShakeTimestampMs = -1;

    public interface OnShakeListener {
        void OnShake();
    }

    private ShakeDetector(Context context, OnShakeListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Stays null when there is no sensor service or no accelerometer; start then registers
        // nothing.
        mAccelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mListener = listener;
    }

    /**
     * Replaces any earlier detector, which is stopped first.
     */
    public static void create(Context context, OnShakeListener listener) {
        stop();
        sInstance = new ShakeDetector(context, listener);
    }

    /**
     * Starts listening. Does nothing on a device without an accelerometer.
     */
    public static void start() {
        if (sInstance != null && sInstance.mAccelerometer != null) {
            // SENSOR_DELAY_UI samples at a moderate rate, enough to catch a shake without the
            // fastest sampling.
            sInstance.mSensorManager.registerListener(sInstance, sInstance.mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static void stop() {
        // unregisterListener removes this listener from every sensor it was registered for.
        if (sInstance != null && sInstance.mSensorManager != null) {
            sInstance.mSensorManager.unregisterListener(sInstance);
        }
    }

    public static void destroy() {
        sInstance = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: readings of 20, 15 and 9.81 m/s² give 2.04, 1.53 and 1.0 g, a length of about
        // 2.74 g, which passes the 2.7 threshold; a device lying at rest gives 1.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            // Sensor timestamps are in nanoseconds; dividing by one million gives milliseconds.
            long nowMs = event.timestamp / 1000000L;
            // Example: a shake reported at 1000 ms mutes readings until 1500 ms. A strong reading
            // at 1300 ms returns here without moving the timestamp, so a continuous shake is
            // reported again at 1500 ms or later.
            if (mShakeTimestampMs >= 0 && nowMs - mShakeTimestampMs < SHAKE_SLOP_TIME_MS) {
                return;
            }
            mShakeTimestampMs = nowMs;
            // The listener runs on the thread that delivers sensor events, which is the main
            // thread when registerListener is given no handler.
            mListener.OnShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
