/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcx;

import java.util.ArrayList;
import java.util.List;

import gpx.GpxTime;

/** A TrainingCenterDatabase document: its activities. */
public class TcxDocument {
    final List<TcxActivity> activities = new ArrayList<>();

    public List<TcxActivity> getActivities() {
        return activities;
    }

    /** Builds the document while the parser reads it. */
    public static class Builder {
        private final TcxDocument document = new TcxDocument();
        private TcxActivity activity;
        private TcxLap lap;
        private TcxTrack track;
        private TcxTrackpoint point;

        public void startActivity() {
            activity = new TcxActivity();
            document.activities.add(activity);
        }

        public void activityId(GpxTime start) {
            if (activity != null) activity.startTime = start;
        }

        public void startLap(GpxTime start) {
            if (activity == null) startActivity();
            lap = new TcxLap();
            lap.startTime = start;
            if (activity.startTime == null) activity.startTime = start;
            activity.laps.add(lap);
        }

        public void startTrack() {
            if (lap != null) {
                track = new TcxTrack();
                lap.tracks.add(track);
            }
        }

        public void startPoint() {
            if (track != null) {
                point = new TcxTrackpoint();
                track.trackpoints.add(point);
            }
        }

        public void time(GpxTime time) {
            if (point != null) point.time = time;
        }

        public void latitude(double latitude) {
            if (point != null) point.position.latitude = latitude;
        }

        public void longitude(double longitude) {
            if (point != null) point.position.longitude = longitude;
        }

        public void altitude(double altitude) {
            if (point != null) point.altitude = altitude;
        }

        public void endPoint() {
            point = null;
        }

        public TcxDocument build() {
            return document;
        }
    }
}
