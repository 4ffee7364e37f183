package sensors;

public interface AnalyticsListener {
    void onStatusMessage(String message);
}
