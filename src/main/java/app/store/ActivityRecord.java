/*
 * Immutable value holding one visit's session and resort ids, fix count, distance, vertical and
 * first/last timestamps, convertible to and from a database row. fromCursor reads a stored row by
 * column name including its Id, fromStats builds an unsaved instance from a ResortVisit, and
 * getRows/toRows turn it back into a single ContentRow for the ResortVisits table. The written row
 * carries no Id column, and toRows gives the same result whatever relative is.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;

import app.resort.model.ResortVisit;
import storage.BackupRecord;
import storage.ContentRow;

public class ActivityRecord implements BackupRecord {
    /**
     * Row id: -1 when built by fromStats, read from the Id column by fromCursor.
     */
    private final long visitId;
    private final long sessionId;
    private final long resortId;
    private final int fixCount;
    private final float distanceM;
    private final float verticalM;
    private final long firstTs;
    private final long lastTs;
    public ActivityRecord(long visitId, long sessionId, long resortId, int fixCount, float distanceM, float verticalM, long firstTs, long lastTs) {
        this.visitId = visitId;
        this.sessionId = sessionId;
        this.resortId = resortId;
        this.fixCount = fixCount;
        this.distanceM = distanceM;
        this.verticalM = verticalM;
        this.firstTs = firstTs;
        this.lastTs = lastTs;
    }
    public long getResortId() { return resortId; }
    public float getDistanceM() { return distanceM; }
    public long getFirstTs() { return firstTs; }
    public long getLastTs() { return lastTs; }
    public float getVerticalM() { return verticalM; }
    public long getSessionId() { return sessionId; }

    /**
     * Delegates with relative false; because toRows does not read the flag, both methods give
     * equal rows.
     */
    @Override
    public ContentRow[] getRows() {
        return toRows(false);
    }

    @Override
    public ContentRow[] toRows(boolean relative) {
        // Always exactly one row, aimed at the table that getTableName names.
        ContentRow[] rows = new ContentRow[1];
        ContentValues values = new ContentValues();
        // Id is left out, so visitId never reaches the written values.
        values.put("SessionId", sessionId);
        values.put("ResortId", resortId);
        values.put("FixCount", fixCount);
        values.put("DistanceM", distanceM);
        values.put("VerticalM", verticalM);
        values.put("FirstTs", firstTs);
        values.put("LastTs", lastTs);
        rows[0] = new ContentRow(getTableName(), values);
        return rows;
    }

    public String getTableName() {
        return "ResortVisits";
    }

    /**
     * Columns are looked up by name, so their order in the query does not matter;
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the eight, Id included, is
     * absent.
     */
    public static ActivityRecord fromCursor(Cursor cursor) {
        return new ActivityRecord(
                cursor.getLong(cursor.getColumnIndexOrThrow("Id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("SessionId")),
                cursor.getLong(cursor.getColumnIndexOrThrow("ResortId")),
                cursor.getInt(cursor.getColumnIndexOrThrow("FixCount")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("DistanceM")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("VerticalM")),
                cursor.getLong(cursor.getColumnIndexOrThrow("FirstTs")),
                cursor.getLong(cursor.getColumnIndexOrThrow("LastTs"))
        );
    }

    // Not yet stored, so the id is -1
    public static ActivityRecord fromStats(ResortVisit visit) {
        // Copies the visit's fields one for one; a null visit throws NullPointerException on the
        // first field read.
        return new ActivityRecord(-1L, visit.sessionId, visit.resortId, visit.fixCount, visit.distanceM, visit.verticalM, visit.firstTs, visit.lastTs);
    }
}
