package listeners;

public interface TimerListener {
    void onPointRecorded();
}
