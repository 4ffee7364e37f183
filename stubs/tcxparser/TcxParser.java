/*
 * Stand-in for the TCX parser library the app imports as tcx.* / tcxparser.* (not served here):
 * a small XmlPull reader of Garmin TrainingCenterDatabase files with only the members the app calls.
 */
package tcxparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import gpx.GpxTime;
import tcx.TcxDocument;

/** Reads a TCX document; a file that is no TCX or has broken values throws XmlPullParserException. */
public class TcxParser {

    public TcxDocument parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            TcxDocument.Builder builder = new TcxDocument.Builder();
            boolean tcx = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "TrainingCenterDatabase":
                            tcx = true;
                            break;
                        case "Activity":
                            builder.startActivity();
                            break;
                        case "Id":
                            builder.activityId(GpxTime.parse(parser.nextText()));
                            break;
                        case "Lap":
                            builder.startLap(GpxTime.parse(parser.getAttributeValue(null, "StartTime")));
                            break;
                        case "Track":
                            builder.startTrack();
                            break;
                        case "Trackpoint":
                            builder.startPoint();
                            break;
                        case "Time":
                            builder.time(GpxTime.parse(parser.nextText()));
                            break;
                        case "LatitudeDegrees":
                            builder.latitude(Double.parseDouble(parser.nextText().trim()));
                            break;
                        case "LongitudeDegrees":
                            builder.longitude(Double.parseDouble(parser.nextText().trim()));
                            break;
                        case "AltitudeMeters":
                            builder.altitude(Double.parseDouble(parser.nextText().trim()));
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG && "Trackpoint".equals(parser.getName())) {
                    builder.endPoint();
                }
                event = parser.next();
            }
            if (!tcx) throw new XmlPullParserException("No TrainingCenterDatabase element");
            return builder.build();
        } catch (RuntimeException e) {
            throw new XmlPullParserException(e.toString());
        } finally {
            in.close();
        }
    }
}
