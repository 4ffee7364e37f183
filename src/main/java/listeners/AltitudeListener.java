package listeners;

public interface AltitudeListener {
    void onAltitudeChanged(double altitude);
}
