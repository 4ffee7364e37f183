package sensors;

public interface AltitudeTracker {
    void onPressureChanged(float altitude);

    void onNetworkElevation(double elevation);

    void onElevationLost();
}
