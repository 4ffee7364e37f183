package sensors;

public interface SignalCallback {
    void onWeakSignal();

    void onGoodSignal();
}
