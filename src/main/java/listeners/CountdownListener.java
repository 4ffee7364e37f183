package listeners;

/** Fast-ride countdown: each second's value, its cancelling, and a ride started by the first fix. */
public interface CountdownListener {
    void onCountdownTick(int value);

    void onCountdownCancelled();

    void onRideAutoStarted();
}
