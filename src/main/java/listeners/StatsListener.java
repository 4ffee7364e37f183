package listeners;

public interface StatsListener {
    void onAltitudeStats(float average, float low, float high);
}
