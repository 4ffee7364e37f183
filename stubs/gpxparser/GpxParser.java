/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpxparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import gpx.GpxFile;
import gpx.GpxTime;

/** Reads a GPX document; a file that is no GPX or has broken values throws XmlPullParserException. */
public class GpxParser {

    public GpxFile parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            GpxFile.Builder builder = new GpxFile.Builder();
            boolean gpx = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "gpx":
                            gpx = true;
                            builder.creator(parser.getAttributeValue(null, "creator"));
                            break;
                        case "trk":
                            builder.startTrack();
                            break;
                        case "name":
                            builder.trackName(parser.nextText());
                            break;
                        case "trkseg":
                            builder.startSegment();
                            break;
                        case "trkpt":
                            builder.startPoint(number(parser.getAttributeValue(null, "lat")),
                                    number(parser.getAttributeValue(null, "lon")));
                            break;
                        case "ele":
                            builder.elevation(number(parser.nextText()));
                            break;
                        case "time":
                            builder.time(GpxTime.parse(parser.nextText()));
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    switch (parser.getName()) {
                        case "trkpt":
                            builder.endPoint();
                            break;
                        case "trkseg":
                            builder.endSegment();
                            break;
                        case "trk":
                            builder.endTrack();
                            break;
                    }
                }
                event = parser.next();
            }
            if (!gpx) throw new XmlPullParserException("No gpx element");
            return builder.build();
        } catch (RuntimeException e) {
            throw new XmlPullParserException(e.toString());
        } finally {
            in.close();
        }
    }

    private static double number(String text) {
        return Double.parseDouble(text.trim());
    }
}
