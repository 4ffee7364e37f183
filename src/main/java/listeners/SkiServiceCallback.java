package listeners;

public interface SkiServiceCallback {
    void onElapsedTick(long elapsed);
}
