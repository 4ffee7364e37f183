package app.session;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import storage.BackupRecord;
import storage.ContentRow;

public class SessionInterruptions implements Parcelable, BackupRecord {
    public final static Creator<SessionInterruptions> CREATOR = new Creator() {
        @Override
        public SessionInterruptions createFromParcel(Parcel parcel) {
            return new SessionInterruptions(parcel);
        }

        @Override
        public SessionInterruptions[] newArray(int size) {
            return new SessionInterruptions[size];
        }
    };
    private long id;
    private long sessionId;
    private long timestamp;
    private String reason;
    private String permissions;
    private String extra;


    public SessionInterruptions(long id, long sessionId, long timestamp, String reason, String permissions, String extra) {
        this.id = id;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.reason = reason;
        this.permissions = permissions;
        this.extra = extra;
    }

    public String getBackupTableName() {
        return "SessionInterruptionsBackup";
    }

    @Override
    public ContentRow[] getRows() {
        return this.toRows(false);
    }

    public String getTableName() {
        return "SessionInterruptions";
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("SessionId", this.sessionId);
        values.put("Timestamp", this.timestamp);
        values.put("Reason", this.reason);
        values.put("Permissions", this.permissions);
        values.put("Extra", this.extra);
        String tableName;
        if (backup) {
            tableName = this.getBackupTableName();
        } else {
            tableName = this.getTableName();
        }

        return new ContentRow[]{new ContentRow(tableName, values)};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.sessionId);
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.reason);
        parcel.writeString(this.permissions);
        parcel.writeString(this.extra);
    }

    protected SessionInterruptions(Parcel parcel) {
        this.id = parcel.readLong();
        this.sessionId = parcel.readLong();
        this.timestamp = parcel.readLong();
        this.reason = parcel.readString();
        this.permissions = parcel.readString();
        this.extra = parcel.readString();
    }
}
