package com.android.comicsisland.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

/**
 * Turns accelerometer readings into the screen's rotation angle (0..359, 0 when upright) and
 * sends it to the handler as message 888 with the angle in arg1.
 */
public class ShakeListener implements SensorEventListener {

    public static final int MESSAGE_ANGLE = 888;

    private final Handler handler;

    public ShakeListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // Flat on a table the angle means nothing, so nothing is sent.
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
        while (angle >= 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        if (handler != null) {
            Message message = handler.obtainMessage(MESSAGE_ANGLE);
            message.arg1 = angle;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
