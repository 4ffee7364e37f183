/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

/** Position, elevation and time of a track point. */
public interface GpxPointData {
    double getLatitude();

    double getLongitude();

    double getElevation();

    GpxTime getTimestamp();

    /** The point's time; a point without one takes the given number of seconds after the epoch. */
    GpxTime getTimestampAt(long index);
}
