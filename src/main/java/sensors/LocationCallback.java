package sensors;

import android.location.Location;

import gps.GpsFix;

public interface LocationCallback extends SignalCallback {
    void onFusedLocation(Location location);

    void onNmeaLocationChanged(GpsFix fix);

    void onLostFix();
}
