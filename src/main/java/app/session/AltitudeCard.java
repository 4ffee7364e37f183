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
    private int startStatus;
    private int midStatus;
    private int endStatus;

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
    public void setMaxAltitude(float descent) {
        this.descent = descent;
    }

    public void setValue(float currentAltitude) {
        this.currentAltitude = currentAltitude;
    }

    public void setAverage(float averageAltitude) {
        this.averageAltitude = averageAltitude;
    }

    /** Height gained. */
    public void setMaximum(float ascent) {
        this.ascent = ascent;
    }

    public void setUp(int gpsStatus) {
        this.startStatus = gpsStatus;
    }

    public void setDown(int networkStatus) {
        this.midStatus = networkStatus;
    }

    public void setSegments(int barometerStatus) {
        this.endStatus = barometerStatus;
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

    public int getStartStatus() {
        return startStatus;
    }

    public int getMidStatus() {
        return midStatus;
    }

    public int getEndStatus() {
        return endStatus;
    }
}
