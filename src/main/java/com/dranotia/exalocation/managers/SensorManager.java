/*
 * Reads the barometric pressure sensor and turns its readings into altitude, at most once per
 * configured interval. initSensor, run from the constructor, looks up the sensor, records whether
 * it exists both locally and in the shared ServicesManager sensor state, and registers straight
 * away. Each accepted reading goes to the altitude and pressure listeners, then into Data, after
 * which ElevationManager recomputes its average from that Data. Until setSeaLevelPressure is
 * called, altitudes use standard pressure. Readings are skipped entirely while
 * shouldWaitForCalibration is true or the user has disabled the sensor.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dranotia.exalocation.enums.SensorUpdateInterval;
import com.dranotia.exalocation.interfaces.OnAltitudeChangedListener;
import com.dranotia.exalocation.interfaces.OnPressureChangedListener;
import com.dranotia.exalocation.utils.Data;

public class SensorManager implements SensorEventListener {

    private long lastSensorUpdateTime;
    /**
     * Reference pressure in hPa, used only once calibrated is true.
     */
    private float seaLevelPressure;

    private Context context;
    private android.hardware.SensorManager sensorManager;
    private Sensor pressureSensor;
    private SensorUpdateInterval sensorUpdateInterval;
    private boolean hasSensor;
    private boolean calibrated;
    private boolean shouldWaitForCalibration;

    private Data data;
    private ElevationManager elevationManager;
    private OnAltitudeChangedListener onAltitudeChangedListener;
    private OnPressureChangedListener onPressureChangedListener;

    public SensorManager(Context context, SensorUpdateInterval sensorUpdateInterval, Data data,
                         ElevationManager elevationManager,
                         OnAltitudeChangedListener onAltitudeChangedListener,
                         OnPressureChangedListener onPressureChangedListener,
                         boolean shouldWaitForCalibration) {
        this.context = context;
        this.sensorUpdateInterval = sensorUpdateInterval;
        this.data = data;
        this.elevationManager = elevationManager;
        this.onAltitudeChangedListener = onAltitudeChangedListener;
        this.onPressureChangedListener = onPressureChangedListener;
        this.shouldWaitForCalibration = shouldWaitForCalibration;
        initSensor();
    }

    public boolean hasSensor() {
        return hasSensor;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    /**
     * Does nothing without a sensor; Android takes the sampling period in microseconds.
     */
    public void registerSensorUpdates() {
        if (hasSensor) {
            sensorManager.registerListener(this, pressureSensor,
                    sensorUpdateInterval.getNumericType() * 1000);
        }
    }

    public void unregisterSensorUpdates() {
        if (hasSensor) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Also copies the calibration into the ServiceSensorManager singleton so that other components
     * see it.
     */
    public void setSeaLevelPressure(float seaLevelPressure) {
        this.seaLevelPressure = seaLevelPressure;
        calibrated = true;
        ServiceSensorManager.getInstance().setCalibrated(true);
        ServiceSensorManager.getInstance().setSeaLevelPressure(seaLevelPressure);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!ServicesManager.getInstance().getSensorManager().haveUserDisabled()
                && !shouldWaitForCalibration) {
            long currentTime = System.currentTimeMillis();
            // Throttle measured in wall-clock milliseconds, with getNumericType() treated as
            // seconds here.
            if (currentTime - lastSensorUpdateTime >= sensorUpdateInterval.getNumericType() * 1000) {
                lastSensorUpdateTime = currentTime;
                float altitude;
                float pressure = event.values[0];
                if (calibrated) {
                    altitude = android.hardware.SensorManager
                            .getAltitude(seaLevelPressure, pressure);
                } else {
                    // 1013.25 hPa is standard sea-level pressure; for example, a reading of 900
                    // hPa gives roughly 989 m.
                    altitude = android.hardware.SensorManager.getAltitude(1013.25f, pressure);
                }

                if (onAltitudeChangedListener != null) {
                    onAltitudeChangedListener.onSensorAltitudeChanged(altitude, calibrated);
                }
                if (onPressureChangedListener != null) {
                    onPressureChangedListener.onPressureChanged(pressure);
                }

                // Data must hold the new altitude before calculateAverageAltitude reads it.
                data.setSensorAltitude(altitude);
                elevationManager.calculateAverageAltitude(data);
                Log.d("AltimeterV5", "Sensor altitude changed");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setShouldWaitForCalibration(boolean shouldWaitForCalibration) {
        this.shouldWaitForCalibration = shouldWaitForCalibration;
    }

    public boolean shouldWaitForCalibration() {
        return shouldWaitForCalibration;
    }

    private void initSensor() {
        sensorManager = (android.hardware.SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor != null) {
            ServicesManager.getInstance().getSensorManager().setHasSensor(true);
            hasSensor = true;
            // Registered at once with a 1,000,000 µs (1 s) period, separately from
            // registerSensorUpdates.
            sensorManager.registerListener(this, pressureSensor, 1000000);
        } else {
            ServicesManager.getInstance().getSensorManager().setHasSensor(false);
            hasSensor = false;
        }
    }

    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // False when no network is active or the active network is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
