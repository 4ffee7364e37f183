package app.session;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import storage.BackupRecord;
import storage.ContentRow;

public class SessionFixes implements Parcelable, BackupRecord {
    public static final Creator<SessionFixes> CREATOR = new Creator() {
        @Override
        public SessionFixes createFromParcel(Parcel parcel) {
            return new SessionFixes(parcel);
        }

        @Override
        public SessionFixes[] newArray(int size) {
            return new SessionFixes[size];
        }
    };
    private long id;
    private long sessionId;
    private long timestamp;
    private String reason;
    private String extra;

    public SessionFixes(long id, long sessionId, long timestamp, String reason, String extra) {
        this.id = id;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.reason = reason;
        this.extra = extra;
    }

    public String getBackupTableName() {
        return "SessionFixesBackup";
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
        return "SessionFixes";
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("SessionId", this.sessionId);
        values.put("Timestamp", this.timestamp);
        values.put("Reason", this.reason);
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
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.sessionId);
        parcel.writeLong(this.timestamp);
        parcel.writeString(this.reason);
        parcel.writeString(this.extra);
    }

    protected SessionFixes(Parcel parcel) {
        this.id = parcel.readLong();
        this.sessionId = parcel.readLong();
        this.timestamp = parcel.readLong();
        this.reason = parcel.readString();
        this.extra = parcel.readString();
    }
}
