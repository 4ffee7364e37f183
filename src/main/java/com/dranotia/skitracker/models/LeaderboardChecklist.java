/*
 * Names and schema for a table with one row per session, holding three integer flags for speed,
 * distance and altitude. The class has no instance state; it only supplies SQL and column names.
 */
package com.dranotia.skitracker.models;

public class LeaderboardChecklist {

    public static final String TABLE_NAME = "LeaderboardChecklist";

    public static final String COLUMN_SESSION_ID = "SessionId";

    public static final String COLUMN_SPEED_SEND = "SpeedSend";

    public static final String COLUMN_DISTANCE_SEND = "DistanceSend";

    public static final String COLUMN_ALTITUDE_SEND = "AltitudeSend";

    /**
     * SessionId is the primary key, so a session has at most one row. Each flag defaults to 0 when
     * an insert leaves it out.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                COLUMN_SESSION_ID + " INTEGER PRIMARY KEY, " +
                COLUMN_SPEED_SEND + " INTEGER DEFAULT 0, " +
                COLUMN_DISTANCE_SEND + " INTEGER DEFAULT 0, " +
                COLUMN_ALTITUDE_SEND + " INTEGER DEFAULT 0 " +
            ")";

}
