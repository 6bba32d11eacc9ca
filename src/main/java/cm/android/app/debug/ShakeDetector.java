/*
 * Detects a shake from accelerometer readings and calls the listener. The constructor registers
 * with the sensor service at game rate. Each reading at least 70 ms after the last sampled one is
 * compared with that sample, and a large enough change per millisecond fires onShake. The listener
 * is called directly, so it must be set before readings arrive.
 */
package cm.android.app.debug;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 通过摇一摇方式激活应用调试模式
 */
public class ShakeDetector implements SensorEventListener {

    private Context context;
    private OnShakeListener shakeListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        this.context = context;
        register();
    }

    public void register() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // With no sensor service or no accelerometer nothing is registered, and no shake is ever
        // reported.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        shakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long deltaTime = now - lastShakeTime;
        // Readings closer than 70 ms are dropped. The first reading sees lastShakeTime 0, so its
        // huge deltaTime makes speed near zero and it only seeds lastX, lastY and lastZ.
        if (deltaTime < 70) {
            return;
        }

        lastShakeTime = now;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Speed is the length of the change divided by deltaTime in ms, times 10000, so the test
        // below needs at least 1 unit per ms. For example, over 100 ms a change of 100 gives 10000
        // and fires, while 50 gives 5000 and does not.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / deltaTime * 10000;
        if (speed >= 10000) {
            shakeListener.onShake();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }

}
