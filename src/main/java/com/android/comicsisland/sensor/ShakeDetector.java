/*
 * Registration happens in setListener, not in the constructor, and unregister undoes it; readings
 * then arrive in onSensorChanged, which compares the acceleration's magnitude minus gravity with
 * the threshold.
 */
package com.android.comicsisland.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and tells its listener when the phone is shaken.
 */
public class ShakeDetector implements SensorEventListener {

    /** Acceleration beyond gravity, in m/s^2, that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 15f;

    public interface ShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private ShakeListener listener;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts listening; shakes go to the given listener. */
    public void setListener(ShakeListener listener) {
        this.listener = listener;
        // getSystemService may return null, and a device may have no accelerometer; in either case
        // the listener is stored but no readings arrive.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: a reading of (0, 0, 9.81) gives a force near 0, and (20, 10, 9.81) gives about
        // 24.4 − 9.81 ≈ 14.6, just short of 15. Every reading above the threshold calls onShake
        // again, so one shake can fire it several times.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        if (force > SHAKE_THRESHOLD && listener != null) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
