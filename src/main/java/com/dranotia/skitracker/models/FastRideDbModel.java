/*
 * One fast ride as a history-tree leaf, a parcelable object and a row of the FastRides table. The
 * constructor or the Parcel reader fills six stored values: session id, ride id, time, distance,
 * top speed and average speed. The SQL constants define and query the table, and toTableValues
 * turns the object into a single row for insertion. Session name, first and last flags and ordinal
 * number are display extras that are neither stored in the table nor parcelled.
 */
package com.dranotia.skitracker.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.skitracker.db.ITableDBModel;
import com.dranotia.skitracker.db.TableValues;

public class FastRideDbModel extends AbstractHistoryElement implements Parcelable, ITableDBModel {

    /**
     * Starts as an empty string rather than null, so it can be shown before setSessionName is
     * called.
     */
    private String sessionName = "";

    /**
     * Together with ordinalNumber, these flags are set from outside and are not written to the
     * Parcel or the table, so they reset after either round trip.
     */
    private boolean isFirst, isLast;

    private int ordinalNumber;

    private long sessionId;

    private int
            fastRideId;

    private long
            fastRideTime;

    private float
            fastRideDistance,
            fastRideTopSpeed,
            fastRideAverageSpeed;

    public static final String TABLE_NAME = "FastRides";

    public static final String COLUMN_ID = "Id";

    public static final String COLUMN_SESSION_ID = "SessionId";

    private static final String COLUMN_TIME = "Time";

    private static final String COLUMN_DISTANCE = "Distance";

    private static final String COLUMN_TOP_SPEED = "TopSpeed";
    private static final String COLUMN_AVG_SPEED = "AvgSpeed";

    /**
     * Id INTEGER PRIMARY KEY is SQLite's rowid alias, so a row inserted without Id gets one
     * assigned. With foreign keys enabled, deleting a row in SkiInfos deletes its fast rides
     * through ON DELETE CASCADE.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_SESSION_ID + " INTEGER NOT NULL, "
            + COLUMN_TIME + " INTEGER NOT NULL, "
            + COLUMN_DISTANCE + " REAL NOT NULL, "
            + COLUMN_TOP_SPEED + " REAL NOT NULL, "
            + COLUMN_AVG_SPEED + " REAL NOT NULL, "
            + "FOREIGN KEY(" + COLUMN_SESSION_ID + ") REFERENCES "
                + "SkiInfos(SessionId)"
                + " ON DELETE CASCADE"
            + ")";

    public static final String SELECT_ALL = "SELECT * FROM " + TABLE_NAME;

    /**
     * The single ? placeholder must be bound to the session id when the query is run.
     */
    public static final String SELECT_BY_SESSION_ID = "SELECT * FROM " + TABLE_NAME
            + " WHERE " + COLUMN_SESSION_ID + " = ? ";

    public FastRideDbModel(
            long sessionId,
            int fastRideId,
            long fastRideTime,
            float fastRideDistance,
            float fastRideTopSpeed,
            float fastRideAverageSpeed
    ) {
        this.sessionId = sessionId;
        this.fastRideId = fastRideId;
        this.fastRideTime = fastRideTime;
        this.fastRideDistance = fastRideDistance;
        this.fastRideTopSpeed = fastRideTopSpeed;
        this.fastRideAverageSpeed = fastRideAverageSpeed;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later value. Children, the expanded and selected flags and the display extras are not
     * restored.
     */
    private FastRideDbModel(Parcel in) {
        this.sessionId = in.readLong();
        this.fastRideId = in.readInt();
        this.fastRideTime = in.readLong();
        this.fastRideDistance = in.readFloat();
        this.fastRideTopSpeed = in.readFloat();
        this.fastRideAverageSpeed = in.readFloat();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeInt(fastRideId);
        dest.writeLong(fastRideTime);
        dest.writeFloat(fastRideDistance);
        dest.writeFloat(fastRideTopSpeed);
        dest.writeFloat(fastRideAverageSpeed);
    }

    /**
     * Static CREATOR field that Parcelable needs in order to rebuild instances and typed arrays.
     */
    public static final Creator<FastRideDbModel> CREATOR = new Creator<FastRideDbModel>() {
        @Override
        public FastRideDbModel createFromParcel(Parcel in) {
            return new FastRideDbModel(in);
        }

        @Override
        public FastRideDbModel[] newArray(int size) {
            return new FastRideDbModel[size];
        }
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public TableValues[] toTableValues() {
        // The ride id is left out, so the database assigns Id on insert and fastRideId is not
        // saved.
        ContentValues cV = new ContentValues();
        cV.put(COLUMN_SESSION_ID, sessionId);
        cV.put(COLUMN_TIME, fastRideTime);
        cV.put(COLUMN_DISTANCE, fastRideDistance);
        cV.put(COLUMN_TOP_SPEED, fastRideTopSpeed);
        cV.put(COLUMN_AVG_SPEED, fastRideAverageSpeed);
        // Returns a one-element array with this single row for the FastRides table.
        return new TableValues[] { new TableValues(getTableName(), cV) };
    }

    @Override
    public int getElementType() {
        return TYPE_FAST_RIDE;
    }

    @Override
    public String toString() {
        return "Id: " + fastRideId + "Top: " + fastRideTopSpeed + " Avg: " + fastRideAverageSpeed;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the ride id. Two rides with id 5 compare equal even if their
        // session ids or speeds differ.
        return obj != null
                && FastRideDbModel.class.isAssignableFrom(obj.getClass())
                && ((FastRideDbModel) obj).getFastRideId() == getFastRideId();
    }

    /**
     * Always false, whatever toggleExpanded has set, so the descendant walk in
     * AbstractHistoryElement never goes below a fast ride.
     */
    @Override
    public boolean isExpanded() {
        return false;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getFastRideId() {
        return fastRideId;
    }

    public void setFastRideId(int fastRideId) {
        this.fastRideId = fastRideId;
    }

    public long getFastRideTime() {
        return fastRideTime;
    }

    public void setFastRideTime(long fastRideTime) {
        this.fastRideTime = fastRideTime;
    }

    public float getFastRideDistance() {
        return fastRideDistance;
    }

    public void setFastRideDistance(float fastRideDistance) {
        this.fastRideDistance = fastRideDistance;
    }

    public float getFastRideTopSpeed() {
        return fastRideTopSpeed;
    }

    public void setFastRideTopSpeed(float fastRideTopSpeed) {
        this.fastRideTopSpeed = fastRideTopSpeed;
    }

    public float getFastRideAverageSpeed() {
        return fastRideAverageSpeed;
    }

    public void setFastRideAverageSpeed(float fastRideAverageSpeed) {
        this.fastRideAverageSpeed = fastRideAverageSpeed;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }
}
