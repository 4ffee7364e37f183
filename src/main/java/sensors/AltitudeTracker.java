package sensors;

public interface AltitudeTracker {
    void onAverageAltitudeChanged(float altitude);

    /** A GPS altitude reading, -9999 when the fix has none (from GpsManager). */
    void onGpsAltitudeChanged(float altitude);

    /** A new highest altitude of the recording. */
    void onHighestAltitudeChanged(float altitude);

    /** A new lowest altitude of the recording. */
    void onLowestAltitudeChanged(float altitude);

    void onNetworkElevation(double elevation);

    void onElevationLost();
}
