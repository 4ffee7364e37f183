/*
 * Immutable photo entry with a path and timestamp plus an optional session, resort, coordinates
 * and caption, mapped to and from one row of the Photos table. The optional values are boxed so
 * that a SQL NULL survives the round trip: toRows writes putNull for each null field, and
 * fromCursor checks isNull before reading. The Id column is read on load but not written.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;

import storage.BackupRecord;
import storage.ContentRow;

public class Photo implements BackupRecord {
    private final long photoId;
    private final String path;
    private final long timestamp;
    /**
     * Boxed fields: null stands for a NULL column, which is distinct from zero.
     */
    private final Long sessionId;
    private final Long resortId;
    private final Double lat;
    private final Double lon;
    private final String caption;
    public Photo(long photoId, String path, long timestamp, Long sessionId, Long resortId, Double lat, Double lon, String caption) {
        this.photoId = photoId;
        this.path = path;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.resortId = resortId;
        this.lat = lat;
        this.lon = lon;
        this.caption = caption;
    }
    public long getPhotoId() { return photoId; }
    public String getPath() { return path; }
    public long getTimestamp() { return timestamp; }
    public Long getSessionId() { return sessionId; }
    public Long getResortId() { return resortId; }
    public Double getLat() { return lat; }
    public Double getLon() { return lon; }
    public String getCaption() { return caption; }

    @Override
    public ContentRow[] getRows() {
        return toRows(false);
    }

    @Override
    public ContentRow[] toRows(boolean relative) {
        ContentValues values = new ContentValues();
        values.put("Path", path);
        values.put("Timestamp", timestamp);
        // Each optional column is always written, as NULL when its field is null, so the row
        // always carries all seven columns.
        if (sessionId != null)
            values.put("SessionId", sessionId);
        else
            values.putNull("SessionId");
        if (resortId != null)
            values.put("ResortId", resortId);
        else
            values.putNull("ResortId");
        if (lat != null)
            values.put("Lat", lat);
        else
            values.putNull("Lat");
        if (lon != null)
            values.put("Lon", lon);
        else
            values.putNull("Lon");
        if (caption != null)
            values.put("Caption", caption);
        else
            values.putNull("Caption");
        // One row per photo; Id is not included.
        return new ContentRow[]{new ContentRow(getTableName(), values)};
    }

    public String getTableName() {
        return "Photos";
    }

    public static Photo fromCursor(Cursor cursor) {
        // Indexes are resolved once so that each can serve both the isNull check and the getter
        // below.
        int sessionIdIndex = cursor.getColumnIndexOrThrow("SessionId");
        int resortIdIndex = cursor.getColumnIndexOrThrow("ResortId");
        int latIndex = cursor.getColumnIndexOrThrow("Lat");
        int lonIndex = cursor.getColumnIndexOrThrow("Lon");
        // Caption may be absent in older schemas
        int captionIndex = cursor.getColumnIndex("Caption");
        // getColumnIndex returns -1 for a missing column instead of throwing, so the caption test
        // checks for -1 first and such a photo gets a null caption, while the other columns still
        // throw when missing. A NULL Lat yields a null Double rather than whatever getDouble
        // returns for NULL.
        return new Photo(
                cursor.getLong(cursor.getColumnIndexOrThrow("Id")),
                cursor.getString(cursor.getColumnIndexOrThrow("Path")),
                cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")),
                cursor.isNull(sessionIdIndex) ? null : Long.valueOf(cursor.getLong(sessionIdIndex)),
                cursor.isNull(resortIdIndex) ? null : Long.valueOf(cursor.getLong(resortIdIndex)),
                cursor.isNull(latIndex) ? null : Double.valueOf(cursor.getDouble(latIndex)),
                cursor.isNull(lonIndex) ? null : Double.valueOf(cursor.getDouble(lonIndex)),
                (captionIndex != -1 && !cursor.isNull(captionIndex)) ? cursor.getString(captionIndex) : null
        );
    }
}
