/*
 * Stores pressure-sensor state for other code to read and write: whether a sensor exists, whether
 * the user turned it off, a sea-level pressure with its reading time, calibration flags and
 * differences, and the time of the last reading. Nothing is computed here; each setter just
 * records its value. clearData resets only the calibration part, and ServicesManager uses the
 * sensor flags to decide availability.
 */
package com.dranotia.exalocation.managers;

public class ServiceSensorManager {

    private boolean hasSensor;
    private boolean userDisabled;
    private float seaLevelPressure;
    private long seaLevelPressureReadingTimestamp;
    /**
     * This flag and the three calibration fields below form one group, and clearData resets just
     * this group.
     */
    private boolean calibrated;
    private boolean updatedDataAfterCalibration;
    private float pressureDifferenceAfterCalibration;
    private float altitudeDifferenceAfterCalibration;
    private long lastReadingTime;

    /**
     * Per-instance constant exposed to callers; being final, it has no setter.
     */
    public final int READING_INTERVAL = 10000;

    private static ServiceSensorManager sensorManager;

    /**
     * Created on first call and reused; ServicesManager.clearAllData also calls the default
     * constructor directly, giving a separate object with every field at its default.
     */
    public static ServiceSensorManager getInstance() {
        if (sensorManager == null) {
            sensorManager = new ServiceSensorManager();
        }
        return sensorManager;
    }

    /**
     * Sets both calibration flags false and both differences to zero; sensor presence, the
     * user-disabled flag, sea-level pressure, its timestamp and the last reading time keep their
     * values.
     */
    public void clearData() {
        calibrated = false;
        updatedDataAfterCalibration = false;
        pressureDifferenceAfterCalibration = 0;
        altitudeDifferenceAfterCalibration = 0;
    }

    public void setHasSensor(boolean hasSensor) {
        this.hasSensor = hasSensor;
    }

    public boolean hasSensor() {
        return hasSensor;
    }

    public void setUserDisabled(boolean userDisabled) {
        this.userDisabled = userDisabled;
    }

    public boolean haveUserDisabled() {
        return userDisabled;
    }

    public void setSeaLevelPressure(float seaLevelPressure) {
        this.seaLevelPressure = seaLevelPressure;
    }

    public float getSeaLevelPressure() {
        return seaLevelPressure;
    }

    public void setSeaLevelPressureReadingTimestamp(long seaLevelPressureReadingTimestamp) {
        this.seaLevelPressureReadingTimestamp = seaLevelPressureReadingTimestamp;
    }

    public long getSeaLevelPressureReadingTimestamp() {
        return seaLevelPressureReadingTimestamp;
    }

    public void setCalibrated(boolean calibrated) {
        this.calibrated = calibrated;
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public void setUpdatedDataAfterCalibration(boolean updatedDataAfterCalibration) {
        this.updatedDataAfterCalibration = updatedDataAfterCalibration;
    }

    public boolean isUpdatedDataAfterCalibration() {
        return updatedDataAfterCalibration;
    }

    public void setPressureDifferenceAfterCalibration(float pressureDifferenceAfterCalibration) {
        this.pressureDifferenceAfterCalibration = pressureDifferenceAfterCalibration;
    }

    public float getPressureDifferenceAfterCalibration() {
        return pressureDifferenceAfterCalibration;
    }

    public void setAltitudeDifferenceAfterCalibration(float altitudeDifferenceAfterCalibration) {
        this.altitudeDifferenceAfterCalibration = altitudeDifferenceAfterCalibration;
    }

    public float getAltitudeDifferenceAfterCalibration() {
        return altitudeDifferenceAfterCalibration;
    }

    public void setLastReadingTime(long lastReadingTime) {
        this.lastReadingTime = lastReadingTime;
    }

    public long getLastReadingTime() {
        return lastReadingTime;
    }
}
