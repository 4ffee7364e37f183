package app.session;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.skitracker.utils.GpxExporter.TrackPoint;
import storage.BackupRecord;
import storage.ContentRow;

public class RoutePoint implements Parcelable, BackupRecord,
        TrackPoint {
    public static double defaultLatitude = 27.98813378100929;
    public static double defaultLongitude = 86.92496463642966;
    public static final Creator<RoutePoint> CREATOR = new Creator() {
        @Override
        public RoutePoint createFromParcel(Parcel parcel) {
            return new RoutePoint(parcel);
        }

        @Override
        public RoutePoint[] newArray(int size) {
            return new RoutePoint[size];
        }
    };
    private double altitude;
    private float averageSpeed;
    private double latitude;
    private double longitude;
    private float maxSpeed;
    private long id;
    private long sessionId;
    private long timestamp;
    private long maxSpeedTime;
    private int issue;

    public RoutePoint(long id, long sessionId, double latitude, double longitude, long timestamp, double altitude, float speedStart, float maxSpeed, long maxSpeedTime, int issue) {
        this.id = id;
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = speedStart;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
        this.issue = issue;
    }

    public RoutePoint(long sessionId, double latitude, double longitude, long timestamp, double altitude, float speedStart, float maxSpeed, long maxSpeedTime, int issue) {
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
        this.averageSpeed = speedStart;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
        this.issue = issue;
    }

    private RoutePoint(Parcel parcel) {
        this.sessionId = parcel.readLong();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.timestamp = parcel.readLong();
        this.altitude = parcel.readDouble();
        this.averageSpeed = parcel.readFloat();
        this.maxSpeed = parcel.readFloat();
        this.maxSpeedTime = parcel.readLong();
        this.issue = parcel.readInt();
    }

    @Override
    public double getElevation() {
        return this.altitude;
    }

    @Override
    public ContentRow[] getRows() {
        return this.toRows(false);
    }

    @Override
    public long getTime() {
        return this.timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getAverageSpeed() {
        return this.averageSpeed;
    }

    @Override
    public double getLatitude() {
        return this.latitude;
    }

    @Override
    public double getLongitude() {
        return this.longitude;
    }

    public String getBackupTableName() {
        return "MapRoutesBackup";
    }

    public long getId() {
        return this.id;
    }

    public int getIssue() {
        return this.issue;
    }

    public float getMaxSpeed() {
        return this.maxSpeed;
    }

    public long getMaxSpeedTime() {
        return this.maxSpeedTime;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public String getTableName() {
        return "MapRoutes";
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("SessionId", this.sessionId);
        values.put("Latitude", this.latitude);
        values.put("Longitude", this.longitude);
        values.put("Timestamp", this.timestamp);
        values.put("Altitude", this.altitude);
        values.put("AverageSpeed", this.averageSpeed);
        values.put("MaxSpeed", this.maxSpeed);
        values.put("MaxSpeedTime", this.maxSpeedTime);
        values.put("Issue", this.issue);
        String tableName;
        if (backup) {
            tableName = this.getBackupTableName();
        } else {
            tableName = this.getTableName();
        }

        return new ContentRow[]{new ContentRow(tableName, values)};
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.sessionId);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeLong(this.timestamp);
        parcel.writeDouble(this.altitude);
        parcel.writeFloat(this.averageSpeed);
        parcel.writeFloat(this.maxSpeed);
        parcel.writeLong(this.maxSpeedTime);
        parcel.writeInt(this.issue);
    }
}
