/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

import java.util.ArrayList;
import java.util.List;

/** A gpx document: the creator attribute and the tracks. */
public class GpxFile {
    String creator = "";
    final List<GpxTrack> tracks = new ArrayList<>();

    public String getCreator() {
        return creator;
    }

    public List<GpxTrack> getTracks() {
        return tracks;
    }

    /** Builds the document while the parser reads it. */
    public static class Builder {
        private final GpxFile file = new GpxFile();
        private GpxTrack track;
        private GpxSegment segment;
        private GpxPoint point;

        public void creator(String creator) {
            if (creator != null) file.creator = creator;
        }

        public void startTrack() {
            track = new GpxTrack();
            file.tracks.add(track);
        }

        public void trackName(String name) {
            if (track != null && point == null) track.name = name;
        }

        public void startSegment() {
            if (track == null) startTrack();
            segment = new GpxSegment();
            track.segments.add(segment);
        }

        public void startPoint(double latitude, double longitude) {
            if (segment == null) startSegment();
            point = new GpxPoint();
            point.latitude = latitude;
            point.longitude = longitude;
            segment.points.add(point);
        }

        public void elevation(double elevation) {
            if (point != null) point.elevation = elevation;
        }

        public void time(GpxTime time) {
            if (point != null) point.timestamp = time;
        }

        public void endPoint() {
            point = null;
        }

        public void endSegment() {
            segment = null;
        }

        public void endTrack() {
            track = null;
        }

        public GpxFile build() {
            return file;
        }
    }
}
