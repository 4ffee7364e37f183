package sensors;

import android.location.Location;

public interface RideCallback {
    void onGpsSpeed(float speed);

    void onLocationIgnored(Location location);

    void onDistanceSample(float distance);

    void onDistanceUpdate(float distance);

    void recheckAltitude();

    void onBarometerReady();

    void onRideResumed();
}
