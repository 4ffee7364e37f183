package nmea;

import android.location.LocationManager;

/** Where the NMEA sentences come from: the GPS provider of the LocationManager. */
public class NmeaSource {

    private final LocationManager locationManager;

    public NmeaSource(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public boolean isAvailable() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
