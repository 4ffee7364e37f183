package sensors;

public interface AltitudeTracker {
    void onPressureChanged(float altitude);

    /** A GPS altitude reading, -9999 when the fix has none (GpsManager's record; SkiService names it onGpsSpeed). */
    void onGpsSpeed(float altitude);

    /** A new highest altitude of the recording. */
    void onDistanceSample(float altitude);

    /** A new lowest altitude of the recording. */
    void onDistanceUpdate(float altitude);

    void onNetworkElevation(double elevation);

    void onElevationLost();
}
