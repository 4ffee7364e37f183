package app.session;

import com.dranotia.skitracker.enums.StatType;

/**
 * The altitude card: the altitude now (big value and list value), lowest and average altitude,
 * height gained and lost (m), and the state of the three altitude sources (GPS, network, barometer).
 */
public class AltitudeCard extends DataCard {
    private float altitude = -9999f;
    private float currentAltitude;
    private float minAltitude;
    private float averageAltitude;
    private float ascent;
    private float descent;
    private int gpsStatus;
    private int networkStatus;
    private int barometerStatus;

    public AltitudeCard(int id, StatType type) {
        super(id, type);
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    /** Height lost. */
    public void setDescent(float descent) {
        this.descent = descent;
    }

    public void setCurrentAltitude(float currentAltitude) {
        this.currentAltitude = currentAltitude;
    }

    public void setAverageAltitude(float averageAltitude) {
        this.averageAltitude = averageAltitude;
    }

    /** Height gained. */
    public void setAscent(float ascent) {
        this.ascent = ascent;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setBarometerStatus(int barometerStatus) {
        this.barometerStatus = barometerStatus;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getCurrentAltitude() {
        return currentAltitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public float getAverageAltitude() {
        return averageAltitude;
    }

    public float getAscent() {
        return ascent;
    }

    public float getDescent() {
        return descent;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public int getBarometerStatus() {
        return barometerStatus;
    }
}
