package app.session;

import android.content.ContentValues;

import storage.BackupRecord;
import storage.ContentRow;

public class PausePoint implements BackupRecord {
    private long id;
    private long sessionId;
    private long pauseTime;
    private long pointId;
    private long resumeTime;

    public PausePoint(long sessionId, long pointId, long pauseTime, long resumeTime) {
        this.sessionId = sessionId;
        this.pointId = pointId;
        this.pauseTime = pauseTime;
        this.resumeTime = resumeTime;
    }

    public String getBackupTableName() {
        return "PausePointBackup";
    }

    @Override
    public ContentRow[] getRows() {
        return this.toRows(false);
    }

    public long getId() {
        return this.id;
    }

    public long getPointId() {
        return this.pointId;
    }

    public long getResumeTime() {
        return this.resumeTime;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public String getTableName() {
        return "PausePoint";
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("sessionId", this.sessionId);
        values.put("pointId", this.pointId);
        values.put("pauseTime", this.pauseTime);
        values.put("resumeTime", this.resumeTime);
        String tableName;
        if (backup) {
            tableName = this.getBackupTableName();
        } else {
            tableName = this.getTableName();
        }

        return new ContentRow[]{new ContentRow(tableName, values)};
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public PausePoint(long id, long sessionId, long pointId, long pauseTime, long resumeTime) {
        this.id = id;
        this.sessionId = sessionId;
        this.pointId = pointId;
        this.pauseTime = pauseTime;
        this.resumeTime = resumeTime;
    }

}
