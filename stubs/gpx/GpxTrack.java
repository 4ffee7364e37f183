/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

import java.util.ArrayList;
import java.util.List;

/** A trk: its name and segments. */
public class GpxTrack {
    String name;
    final List<GpxSegment> segments = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<GpxSegment> getSegments() {
        return segments;
    }
}
