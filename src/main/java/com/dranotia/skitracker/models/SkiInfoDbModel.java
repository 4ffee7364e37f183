/*
 * Holds the summary of one ski session (speeds, distances, times, altitudes, run and lift counts)
 * together with its fast rides and route points, and defines the SkiInfos table that route point
 * rows reference. toTableValues flattens the session and its child models into an ordered list of
 * rows for insertion, the Parcel constructor and writeToParcel move the whole set between
 * components, and the SELECT constants read sessions back. The child lists can be null after the
 * shorter constructor; the add methods and toTableValues allow for that.
 */
package com.dranotia.skitracker.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.skitracker.db.ITableDBModel;
import com.dranotia.skitracker.db.TableValues;

import java.util.ArrayList;
import java.util.List;

public class SkiInfoDbModel extends AbstractHistoryElement implements Parcelable, ITableDBModel {

    /**
     * MapRouteDbModel's foreign key refers to this column and to TABLE_NAME, so renaming either
     * changes that table's schema too.
     */
    public static final String COLUMN_SESSION_ID             = "SessionId";
    private static final String COLUMN_SESSION_NAME          = "SessionName";
    private static final String COLUMN_SESSION_DESCRIPTION   = "SessionDescription";
    private static final String COLUMN_SKI_TYPE              = "SkiType";
    public static final String COLUMN_MAX_SPEED              = "MaxSpeed";
    private static final String COLUMN_AVG_SPEED             = "AvgSpeed";
    private static final String COLUMN_SKI_DISTANCE          = "SkiDistance";
    private static final String COLUMN_ASCENT_DISTANCE       = "AscentDistance";
    public static final String COLUMN_TOTAL_DISTANCE         = "TotalDistance";
    private static final String COLUMN_ACTIVITY_TIME         = "ActivityTime";
    private static final String COLUMN_SKI_TIME              = "SkiTime";
    private static final String COLUMN_ASCENT_TIME           = "AscentTime";
    private static final String COLUMN_REST_TIME             = "RestTime";
    public static final String COLUMN_MAX_ALTITUDE           = "MaxAltitude";
    private static final String COLUMN_MIN_ALTITUDE          = "MinAltitude";
    private static final String COLUMN_NUM_OF_RUNS           = "NumOfRuns";
    private static final String COLUMN_NUM_OF_LIFTS          = "NumOfLifts";
    private static final String COLUMN_SLOPE                 = "Slope";

    public static final String TABLE_NAME = "SkiInfos";

    /**
     * SessionId is an INTEGER PRIMARY KEY that toTableValues always supplies, so the stored key
     * equals this object's sessionId; inserting an id that already exists breaks the key's
     * uniqueness unless the insert replaces or ignores conflicts. Name and description are TEXT
     * NOT NULL, so both must be non-null when stored.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_SESSION_ID           + " INTEGER PRIMARY KEY, "  +
            COLUMN_SESSION_NAME         + " TEXT NOT NULL, " +
            COLUMN_SESSION_DESCRIPTION  + " TEXT NOT NULL, " +
            COLUMN_SKI_TYPE             + " INTEGER NOT NULL, " +
            COLUMN_MAX_SPEED            + " REAL NOT NULL, " +
            COLUMN_AVG_SPEED            + " REAL NOT NULL,"  +
            COLUMN_SKI_DISTANCE         + " REAL NOT NULL, " +
            COLUMN_ASCENT_DISTANCE      + " REAL NOT NULL, "  +
            COLUMN_TOTAL_DISTANCE       + " REAL NOT NULL, "  +
            COLUMN_ACTIVITY_TIME        + " INTEGER NOT NULL, " +
            COLUMN_SKI_TIME             + " INTEGER NOT NULL, " +
            COLUMN_ASCENT_TIME          + " INTEGER NOT NULL, " +
            COLUMN_REST_TIME            + " INTEGER NOT NULL, " +
            COLUMN_MAX_ALTITUDE         + " REAL NOT NULL," +
            COLUMN_MIN_ALTITUDE         + " REAL NOT NULL, " +
            COLUMN_NUM_OF_RUNS          + " INTEGER NOT NULL, "  +
            COLUMN_NUM_OF_LIFTS         + " INTEGER NOT NULL, "  +
            COLUMN_SLOPE                + " INTEGER NOT NULL)";

    private long sessionId;
    private String sessionName;
    private String sessionDescription;
    private int skiType;
    private float maxSpeed;
    private float averageSpeed;
    private float skiDistance;
    private float ascentDistance;
    private float totalDistance;
    private long activityTime;
    private long skiTime;
    private long ascentTime;
    private long restTime;
    private float maxAltitude;
    private float minAltitude;
    private int numOfRuns;
    private int numOfLifts;
    private int slope;
    /**
     * Start empty, but the shorter constructor and setFastRideDbModels can leave them null, so
     * code reading them must allow for null.
     */
    private List<FastRideDbModel> fastRideDbModels = new ArrayList<>();
    private List<MapRouteDbModel> mapRouteDbModels = new ArrayList<>();

    /**
     * Kept in memory only: neither flag is parcelled or written to the table, so a parcelled copy
     * has both false.
     */
    private boolean isSecondOrOnly;
    private boolean hasFastRides;

    /**
     * SELECT_BY_ID binds the session id to ?; the ordered queries sort by session id, highest
     * first, or lowest first in the REVERSE form.
     */
    public static final String SELECT_BY_ID             = "SELECT * FROM " + SkiInfoDbModel.TABLE_NAME + " WHERE " + COLUMN_SESSION_ID + " = ?";
    public static final String SELECT_ALL_ORDERED       = "SELECT * FROM " + SkiInfoDbModel.TABLE_NAME + " ORDER BY " + COLUMN_SESSION_ID + " DESC";
    public static final String SELECT_ALL_ORDERED_REVERSE = "SELECT * FROM " + SkiInfoDbModel.TABLE_NAME + " ORDER BY " + COLUMN_SESSION_ID + " ASC";

    /**
     * Keeps the given lists as they are, without copying, so later changes made by the caller
     * through those lists show up here.
     */
    public SkiInfoDbModel(long sessionId, String sessionName, String sessionDescription, int skiType, float maxSpeed, float averageSpeed, float skiDistance, float ascentDistance, float totalDistance, long activityTime, long skiTime, long ascentTime, long restTime, float maxAltitude, float minAltitude, List<FastRideDbModel> fastRideDbModels, int numOfRuns, int numOfLifts, int slope, List<MapRouteDbModel> mapRouteDbModels) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.sessionDescription = sessionDescription;
        this.skiType = skiType;
        this.maxSpeed = maxSpeed;
        this.averageSpeed = averageSpeed;
        this.skiDistance = skiDistance;
        this.ascentDistance = ascentDistance;
        this.totalDistance = totalDistance;
        this.activityTime = activityTime;
        this.skiTime = skiTime;
        this.ascentTime = ascentTime;
        this.restTime = restTime;
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.fastRideDbModels = fastRideDbModels;
        this.numOfRuns = numOfRuns;
        this.numOfLifts = numOfLifts;
        this.slope = slope;
        this.mapRouteDbModels = mapRouteDbModels;
    }

    /**
     * Passes null for both lists, so a session built this way has null lists until an add method
     * or setter creates one.
     */
    public SkiInfoDbModel(long sessionId, String sessionName, String sessionDescription, int skiType, float maxSpeed, float averageSpeed, float skiDistance, float ascentDistance, float totalDistance, long activityTime, long skiTime, long ascentTime, long restTime, float maxAltitude, float minAltitude, int numOfRuns, int numOfLifts, int slope) {
        this(sessionId, sessionName, sessionDescription, skiType, maxSpeed, averageSpeed, skiDistance, ascentDistance, totalDistance, activityTime, skiTime, ascentTime, restTime, maxAltitude, minAltitude, null, numOfRuns, numOfLifts, slope, null);
    }

    /**
     * Mirrors writeToParcel field for field; the two lists sit between minAltitude and numOfRuns
     * on both sides, and moving either without the other misreads every later value. Fresh lists
     * are created before readList fills them, so an unparcelled session never has null lists; the
     * class loaders let readList find the classes of the stored entries.
     */
    private SkiInfoDbModel(Parcel in) {
        this.sessionId = in.readLong();
        this.sessionName = in.readString();
        this.sessionDescription = in.readString();
        this.skiType = in.readInt();
        this.maxSpeed = in.readFloat();
        this.averageSpeed = in.readFloat();
        this.skiDistance = in.readFloat();
        this.ascentDistance = in.readFloat();
        this.totalDistance = in.readFloat();
        this.activityTime = in.readLong();
        this.skiTime = in.readLong();
        this.ascentTime = in.readLong();
        this.restTime = in.readLong();
        this.maxAltitude = in.readFloat();
        this.minAltitude = in.readFloat();
        this.fastRideDbModels = new ArrayList<>();
        in.readList(this.fastRideDbModels, FastRideDbModel.class.getClassLoader());
        this.mapRouteDbModels = new ArrayList<>();
        in.readList(this.mapRouteDbModels, MapRouteDbModel.class.getClassLoader());
        this.numOfRuns = in.readInt();
        this.numOfLifts = in.readInt();
        this.slope = in.readInt();
    }

    public static final Creator<SkiInfoDbModel> CREATOR = new Creator<SkiInfoDbModel>() {
        @Override
        public SkiInfoDbModel createFromParcel(Parcel in) {
            return new SkiInfoDbModel(in);
        }

        @Override
        public SkiInfoDbModel[] newArray(int size) {
            return new SkiInfoDbModel[size];
        }
    };

    /**
     * Creates the list on first use since the shorter constructor leaves it null; duplicates are
     * not checked, so adding one model twice yields its row twice.
     */
    public void addFastRideDbModel(FastRideDbModel model) {
        if(fastRideDbModels == null) {
            fastRideDbModels = new ArrayList<>();
        }
        fastRideDbModels.add(model);
    }

    /**
     * Same lazy creation for route points; each point added here becomes one MapRoutes row in
     * toTableValues, with whatever session id the point itself holds.
     */
    public void addMapRouteDbModel(MapRouteDbModel model) {
        if(mapRouteDbModels == null) {
            mapRouteDbModels = new ArrayList<>();
        }
        mapRouteDbModels.add(model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeString(sessionName);
        dest.writeString(sessionDescription);
        dest.writeInt(skiType);
        dest.writeFloat(maxSpeed);
        dest.writeFloat(averageSpeed);
        dest.writeFloat(skiDistance);
        dest.writeFloat(ascentDistance);
        dest.writeFloat(totalDistance);
        dest.writeLong(activityTime);
        dest.writeLong(skiTime);
        dest.writeLong(ascentTime);
        dest.writeLong(restTime);
        dest.writeFloat(maxAltitude);
        dest.writeFloat(minAltitude);
        dest.writeList(fastRideDbModels);
        dest.writeList(mapRouteDbModels);
        dest.writeInt(numOfRuns);
        dest.writeInt(numOfLifts);
        dest.writeInt(slope);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public TableValues[] toTableValues() {
        final ContentValues cV = new ContentValues();
        cV.put(COLUMN_SESSION_ID,           sessionId);
        cV.put(COLUMN_SESSION_NAME,         sessionName);
        cV.put(COLUMN_SESSION_DESCRIPTION,  sessionDescription);
        cV.put(COLUMN_SKI_TYPE,             skiType);
        cV.put(COLUMN_MAX_SPEED,            maxSpeed);
        cV.put(COLUMN_AVG_SPEED,            averageSpeed);
        cV.put(COLUMN_SKI_DISTANCE,         skiDistance);
        cV.put(COLUMN_ASCENT_DISTANCE,      ascentDistance);
        cV.put(COLUMN_TOTAL_DISTANCE,       totalDistance);
        cV.put(COLUMN_ACTIVITY_TIME,        activityTime);
        cV.put(COLUMN_SKI_TIME,             skiTime);
        cV.put(COLUMN_ASCENT_TIME,          ascentTime);
        cV.put(COLUMN_REST_TIME,            restTime);
        cV.put(COLUMN_MAX_ALTITUDE,         maxAltitude);
        cV.put(COLUMN_MIN_ALTITUDE,         minAltitude);
        cV.put(COLUMN_NUM_OF_RUNS,          numOfRuns);
        cV.put(COLUMN_NUM_OF_LIFTS,         numOfLifts);
        cV.put(COLUMN_SLOPE,                slope);

        // Rows are ordered session first, then fast rides, then route points; with 2 fast rides
        // and 3 points the array has 6 entries and the session sits at index 0, ahead of the
        // MapRoutes rows that reference it.
        ArrayList<TableValues> arrayList = new ArrayList<>();
        arrayList.add(new TableValues(getTableName(), cV));

        // Only index 0 of each child's array is taken, and child rows keep their own session ids,
        // since nothing here copies this sessionId into them.
        if(fastRideDbModels != null && !fastRideDbModels.isEmpty()) {
            for(int i = 0; i < fastRideDbModels.size(); i++) {
                arrayList.add(fastRideDbModels.get(i).toTableValues()[0]);
            }
        }

        if(mapRouteDbModels != null && !mapRouteDbModels.isEmpty()) {
            for(int i = 0; i < mapRouteDbModels.size(); i++) {
                arrayList.add(mapRouteDbModels.get(i).toTableValues()[0]);
            }
        }

        TableValues[] out = new TableValues[arrayList.size()];
        arrayList.toArray(out);

        return out;
    }

    /**
     * Returns the fixed type code 2 that the AbstractHistoryElement contract asks each element to
     * report.
     */
    @Override
    public int getElementType() {
        return 2;
    }

    @Override
    public String toString() {
        // A null sessionName prints as "Session: null".
        return "Session: " + sessionName;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when obj is a SkiInfoDbModel or subclass with the same session id; names,
        // statistics and child lists are ignored.
        return obj != null && SkiInfoDbModel.class.isAssignableFrom(obj.getClass()) && ((SkiInfoDbModel) obj).getSessionId() == getSessionId();
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Changing the id here does not touch the child models, whose rows keep their own session ids.
     */
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }

    public void setSessionDescription(String sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public int getSkiType() {
        return skiType;
    }

    public void setSkiType(int skiType) {
        this.skiType = skiType;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getSkiDistance() {
        return skiDistance;
    }

    public void setSkiDistance(float skiDistance) {
        this.skiDistance = skiDistance;
    }

    public float getAscentDistance() {
        return ascentDistance;
    }

    public void setAscentDistance(float ascentDistance) {
        this.ascentDistance = ascentDistance;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public long getSkiTime() {
        return skiTime;
    }

    public void setSkiTime(long skiTime) {
        this.skiTime = skiTime;
    }

    public long getAscentTime() {
        return ascentTime;
    }

    public void setAscentTime(long ascentTime) {
        this.ascentTime = ascentTime;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    /**
     * Returns the held list itself, possibly null, so changes made through it change what
     * toTableValues and writeToParcel emit.
     */
    public List<FastRideDbModel> getFastRideDbModels() {
        return fastRideDbModels;
    }

    public void setFastRideDbModels(List<FastRideDbModel> fastRideDbModels) {
        this.fastRideDbModels = fastRideDbModels;
    }

    public int getNumOfRuns() {
        return numOfRuns;
    }

    public void setNumOfRuns(int numOfRuns) {
        this.numOfRuns = numOfRuns;
    }

    public int getNumOfLifts() {
        return numOfLifts;
    }

    public void setNumOfLifts(int numOfLifts) {
        this.numOfLifts = numOfLifts;
    }

    public int getSlope() {
        return slope;
    }

    public void setSlope(int slope) {
        this.slope = slope;
    }

    /**
     * There is no setter for this list, so only the constructors and addMapRouteDbModel change
     * which list is held; the returned list is the live one.
     */
    public List<MapRouteDbModel> getMapRouteDbModels() {
        return mapRouteDbModels;
    }

    public boolean isSecondOrOnly() {
        return isSecondOrOnly;
    }

    public void setSecondOrOnly(boolean secondOrOnly) {
        isSecondOrOnly = secondOrOnly;
    }

    public boolean hasFastRides() {
        return hasFastRides;
    }

    public void setHasFastRides(boolean hasFastRides) {
        this.hasFastRides = hasFastRides;
    }
}
