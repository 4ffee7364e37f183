/*
 * Describes one recorded route point of a session and its SQLite table, with the SQL that creates,
 * upgrades and queries it. Each instance maps to one MapRoutes row through toTableValues, travels
 * between Android components as a Parcelable, and is read as a tracking point for export. Rows
 * belong to a SkiInfos session through the SessionId foreign key, so deleting that session deletes
 * its points by the cascade.
 */
package com.dranotia.skitracker.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.skitracker.db.ITableDBModel;
import com.dranotia.skitracker.db.TableValues;
import com.dranotia.skitracker.utils.LocationExporter;

public class MapRouteDbModel implements Parcelable, ITableDBModel, LocationExporter.ITrackingPoint {

    private static final String COLUMN_ID                   = "Id";
    public static final String COLUMN_SESSION_ID            = "SessionId";
    public static final String COLUMN_LATITUDE              = "Latitude";
    public static final String COLUMN_LONGITUDE             = "Longitude";
    private static final String COLUMN_TIMESTAMP            = "Timestamp";
    private static final String COLUMN_ALTITUDE             = "Altitude";
    private static final String COLUMN_AVERAGE_SPEED        = "AverageSpeed";
    private static final String COLUMN_MAX_SPEED            = "MaxSpeed";
    private static final String COLUMN_MAX_SPEED_TIME       = "MaxSpeedTime";

    public static final String TABLE_NAME = "MapRoutes";

    /**
     * Id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
     * toTableValues does. The ON DELETE CASCADE only takes effect on a connection where SQLite
     * foreign key enforcement is switched on.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_ID               + " INTEGER PRIMARY KEY, " +
            COLUMN_SESSION_ID       + " INTEGER NOT NULL, "  +
            COLUMN_LATITUDE         + " REAL NOT NULL, " +
            COLUMN_LONGITUDE        + " REAL NOT NULL, " +
            COLUMN_TIMESTAMP        + " INTEGER NOT NULL, " +
            COLUMN_ALTITUDE         + " REAL NOT NULL, " +
            COLUMN_AVERAGE_SPEED    + " REAL NOT NULL, " +
            COLUMN_MAX_SPEED        + " REAL NOT NULL, " +
            COLUMN_MAX_SPEED_TIME   + " INTEGER NOT NULL, " +
            "FOREIGN KEY(" + COLUMN_SESSION_ID + ") REFERENCES " + SkiInfoDbModel.TABLE_NAME + "(" + SkiInfoDbModel.COLUMN_SESSION_ID + ") ON DELETE CASCADE)";

    /**
     * Upgrade statements that add MaxSpeed and MaxSpeedTime to a table made without them, giving
     * existing rows 0. They are two statements because SQLite adds one column per ALTER TABLE, and
     * neither may run on a table built from CREATE_TABLE, which already has both columns.
     */
    public static final String ALTER_TABLE_V3       = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MAX_SPEED + " REAL DEFAULT 0;";
    public static final String ALTER_TABLE_V3_2     = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MAX_SPEED_TIME + " INTEGER DEFAULT 0;";

    private long id;
    private long sessionId;
    private double latitude;
    private double longitude;
    private long timestamp;
    private double altitude;
    private float averageSpeed;
    private float maxSpeed;
    private long maxSpeedTime;

    /**
     * The session id is bound to the ? placeholder; this query returns a session's points newest
     * first by Timestamp, the ASC variant oldest first.
     */
    public static final String SELECT_BY_SESSION_ID             = "SELECT * FROM " + MapRouteDbModel.TABLE_NAME + " WHERE " + COLUMN_SESSION_ID + " = ? ORDER BY " + COLUMN_TIMESTAMP + " DESC";
    public static final String SELECT_BY_SESSION_ID_ORDER_ASC   = "SELECT * FROM " + MapRouteDbModel.TABLE_NAME + " WHERE " + COLUMN_SESSION_ID + " = ? ORDER BY " + COLUMN_TIMESTAMP + " ASC";
    public static final String SELECT_ALL                       = "SELECT * FROM " + MapRouteDbModel.TABLE_NAME;

    /**
     * Used for rows read back from the table, where the database-assigned id is known.
     */
    public MapRouteDbModel(long id, long sessionId, double latitude, double longitude, long timestamp, double altitude, float averageSpeed, float maxSpeed, long maxSpeedTime) {
        this.id = id;
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
    }

    /**
     * Used for new points not yet stored: id stays 0, and toTableValues never writes it, so the
     * insert gets a fresh id.
     */
    public MapRouteDbModel(long sessionId, double latitude, double longitude, long timestamp, double altitude, float averageSpeed, float maxSpeed, long maxSpeedTime) {
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. The id is not in the parcel, so a copy passed this way has
     * id 0.
     */
    private MapRouteDbModel(Parcel in) {
        this.sessionId = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.timestamp = in.readLong();
        this.altitude = in.readDouble();
        this.averageSpeed = in.readFloat();
        this.maxSpeed = in.readFloat();
        this.maxSpeedTime = in.readLong();
    }

    public static final Creator<MapRouteDbModel> CREATOR = new Creator<MapRouteDbModel>() {
        @Override
        public MapRouteDbModel createFromParcel(Parcel in) {
            return new MapRouteDbModel(in);
        }

        @Override
        public MapRouteDbModel[] newArray(int size) {
            return new MapRouteDbModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timestamp);
        dest.writeDouble(altitude);
        dest.writeFloat(averageSpeed);
        dest.writeFloat(maxSpeed);
        dest.writeLong(maxSpeedTime);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public TableValues[] toTableValues() {
        // Builds the single row for this point, leaving out the id, with column names matching
        // CREATE_TABLE. SkiInfoDbModel takes element [0] of the returned array, so this row must
        // stay at index 0.
        final ContentValues cV = new ContentValues();
        cV.put(COLUMN_SESSION_ID,           sessionId);
        cV.put(COLUMN_LATITUDE,             latitude);
        cV.put(COLUMN_LONGITUDE,            longitude);
        cV.put(COLUMN_TIMESTAMP,            timestamp);
        cV.put(COLUMN_ALTITUDE,             altitude);
        cV.put(COLUMN_AVERAGE_SPEED,        averageSpeed);
        cV.put(COLUMN_MAX_SPEED,            maxSpeed);
        cV.put(COLUMN_MAX_SPEED_TIME,       maxSpeedTime);

        return new TableValues[]{ new TableValues(getTableName(), cV) };
    }

    public long getId() {
        return id;
    }

    /**
     * Sets the SessionId that the next toTableValues call writes; SkiInfoDbModel does not set it
     * on the points it holds, so each point must carry its session id before being stored.
     */
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public long getMaxSpeedTime() {
        return maxSpeedTime;
    }

    public void setMaxSpeedTime(long maxSpeedTime) {
        this.maxSpeedTime = maxSpeedTime;
    }
}
