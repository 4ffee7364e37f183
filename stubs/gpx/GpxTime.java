/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A point in time read from a track file. */
public class GpxTime {
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?(Z|([+-])(\\d{2}):?(\\d{2}))?");

    private final long millis;

    public GpxTime(long millis) {
        this.millis = millis;
    }

    /** Reads an ISO 8601 time such as 2024-01-05T10:00:00Z or 2024-01-05T10:00:00.5+01:00 (no zone: UTC). */
    public static GpxTime parse(String text) {
        Matcher m = ISO.matcher(text.trim());
        if (!m.matches()) throw new IllegalArgumentException("Not a time: " + text);
        Calendar calendar = utc();
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long millis = calendar.getTimeInMillis();
        if (m.group(7) != null) millis += Math.round(Double.parseDouble("0" + m.group(7)) * 1000);
        if (m.group(9) != null) {
            long offset = (Integer.parseInt(m.group(10)) * 60L + Integer.parseInt(m.group(11))) * 60000L;
            millis -= "+".equals(m.group(9)) ? offset : -offset;
        }
        return new GpxTime(millis);
    }

    private static Calendar utc() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public long getMillis() {
        return millis;
    }

    public Fields getCalendar() {
        return new Fields();
    }

    /** The calendar fields of the time, in UTC. */
    public class Fields {
        public int getYear() {
            Calendar calendar = utc();
            calendar.setTimeInMillis(millis);
            return calendar.get(Calendar.YEAR);
        }
    }
}
