package com.dranotia.exalocation.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import config.PressureSource;
import measurement.AltitudeReading;
import sensors.AltitudeTracker;
import sensors.SensorCallback;

/**
 * Barometric altitude from the pressure sensor, with the sea-level pressure of a weather source
 * (1013.25 hPa until one arrives). While active it waits for that sea-level pressure before reporting.
 */
public class BarometerManager implements SensorEventListener {

    private static final float STANDARD_PRESSURE = android.hardware.SensorManager.PRESSURE_STANDARD_ATMOSPHERE;

    private final AltitudeReading reading;
    private final AltitudeReceiver receiver;
    private final SensorCallback sensorCallback;
    private final AltitudeTracker altitudeTracker;

    private android.hardware.SensorManager sensorManager;
    private Sensor pressureSensor;
    private SamplingConfig localConfig = new SamplingConfig(1000);
    private SamplingConfig remoteConfig = new SamplingConfig(1000);
    private float seaLevelPressure = -1;
    private boolean waitForSeaLevelPressure;
    private boolean suspended = true;
    private boolean paused;
    private long lastReadingTime;

    public BarometerManager(Context context, AltitudeReading reading, AltitudeReceiver receiver,
                            SensorCallback sensorCallback, AltitudeTracker altitudeTracker, boolean waitForSeaLevelPressure) {
        this.reading = reading;
        this.receiver = receiver;
        this.sensorCallback = sensorCallback;
        this.altitudeTracker = altitudeTracker;
        this.waitForSeaLevelPressure = waitForSeaLevelPressure;
        sensorManager = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        ServicesManager.getInstance().getSensorManager().setHasSensor(pressureSensor != null);
    }

    public void start() {
        if (pressureSensor != null && suspended) {
            sensorManager.registerListener(this, pressureSensor, (int) (localConfig.getIntervalMs() * 1000));
            suspended = false;
        }
    }

    public void stop() {
        if (!suspended) {
            sensorManager.unregisterListener(this);
            suspended = true;
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean hasBarometer() {
        return pressureSensor != null;
    }

    /** No pressure sensor: the altitude can only come from network pressure. */
    public boolean hasVirtualSensor() {
        return pressureSensor == null;
    }

    public void setSeaLevelPressure(float pressure) {
        seaLevelPressure = pressure;
        ServiceSensorManager.getInstance().setCalibrated(true);
        ServiceSensorManager.getInstance().setSeaLevelPressure(pressure);
    }

    public void setWaitForSeaLevelPressure(boolean waitForSeaLevelPressure) {
        this.waitForSeaLevelPressure = waitForSeaLevelPressure;
    }

    /** True when the sensor has not reported for three sampling intervals. */
    public boolean isPressureStale() {
        return System.currentTimeMillis() - lastReadingTime > 3 * remoteConfig.getIntervalMs();
    }

    public void setLocalConfig(SamplingConfig config) {
        this.localConfig = config;
    }

    public void setRemoteConfig(SamplingConfig config) {
        this.remoteConfig = config;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (paused || ServicesManager.getInstance().getSensorManager().haveUserDisabled()) return;
        long now = System.currentTimeMillis();
        if (lastReadingTime != 0 && now - lastReadingTime < localConfig.getIntervalMs()) return;
        float pressure = event.values[0];
        if (pressure <= 0) {
            if (altitudeTracker != null) altitudeTracker.onElevationLost();
            return;
        }
        lastReadingTime = now;
        if (sensorCallback != null) sensorCallback.onPressureReading(pressure, PressureSource.SENSOR);
        if (waitForSeaLevelPressure && seaLevelPressure <= 0) return;
        float altitude = android.hardware.SensorManager.getAltitude(seaLevelPressure > 0 ? seaLevelPressure : STANDARD_PRESSURE, pressure);
        reading.setBarometerAltitude(altitude);
        if (receiver != null) receiver.onAltitudeUpdate(reading);
        if (sensorCallback != null) sensorCallback.onPressureUpdate(altitude, !hasVirtualSensor());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public static class SamplingConfig {
        private final long intervalMs;

        public SamplingConfig(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        public long getIntervalMs() {
            return intervalMs;
        }
    }
}
