/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcx;

/** A trackpoint's Position. */
public class TcxPosition {
    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
