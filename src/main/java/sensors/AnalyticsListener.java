package sensors;

public interface AnalyticsListener {
    void onAddressChanged(String address);
}
