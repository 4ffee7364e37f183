/*
 * Stand-in for the GPX parser library the app imports as gpx.* / gpxparser.* (an androidgpxparser-like
 * library, not served here): a small XmlPull GPX 1.0/1.1 reader with only the members the app calls.
 */
package gpx;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/** A point in time read from a track file. */
public class GpxTime {
    private final long millis;

    public GpxTime(long millis) {
        this.millis = millis;
    }

    /** Reads an ISO 8601 time such as 2024-01-05T10:00:00Z or 2024-01-05T10:00:00.5+01:00. */
    public static GpxTime parse(String text) {
        String value = text.trim();
        try {
            return new GpxTime(OffsetDateTime.parse(value).toInstant().toEpochMilli());
        } catch (RuntimeException e) {
            return new GpxTime(Instant.parse(value + "Z").toEpochMilli());
        }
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
            return Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC).getYear();
        }
    }
}
