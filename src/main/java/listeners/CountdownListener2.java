package listeners;

/** New fast-ride countdown value, in seconds, chosen in CountdownDialog. */
public interface CountdownListener2 {
    void onCountdownChanged(int seconds);
}
