/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcx;

import java.util.ArrayList;
import java.util.List;

import gpx.GpxTime;

/** An Activity: its Id (the start time) and laps. */
public class TcxActivity {
    GpxTime startTime;
    final List<TcxLap> laps = new ArrayList<>();

    public GpxTime getStartTime() {
        return startTime;
    }

    public List<TcxLap> getLaps() {
        return laps;
    }
}
