/*
 * Reads the linear-acceleration sensor, which excludes gravity, and smooths each sample with an
 * exponential low-pass filter. The smoothed X and Y values are sent to a listener, in the sensor's
 * units of m/s². startMeasuring registers the listener at game rate and stopMeasuring unregisters
 * it. The filter state in linearAcceleration persists between start and stop cycles.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.dranotia.exalocation.interfaces.OnGForceChangedListener;

public class GForceManager implements SensorEventListener {

    private android.hardware.SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Smoothing factor. Each sample moves the output only 2% of the way toward the new reading, so
     * it takes about 50 samples to follow a change.
     */
    final private float ALPHA = 0.02f;

    private float[] gravity;
    /**
     * Starts as zeros, so the filtered values ramp up from 0 rather than jumping to the first
     * reading.
     */
    private float[] linearAcceleration;

    private OnGForceChangedListener onGForceChangedListener;

    public GForceManager(OnGForceChangedListener onGForceChangedListener) {
        this.onGForceChangedListener = onGForceChangedListener;
        gravity = new float[3];
        linearAcceleration = new float[3];
    }

    /**
     * Looks up the sensor service and sensor only when one of them is not yet known. Calling this
     * again just registers the listener once more with the cached values.
     */
    public void startMeasuring(Context context) {
        if (sensorManager == null || accelerometer == null) {
            sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }

        sensorManager.registerListener(this, accelerometer, android.hardware.SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopMeasuring() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Updates output in place and returns it. For example, an output of 0 and an input of 1.0 give
     * 0 + 0.02 × (1.0 − 0) = 0.02. When output is null the raw input array is returned unchanged.
     */
    private float[] lowPass(float[] input, float[] output) {

        if (output == null) return input;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first two axes are forwarded. The Z value is still filtered but never reported.
        linearAcceleration = lowPass(event.values, linearAcceleration);

        double axisX = linearAcceleration[0];
        double axisY = linearAcceleration[1];

        onGForceChangedListener.onGForceChanged(axisX, axisY);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
