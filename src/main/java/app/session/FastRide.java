package app.session;

import android.content.ContentValues;

import storage.BackupRecord;
import storage.ContentRow;

/** A timed fast ride of a session: row of the FastRides table. */
public class FastRide extends ListItem implements BackupRecord {
    private long sessionId;
    private final int id;
    private final long time;
    private final float distance;
    private final float topSpeed;
    private final float avgSpeed;
    /** Position of the ride in its day, from 1, as the history list numbers it. */
    private int number;

    public FastRide(long sessionId, int id, long time, float distance, float topSpeed, float avgSpeed) {
        this.sessionId = sessionId;
        this.id = id;
        this.time = time;
        this.distance = distance;
        this.topSpeed = topSpeed;
        this.avgSpeed = avgSpeed;
    }

    @Override
    public int getType() {
        return 3;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public long getStartTime() {
        return time;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return String.valueOf(number);
    }

    public float getDistance() {
        return distance;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    @Override
    public ContentRow[] getRows() {
        return toRows(false);
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("SessionId", sessionId);
        values.put("Time", time);
        values.put("Distance", distance);
        values.put("TopSpeed", topSpeed);
        values.put("AvgSpeed", avgSpeed);
        return new ContentRow[]{new ContentRow(backup ? "FastRidesBackup" : "FastRides", values)};
    }
}
