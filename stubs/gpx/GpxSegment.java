/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

import java.util.ArrayList;
import java.util.List;

/** A trkseg. */
public class GpxSegment {
    final List<GpxPoint> points = new ArrayList<>();

    public List<GpxPoint> getPoints() {
        return points;
    }
}
