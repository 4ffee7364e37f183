package listeners;

public interface UpdateListener {
    void onElevationSample(double elevation, double distance, long elapsed, long interval, long fixAge);
}
