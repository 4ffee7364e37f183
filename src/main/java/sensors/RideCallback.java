package sensors;

import android.location.Location;

public interface RideCallback {
    void onLocationIgnored(Location location);

    void recheckAltitude();

    void onBarometerReady();

    void onRideResumed();
}
