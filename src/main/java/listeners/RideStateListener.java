package listeners;

/** Start and end of a timed fast ride. */
public interface RideStateListener {
    void onRideStarted();

    void onRideStopped();
}
