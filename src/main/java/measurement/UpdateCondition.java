package measurement;

import android.location.Location;

/** When a value fetched for a position is due again: never fetched, older than the interval, or moved further than the distance. */
public class UpdateCondition {

    private final long intervalMs;
    private final double distanceMeters;

    public UpdateCondition(long intervalMs, double distanceMeters) {
        this.intervalMs = intervalMs;
        this.distanceMeters = distanceMeters;
    }

    public boolean isUpdateNeeded(Location lastLocation, Location location, long lastTime, long now) {
        if (lastLocation == null || lastTime <= 0) return true;
        if (now - lastTime >= intervalMs) return true;
        return location != null && lastLocation.distanceTo(location) >= distanceMeters;
    }
}
