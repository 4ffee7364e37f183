package listeners;

/** OK of the fast-ride start hint (FastRideStartDialog). */
public interface PreferenceListener {
    void onStartFastRide();
}
