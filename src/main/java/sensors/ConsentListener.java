package sensors;

public interface ConsentListener {
    void onGpsEnabled();

    void onGpsDisabled();

    void onNetworkEnabled();

    void onNetworkDisabled();

    void onLocationSourceChanged(String source);
}
