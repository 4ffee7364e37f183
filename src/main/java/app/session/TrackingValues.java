package app.session;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import storage.BackupRecord;
import storage.ContentRow;

public class TrackingValues implements Parcelable, BackupRecord {
    public static final Creator<TrackingValues> CREATOR = new Creator() {
        @Override
        public TrackingValues createFromParcel(Parcel parcel) {
            return new TrackingValues(parcel);
        }

        @Override
        public TrackingValues[] newArray(int size) {
            return new TrackingValues[size];
        }
    };
    private long id;
    private long sessionId;
    private double latitude;
    private double longitude;
    private long timestamp;
    private boolean measuring;

    public TrackingValues(long id, long sessionId, double latitude, double longitude, long timestamp, boolean measuring) {
        this.id = id;
        this.sessionId = sessionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.measuring = measuring;
    }

    public String getBackupTableName() {
        return "TrackingValuesBackup";
    }

    @Override
    public ContentRow[] getRows() {
        return this.toRows(false);
    }

    public long getSessionId() {
        return this.sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTableName() {
        return "TrackingValues";
    }

    public boolean isMeasuring() {
        return this.measuring;
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("Id", this.id);
        values.put("SessionId", this.sessionId);
        values.put("Latitude", this.latitude);
        values.put("Longitude", this.longitude);
        values.put("Timestamp", this.timestamp);
        values.put("IsMeasuring", Boolean.valueOf(this.measuring));
        String tableName;
        if (backup) {
            tableName = this.getBackupTableName();
        } else {
            tableName = this.getTableName();
        }

        return new ContentRow[]{new ContentRow(tableName, values)};
    }

    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.sessionId);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.measuring ? 1 : 0);
    }

    protected TrackingValues(Parcel parcel) {
        this.id = parcel.readLong();
        this.sessionId = parcel.readLong();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.timestamp = parcel.readLong();
        this.measuring = parcel.readByte() != 0;
    }
}
