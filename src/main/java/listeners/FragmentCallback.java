package listeners;

/** The live values of the tracking screen and the state of each source (0 off, 1 connecting, 2 ok, 4 virtual, 5 disabled, 6 invalid). */
public interface FragmentCallback {
    void onValuesUpdated(double speed, double networkAltitude, double barometricAltitude);

    void onSensorStates(int locationState, int elevationState, int altitudeState);
}
