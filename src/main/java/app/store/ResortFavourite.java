/*
 * Pairs a resort id with the time it was added and maps it to and from one ResortFavourites row.
 * The row has no separate Id column: fromCursor reads only ResortId and AddedAt, and toRows writes
 * those same two.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;

import storage.BackupRecord;
import storage.ContentRow;

public class ResortFavourite implements BackupRecord {
    private final long resortId;
    private final long addedAt;

    public ResortFavourite(long resortId, long addedAt) {
        this.resortId = resortId;
        this.addedAt = addedAt;
    }

    public long getResortId() {
        return resortId;
    }

    @Override
    public ContentRow[] getRows() {
        return toRows(false);
    }

    @Override
    public ContentRow[] toRows(boolean relative) {
        // relative has no effect; one row is always produced.
        ContentRow[] rows = new ContentRow[1];
        ContentValues values = new ContentValues();
        values.put("ResortId", resortId);
        values.put("AddedAt", addedAt);
        rows[0] = new ContentRow(getTableName(), values);
        return rows;
    }

    public String getTableName() {
        return "ResortFavourites";
    }

    public static ResortFavourite fromCursor(Cursor cursor) {
        return new ResortFavourite(
                cursor.getLong(cursor.getColumnIndexOrThrow("ResortId")),
                cursor.getLong(cursor.getColumnIndexOrThrow("AddedAt"))
        );
    }
}
