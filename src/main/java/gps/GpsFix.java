package gps;

import java.util.Locale;

/** A position fix from NMEA or from a Location provider. */
public class GpsFix {
    private final String provider;
    private final double latitude;
    private final double longitude;
    private final double hdop;
    private final int satellites;
    private final float altitude;
    private long time;

    public GpsFix(String provider, double latitude, double longitude, double hdop, int satellites, float altitude) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hdop = hdop;
        this.satellites = satellites;
        this.altitude = altitude;
    }

    public String getProvider() { return provider; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public double getHdop() { return hdop; }

    public float getAccuracy() { return (float) hdop; }

    public int getSatellites() { return satellites; }

    public float getAltitude() { return altitude; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public String getDescription() { return toString(); }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s lat:%.6f lon:%.6f alt:%.1f hdop:%.1f sats:%d time:%d",
                provider, latitude, longitude, altitude, hdop, satellites, time);
    }
}
