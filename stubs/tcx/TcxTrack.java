/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcx;

import java.util.ArrayList;
import java.util.List;

/** A Track of a lap. */
public class TcxTrack {
    final List<TcxTrackpoint> trackpoints = new ArrayList<>();

    public List<TcxTrackpoint> getTrackpoints() {
        return trackpoints;
    }
}
