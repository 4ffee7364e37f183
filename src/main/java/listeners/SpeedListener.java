package listeners;

public interface SpeedListener {
    void onLocationUpdate(double latitude, double longitude);
}
