package listeners;

public interface ServiceStateListener {
    void onSpeedStats(float maxSpeed, float averageSpeed, float lastSpeed);
}
