package app.session;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import storage.BackupRecord;
import storage.ContentRow;

public class SkiSession extends ListItem implements Parcelable, BackupRecord,
        Serializable {
    public static final Creator<SkiSession> CREATOR = new Creator() {
        @Override
        public SkiSession createFromParcel(Parcel parcel) {
            return new SkiSession(parcel);
        }

        @Override
        public SkiSession[] newArray(int size) {
            return new SkiSession[size];
        }
    };
    private float ascentDistance;
    private long activityTime;
    private long ascentTime;
    private float avgSpeed;
    private float maxAltitude;
    private float maxSpeed;
    private float minAltitude;
    private float skiDistance;
    private int skiType;
    private long skiTime;
    private long sessionId;
    private String sessionDescription;
    private String sessionName;
    private int numOfRuns;
    private int numOfLifts;
    private int slope;
    private float verticalUphill;
    private float verticalDownhill;
    private float verticalTotal;
    private int imported;
    private long importTime;
    private boolean finished;
    private boolean active;
    private boolean synced;
    private long restTime;
    private float totalDistance;

    private ArrayList<Integer> trackSamples = new ArrayList<>();
    private List extraRecords = new ArrayList();
    private List routePoints = new ArrayList();

    public SkiSession(long sessionId, String sessionName, String sessionDescription,
                      int skiType, float maxSpeed, float avgSpeed, float skiDistance, float ascentDistance,
                      float totalDistance, long activityTime, long skiTime, long ascentTime, long restTime,
                      float maxAltitude, float minAltitude, List extraRecords, int numOfRuns, int numOfLifts,
                      int slope, float verticalUphill, float verticalDownhill, float verticalTotal, int imported,
                      long importTime, List routePoints) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.sessionDescription = sessionDescription;
        this.skiType = skiType;
        this.maxSpeed = maxSpeed;
        this.avgSpeed = avgSpeed;
        this.skiDistance = skiDistance;
        this.ascentDistance = ascentDistance;
        this.totalDistance = totalDistance;
        this.activityTime = activityTime;
        this.skiTime = skiTime;
        this.ascentTime = ascentTime;
        this.restTime = restTime;
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.extraRecords = extraRecords;
        this.numOfRuns = numOfRuns;
        this.numOfLifts = numOfLifts;
        this.slope = slope;
        this.verticalUphill = verticalUphill;
        this.verticalDownhill = verticalDownhill;
        this.verticalTotal = verticalTotal;
        this.routePoints = routePoints;
        this.imported = imported;
        this.importTime = importTime;
    }

    public SkiSession(long sessionId, String sessionName, String sessionDescription,
                      int skiType, float maxSpeed, float avgSpeed, float skiDistance, float ascentDistance,
                      float totalDistance, long activityTime, long skiTime, long ascentTime, long restTime,
                      float maxAltitude, float minAltitude, int numOfRuns, int numOfLifts, int slope, float verticalUphill,
                      float verticalDownhill, float verticalTotal, int imported, long importTime) {
        this(sessionId, sessionName, sessionDescription, skiType, maxSpeed, avgSpeed, skiDistance, ascentDistance,
                totalDistance, activityTime, skiTime, ascentTime, restTime, maxAltitude, minAltitude, null, numOfRuns,
                numOfLifts, slope, verticalUphill, verticalDownhill, verticalTotal, imported, importTime, null);
    }

    private SkiSession(Parcel parcel) {
        this.sessionId = parcel.readLong();
        this.sessionName = parcel.readString();
        this.sessionDescription = parcel.readString();
        this.skiType = parcel.readInt();
        this.maxSpeed = parcel.readFloat();
        this.avgSpeed = parcel.readFloat();
        this.skiDistance = parcel.readFloat();
        this.ascentDistance = parcel.readFloat();
        this.totalDistance = parcel.readFloat();
        this.activityTime = parcel.readLong();
        this.skiTime = parcel.readLong();
        this.ascentTime = parcel.readLong();
        this.restTime = parcel.readLong();
        this.maxAltitude = parcel.readFloat();
        this.minAltitude = parcel.readFloat();
        this.extraRecords = new ArrayList();
        parcel.readList(this.extraRecords, FastRide.class.getClassLoader());
        this.routePoints = new ArrayList();
        parcel.readList(this.routePoints, RoutePoint.class.getClassLoader());
        this.numOfRuns = parcel.readInt();
        this.numOfLifts = parcel.readInt();
        this.slope = parcel.readInt();
        this.verticalUphill = parcel.readFloat();
        this.verticalDownhill = parcel.readFloat();
        this.verticalTotal = parcel.readFloat();
        this.imported = parcel.readInt();
        this.importTime = parcel.readLong();
    }

    public SkiSession(SkiSession other) {
        this.sessionId = other.sessionId;
        this.sessionName = other.sessionName;
        this.sessionDescription = other.sessionDescription;
        this.skiType = other.skiType;
        this.maxSpeed = other.maxSpeed;
        this.avgSpeed = other.avgSpeed;
        this.skiDistance = other.skiDistance;
        this.ascentDistance = other.ascentDistance;
        this.totalDistance = other.totalDistance;
        this.activityTime = other.activityTime;
        this.skiTime = other.skiTime;
        this.ascentTime = other.ascentTime;
        this.restTime = other.restTime;
        this.maxAltitude = other.maxAltitude;
        this.minAltitude = other.minAltitude;
        this.numOfRuns = other.numOfRuns;
        this.numOfLifts = other.numOfLifts;
        this.slope = other.slope;
        this.verticalUphill = other.verticalUphill;
        this.verticalDownhill = other.verticalDownhill;
        this.verticalTotal = other.verticalTotal;
        this.imported = other.imported;
        this.importTime = other.importTime;
        this.extraRecords = other.extraRecords;
        this.routePoints = other.routePoints;
    }

    public long getRestTime() {
        return this.restTime;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getSessionDescription() {
        return this.sessionDescription;
    }

    public void setVerticalDownhill(float verticalDownhill) {
        this.verticalDownhill = verticalDownhill;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public void setVerticalTotal(float verticalTotal) {
        this.verticalTotal = verticalTotal;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public void setVerticalUphill(float verticalUphill) {
        this.verticalUphill = verticalUphill;
    }

    public float getSkiDistance() {
        return this.skiDistance;
    }

    public long getSkiTime() {
        return this.skiTime;
    }

    public int getSkiType() {
        return this.skiType;
    }

    public int getSlope() {
        return this.slope;
    }

    public String getTableName() {
        return "SkiInfos";
    }

    public float getTotalDistance() {
        return this.totalDistance;
    }

    public float getVerticalDownhill() {
        return this.verticalDownhill;
    }

    public float getVerticalTotal() {
        return this.verticalTotal;
    }

    public float getVerticalUphill() {
        return this.verticalUphill;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public void setAscentDistance(float ascentDistance) {
        this.ascentDistance = ascentDistance;
    }

    public void setAscentTime(long ascentTime) {
        this.ascentTime = ascentTime;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    @Override
    public ContentRow[] getRows() {
        return this.toRows(false);
    }

    public void setExtraRecords(List extraRecords) {
        this.extraRecords = extraRecords;
    }

    @Override
    public ContentRow[] toRows(boolean backup) {
        ContentValues values = new ContentValues();
        values.put("SessionId", Long.valueOf(this.sessionId));
        values.put("SessionName", this.sessionName);
        values.put("SessionDescription", this.sessionDescription);
        values.put("SkiType", this.skiType);
        values.put("MaxSpeed", Float.valueOf(this.maxSpeed));
        values.put("AvgSpeed", Float.valueOf(this.avgSpeed));
        values.put("SkiDistance", Float.valueOf(this.skiDistance));
        values.put("AscentDistance", Float.valueOf(this.ascentDistance));
        values.put("TotalDistance", Float.valueOf(this.totalDistance));
        values.put("ActivityTime", Long.valueOf(this.activityTime));
        values.put("SkiTime", Long.valueOf(this.skiTime));
        values.put("AscentTime", Long.valueOf(this.ascentTime));
        values.put("RestTime", Long.valueOf(this.restTime));
        values.put("MaxAltitude", Float.valueOf(this.maxAltitude));
        values.put("MinAltitude", Float.valueOf(this.minAltitude));
        values.put("NumOfRuns", this.numOfRuns);
        values.put("NumOfLifts", this.numOfLifts);
        values.put("Slope", this.slope);
        values.put("VerticalUphill", Float.valueOf(this.verticalUphill));
        values.put("VerticalDownhill", Float.valueOf(this.verticalDownhill));
        values.put("VerticalTotal", Float.valueOf(this.verticalTotal));
        values.put("Imported", this.imported);
        values.put("ImportTime", this.importTime);
        ArrayList rows = new ArrayList();
        ContentRow row;
        if(backup) {
            row = new ContentRow(this.getBackupTableName(), values);
            rows.add(row);
        } else {
            row = new ContentRow(this.getTableName(), values);
            rows.add(row);
        }

        int index;
        // Only the first row of each nested record is collected.
        if(this.extraRecords != null && !this.extraRecords.isEmpty()) {
            for(index = 0; index < this.extraRecords.size(); ++index) {
                rows.add(((FastRide)this.extraRecords.get(index)).getRows()[0]);
            }
        }

        if(this.routePoints != null && !this.routePoints.isEmpty()) {
            for(index = 0; index < this.routePoints.size(); ++index) {
                rows.add(((RoutePoint)this.routePoints.get(index)).getRows()[0]);
            }
        }

        ContentRow[] result = new ContentRow[rows.size()];
        rows.toArray(result);
        return result;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setImportTime(long importTime) {
        this.importTime = importTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        return 2;
    }

    /** A session recorded here (not imported) can be edited. */
    public boolean isEditable() {
        return imported == 0;
    }

    public void setImported(int imported) {
        this.imported = imported;
    }

    @Override
    public boolean equals(Object other) {
        return other == null?false:(!SkiSession.class.isAssignableFrom(other.getClass())?false:((SkiSession)other).getSessionId() == this.getSessionId());
    }

    public void setTrackSamples(ArrayList trackSamples) {
        this.trackSamples = trackSamples;
    }

    public void setRoutePoints(List routePoints) {
        this.routePoints = routePoints;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public long getActivityTime() {
        return this.activityTime;
    }

    public void setNumOfLifts(int numOfLifts) {
        this.numOfLifts = numOfLifts;
    }

    public float getAscentDistance() {
        return this.ascentDistance;
    }

    public void setNumOfRuns(int numOfRuns) {
        this.numOfRuns = numOfRuns;
    }

    public long getAscentTime() {
        return this.ascentTime;
    }

    public float getAvgSpeed() {
        return this.avgSpeed;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public String getBackupTableName() {
        return "SkiInfosBackup";
    }

    public List getExtraRecords() {
        return this.extraRecords;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public ArrayList<Integer> getTrackSamples() {
        return this.trackSamples;
    }

    public void setSessionDescription(String sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public List getRoutePoints() {
        return this.routePoints;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public String toString() {
        return "Session: " + this.sessionName;
    }

    public float getMaxAltitude() {
        return this.maxAltitude;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public float getMaxSpeed() {
        return this.maxSpeed;
    }

    public void setSkiDistance(float skiDistance) {
        this.skiDistance = skiDistance;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.sessionId);
        parcel.writeString(this.sessionName);
        parcel.writeString(this.sessionDescription);
        parcel.writeInt(this.skiType);
        parcel.writeFloat(this.maxSpeed);
        parcel.writeFloat(this.avgSpeed);
        parcel.writeFloat(this.skiDistance);
        parcel.writeFloat(this.ascentDistance);
        parcel.writeFloat(this.totalDistance);
        parcel.writeLong(this.activityTime);
        parcel.writeLong(this.skiTime);
        parcel.writeLong(this.ascentTime);
        parcel.writeLong(this.restTime);
        parcel.writeFloat(this.maxAltitude);
        parcel.writeFloat(this.minAltitude);
        parcel.writeList(this.extraRecords);
        parcel.writeList(this.routePoints);
        parcel.writeInt(this.numOfRuns);
        parcel.writeInt(this.numOfLifts);
        parcel.writeInt(this.slope);
        parcel.writeFloat(this.verticalUphill);
        parcel.writeFloat(this.verticalDownhill);
        parcel.writeFloat(this.verticalTotal);
        parcel.writeInt(this.imported);
        parcel.writeLong(this.importTime);
    }

    public float getMinAltitude() {
        return this.minAltitude;
    }

    public void setSkiTime(long skiTime) {
        this.skiTime = skiTime;
    }

    public int getNumOfLifts() {
        return this.numOfLifts;
    }

    public void setSkiType(int skiType) {
        this.skiType = skiType;
    }

    public int getNumOfRuns() {
        return this.numOfRuns;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }
}
