/*
 * Achievement state made of an unlock time, a progress value and a seen flag, mapped to and from
 * one Achievements row keyed by the achievement's string Id. An unlock time above zero counts as
 * unlocked, so a stored 0 or a negative time means not unlocked.
 */
package app.store;

import android.content.ContentValues;
import android.database.Cursor;

import storage.BackupRecord;
import storage.ContentRow;

public class UnlockedAchievement implements BackupRecord {
    private final String achievementId;
    private final long unlockedAt;
    private final float progress;
    private final boolean seen;
    public UnlockedAchievement(String id, long unlockedAt, float progress, boolean seen) {
        this.achievementId = id;
        this.unlockedAt = unlockedAt;
        this.progress = progress;
        this.seen = seen;
    }
    public boolean isUnlocked() { return unlockedAt > 0; }
    public String getAchievementId() { return achievementId; }
    public long getUnlockedAt() { return unlockedAt; }
    public float getProgress() { return progress; }
    public boolean isSeen() { return seen; }

    @Override
    public ContentRow[] getRows() {
        return toRows(false);
    }

    @Override
    public ContentRow[] toRows(boolean relative) {
        ContentRow[] rows = new ContentRow[1];
        ContentValues values = new ContentValues();
        // Unlike the other records, the Id is written here, so the row key is the achievement's
        // string id.
        values.put("Id", achievementId);
        values.put("UnlockedAt", unlockedAt);
        values.put("Progress", progress);
        // Seen is stored as the integer 1 or 0; fromCursor treats only exactly 1 as true, so any
        // other stored value reads as unseen.
        values.put("Seen", seen ? 1 : 0);
        rows[0] = new ContentRow(getTableName(), values);
        return rows;
    }

    public String getTableName() {
        return "Achievements";
    }

    public static UnlockedAchievement fromCursor(Cursor cursor) {
        return new UnlockedAchievement(
                cursor.getString(cursor.getColumnIndexOrThrow("Id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("UnlockedAt")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("Progress")),
                cursor.getInt(cursor.getColumnIndexOrThrow("Seen")) == 1
        );
    }
}
