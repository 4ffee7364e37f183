/*
 * Wraps an elevation source and calls it only when no reading is recorded, a refresh was
 * requested, or the last fetch is older than the max age. Between fetches it returns the last
 * fetched elevation shifted by how much the recorded readings changed since that fetch.
 * recordReading supplies those readings and requests a refresh when the time-change flag turns on.
 */
package app.elevation;

import app.sources.ElevationSource;
import app.results.ElevationResult;

public class ThrottledElevationSource implements ElevationSource {
    private long maxAgeMillis = 1000*60*10; //10 mins
    private long lastUpdateTime;
    /**
     * -9999 marks "no value"; every check tests below -9000.
     */
    private double cachedValue = -9999;
    private double firstValue = -9999;
    private double lastValue = -9999;
    private boolean refreshPending;
    private String name;
    private boolean allowsAnonymous;
    private boolean lastTimeChange;
    private boolean previousTimeChange;
    private ElevationSource source;


    /**
     * Wraps the given source and reuses its last value shifted by the recorded readings.
     */
    public ThrottledElevationSource(ElevationSource source, String name, boolean allowsAnonymous) {
        this.source = source;
        this.name = name;
        this.allowsAnonymous = allowsAnonymous;
    }

    private ElevationSource getSource() {
        return source;
    }

    private double getDelta() {
        // Zero until a reading exists; otherwise the reading change since the last successful
        // fetch.
        return (firstValue < -9000 && lastValue < -9000) ? 0 : (lastValue - firstValue);
    }

    @Override
    public boolean allowsAnonymous() {
        return allowsAnonymous;
    }

    /**
     * Example: source returns 1500 while the latest reading is 1480, so 1480 becomes the baseline;
     * a later reading of 1490 gives 1510 without a new fetch.
     */
    @Override
    public ElevationResult lookupElevation(double lat, double lon) {
        // throttle
        if (lastValue < -9000 || refreshPending || (System.currentTimeMillis() - lastUpdateTime) > maxAgeMillis) {
            ElevationResult result = getSource().lookupElevation(lat, lon);
            // Errors and invalid elevations are returned unchanged and leave all state alone, so
            // the next call retries.
            if (result.getErrorCode() != 0 || !(result.getElevation() > -9000))
                return result;
            // success
            lastUpdateTime = System.currentTimeMillis();
            cachedValue = result.getElevation();
            // Making the current reading the baseline resets the delta to 0 for the fresh value.
            firstValue = lastValue;
            previousTimeChange = lastTimeChange;
            refreshPending = false;
        }
        return new ElevationResult(cachedValue + getDelta(), lat, lon);
    }

    /**
     * forces a lookup from the source on the next request
     */
    public void requestRefresh() {
        refreshPending = true;
    }

    public void setMaxAge(long millis) {
        this.maxAgeMillis = millis;
    }

    /**
     * record the elevation reading
     */
    public void recordReading(double gpsReading, boolean isTimeChange) {
        // The first reading becomes the baseline and the reference for the time-change flag.
        if (firstValue < -9000) {
            firstValue = gpsReading;
            previousTimeChange = isTimeChange;
        }
        // Only a change from false to true, relative to the flag at the last fetch, forces a
        // refresh; a flag that stays true does not.
        if (isTimeChange && !previousTimeChange) {
            requestRefresh();
        }
        lastValue = gpsReading;
        lastTimeChange = isTimeChange;
    }

    @Override
    public String getName() {
        return name;
    }
}
