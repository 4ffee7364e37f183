/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcx;

import gpx.GpxTime;

/** A Trackpoint: Time, Position and AltitudeMeters. */
public class TcxTrackpoint {
    GpxTime time;
    final TcxPosition position = new TcxPosition();
    double altitude;

    public GpxTime getTime() {
        return time;
    }

    public TcxPosition getPosition() {
        return position;
    }

    public double getAltitude() {
        return altitude;
    }
}
