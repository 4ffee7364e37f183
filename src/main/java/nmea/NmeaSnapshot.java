package nmea;

/** The fix decoded from the latest NMEA sentences; time is 0 while there is none. */
public class NmeaSnapshot {
    private final long time;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final double geoidHeight;
    private final int satellites;
    private final double hdop;

    NmeaSnapshot(long time, double latitude, double longitude, double altitude, double geoidHeight, int satellites, double hdop) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.geoidHeight = geoidHeight;
        this.satellites = satellites;
        this.hdop = hdop;
    }

    public long getTime() { return time; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public double getAltitude() { return altitude; }

    public double getGeoidHeight() { return geoidHeight; }

    public int getSatellites() { return satellites; }

    public double getHdop() { return hdop; }
}
