/*
 * Turns accelerometer and magnetic-field readings into a compass heading in degrees and hands it
 * to a HeadingListener. start registers this object with both sensors at UI rate, and stop
 * unregisters it. Between those calls, onSensorChanged low-pass filters each sensor's three axes
 * into gravity and geomagnetic. On accelerometer events it also builds a rotation matrix, remaps
 * it to the current display rotation and derives an azimuth. That azimuth is blended into the
 * stored heading, snapping on large changes and easing on small ones, before being reported.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import listeners.HeadingListener;

public class OrientationListener implements SensorEventListener {

    private HeadingListener listener;
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Both vectors start at zero and each reading adds only 3%, so a steady input reaches 1 -
     * 0.97^n after n readings: about 26% after 10 readings and about 78% after 50.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Starts at 0 and keeps the last reported value between events; the blending below keeps it
     * within 0 to 360.
     */
    private float heading;
    private long lastUpdate;

    private final float filterAlpha = 0.97f; // weight of the previous reading in the low-pass filter
    private final float jumpThreshold = 30; // deg, larger changes in heading snap, smaller ones are smoothed
    private final float smoothFactor = 0.5f; // fraction of the heading change applied per update

    public OrientationListener(Context context, HeadingListener listener) {

        this.context = context;
        this.listener = listener;
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        gravity = new float[3];
        geomagnetic = new float[3];
    }

    /**
     * Both sensors must be registered, because a heading needs filtered data from each; any
     * exception is printed and swallowed.
     */
    public void start() {
        try {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer,
                    SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            // Removes this listener from every sensor it was registered for, so onSensorChanged
            // stops being called.
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // inR receives the 3x3 device rotation matrix as nine values; outR receives the same
        // matrix remapped to the screen's orientation.
        float[] inR = new float[9];
        float[] outR = new float[9];

        final float alpha = filterAlpha;

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha)
                    * event.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha)
                    * event.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha)
                    * event.values[2];

        }

        // The heading is computed only on accelerometer events; magnetometer events just update
        // geomagnetic.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (gravity != null && geomagnetic != null) {
                // getRotationMatrix returns false when the filtered vectors are too small, such as
                // the zero start values, and then nothing is reported.
                boolean success = SensorManager.getRotationMatrix(inR, null,
                        gravity, geomagnetic);

                if (success) {
                    int xAxis = SensorManager.AXIS_X;
                    int yAxis = SensorManager.AXIS_Y;
                    float[] orientation = new float[3];

                    WindowManager windowManager = (WindowManager) this.context
                            .getSystemService(Context.WINDOW_SERVICE);
                    final int ROTATION = windowManager.getDefaultDisplay()
                            .getRotation();

                    // The display rotation values 0 to 3 mean 0, 90, 180 and 270 degrees; the axes
                    // are remapped so that the azimuth follows the screen's top edge rather than
                    // the device's natural top.
                    switch (ROTATION) {
                        case 0:
                            xAxis = SensorManager.AXIS_X;
                            yAxis = SensorManager.AXIS_Y;
                            SensorManager.remapCoordinateSystem(inR, xAxis, yAxis,
                                    outR);
                            break;
                        case 2:
                            xAxis = SensorManager.AXIS_MINUS_X;
                            yAxis = SensorManager.AXIS_MINUS_Y;
                            SensorManager.remapCoordinateSystem(inR, xAxis, yAxis,
                                    outR);
                            break;
                        case 1:
                            xAxis = SensorManager.AXIS_Y;
                            yAxis = SensorManager.AXIS_MINUS_X;
                            SensorManager.remapCoordinateSystem(inR, xAxis, yAxis,
                                    outR);
                            break;
                        case 3:
                            xAxis = SensorManager.AXIS_MINUS_Y;
                            yAxis = SensorManager.AXIS_X;
                            SensorManager.remapCoordinateSystem(inR, xAxis, yAxis,
                                    outR);
                            break;
                    }

                    // orientation[0] is the azimuth in radians, from -π to π.
                    SensorManager.getOrientation(outR, orientation);
                    float azimuth = (float) (((orientation[0] * 180) / Math.PI) - 0);
                    // Wraps the angle into 0..360, so -90 becomes 270.
                    azimuth = azimuth < 0 ? azimuth + 360 : azimuth;
                    // Mirrors the angle, so 270 becomes 90 and 0 becomes 360.
                    azimuth = 360 - azimuth;

                    // A gap under 180 means the direct path is the short one. With heading 10 and
                    // azimuth 30, the gap of 20 is within jumpThreshold, so the heading becomes 10
                    // + 20 × 0.5 = 20; a gap of 50 would snap instead.
                    if (Math.abs(azimuth - heading) < 180) {
                        if (Math.abs(azimuth - heading) > jumpThreshold) {
                            heading = azimuth; // too large, snap to it!
                        } else {
                            heading += ((azimuth - heading) * smoothFactor);
                        }
                    } else if (360 - Math.abs(azimuth - heading) > jumpThreshold) {
                        heading = azimuth; // too large, snap to it!
                    } else {
                        if (heading > azimuth) {
                            // Eases forward across 360. With heading 350 and azimuth 10: (350 +
                            // (370 - 350) % 360 × 0.5 + 360) % 360 = 0.
                            heading = (heading + ((((azimuth + 360) - heading) % 360) * smoothFactor) + 360) % 360;
                        } else {
                            // Eases backward across 0. With heading 10 and azimuth 350: (10 - (360
                            // - 350 + 10) % 360 × 0.5 + 360) % 360 = 0.
                            heading = (heading - (((360f - azimuth + heading) % 360) * smoothFactor) + 360) % 360;
                        }
                    }


                    listener.onHeadingChanged(heading);
                    lastUpdate = System.currentTimeMillis();
                }
            }

        }

    }

    /**
     * Accuracy changes are ignored; readings are used whatever their reported accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
