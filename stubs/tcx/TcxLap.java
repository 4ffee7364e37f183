/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcx;

import java.util.ArrayList;
import java.util.List;

import gpx.GpxTime;

/** A Lap: its StartTime attribute and tracks. */
public class TcxLap {
    GpxTime startTime;
    final List<TcxTrack> tracks = new ArrayList<>();

    public GpxTime getStartTime() {
        return startTime;
    }

    public List<TcxTrack> getTracks() {
        return tracks;
    }
}
