/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

/** A trkpt: latitude and longitude attributes, ele and time children. */
public class GpxPoint implements GpxPointData {
    double latitude;
    double longitude;
    double elevation;
    GpxTime timestamp;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getElevation() {
        return elevation;
    }

    public GpxTime getTimestamp() {
        return timestamp;
    }

    public GpxTime getTimestampAt(long index) {
        return timestamp != null ? timestamp : new GpxTime(index * 1000L);
    }
}
