/*
 * Stores and reads ski-tracking data in one SQLite database, reached through a lazily built
 * singleton whose inner SQLiteOpenHelper either creates the full schema or upgrades an older file
 * step by step. Sessions live in SkiInfos, with child rows in MapRoutes, FastRides, PausePoint and
 * ResortVisits; the first four tables each have a Backup twin, chosen through boolean flags on the
 * read methods. An import opens another database file and reads its tables into lists through the
 * positional cursor readers. It then recomputes session verticals from route altitudes and merges
 * in only rows not already stored. Session, route, ride, pause-point and tracking writes call
 * every registered ChangeListener on the calling thread; photo, achievement, favourite and profile
 * writes do not.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.core.BackfillRunner;
import app.session.FastRide;
import app.session.PausePoint;
import app.session.RoutePoint;
import app.session.SessionDraft;
import app.session.SessionFixes;
import app.session.SkiSession;
import app.session.TrackingValues;

import com.dranotia.skitracker.enums.Gender;
import com.dranotia.skitracker.enums.SkillLevel;
import com.dranotia.skitracker.myskilife.stats.AchievementNotifier;
import com.dranotia.skitracker.utils.SettingsPrefs;

import app.store.ActivityRecord;
import app.store.Photo;
import app.store.ResortFavourite;
import app.store.UnlockedAchievement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The constructor is private, so the only way to get an instance is getInstance, and every caller
 * shares the same helper and connection.
 */
public class SkiDatabase {

    /**
     * Owns the SQLite connection. Every query and write goes through getReadableDatabase or
     * getWritableDatabase on it, and the first such call opens the file, creating or upgrading it
     * as needed.
     */
    private final SkiDatabase.DatabaseHelper helper;
    /**
     * Set by the first getInstance call and reused for the life of the process; nothing in this
     * class resets it.
     */
    private static SkiDatabase instance;
    /**
     * Used for the database file path in the copy and export methods, for backfill flags during
     * upgrade and import, and for settings during upgrade. It is the context from the first
     * getInstance call.
     */
    private final Context context;
    /**
     * Raw list of ChangeListener objects, null until the first addChangeListener call. Duplicates
     * are kept, and each copy is called.
     */
    private ArrayList listeners;

    /**
     * Building the helper does not open the file; SQLiteOpenHelper defers opening, creating or
     * upgrading until the first getReadableDatabase or getWritableDatabase call.
     */
    private SkiDatabase(Context context) {
        helper = new SkiDatabase.DatabaseHelper(context);
        this.context = context;
    }

    /**
     * Only one open listener is held, and a second call replaces the first. It fires from onOpen
     * only after onUpgrade has run in this process, so it must be registered before the first
     * database access if it is to see the upgrade.
     */
    public void registerOpenListener(SkiDatabase.DatabaseOpenListener listener) {
        this.helper.setOpenListener(listener);
    }

    /**
     * The context passed on the first call is kept; later calls ignore their argument and return
     * the existing instance.
     */
    public static SkiDatabase getInstance(Context context) {
        return instance != null ? instance : (instance = new SkiDatabase(context));
    }

    /**
     * Runs every listener synchronously on the thread that performed the write, in the order they
     * were added. Null entries are skipped, and a null or empty list does nothing.
     */
    private void notifyChanged() {
        if(listeners!=null && listeners.size()!=0)
        {
            for(Object o:listeners)
            {
                ChangeListener listener=(ChangeListener)o;
                if(listener!=null)listener.onChanged();
            }
        }
    }

    /**
     * Returns null when no SkiInfos row has the id. SessionId is the primary key, so at most one
     * row matches, and the first row is the one read.
     */
    private SkiSession readSkiSession(long sessionId, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM SkiInfos WHERE SessionId = ? ",
                new String[]{String.valueOf(sessionId)});

        SkiSession session = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Positional indexes 0 to 22 follow the SkiInfos column order in onCreate, from
                // SessionId to ImportTime. Indexes 21 and 22 are Imported and ImportTime, so this
                // reader expects the local table to have both.
                session = new SkiSession(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8),

                        cursor.getLong(9), cursor.getLong(10), cursor.getLong(11), cursor.getLong(12), cursor.getFloat(13),
                        cursor.getFloat(14),  cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getFloat(18),
                        cursor.getFloat(19), cursor.getFloat(20), cursor.getInt(21), cursor.getLong(22));
            }
            cursor.close();
        }

        return session;
    }

    /**
     * Same lookup on the readable connection, which opens, creates or upgrades the file on first
     * use.
     */
    public SkiSession loadSkiSession(long sessionId) {
        return readSkiSession(sessionId, helper.getReadableDatabase());
    }

    /**
     * With no rows, the result is an all-zero value whose measuring flag is false. The same value
     * comes back when the table has to be created first.
     */
    public TrackingValues getTrackingValues() {
        TrackingValues result = new TrackingValues(0, 0, 0, 0, 0, false);

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // A failed query is taken to mean the table is missing. The catch creates it and
            // returns the default without querying again.
            cursor = db.rawQuery("SELECT * FROM TrackingValues", null);
        }catch (Exception ex)
        {
            // replaceFirst turns the stored statement into CREATE TABLE IF NOT EXISTS, so a table
            // that exists after all is left as it is.
            db.execSQL("CREATE TABLE TrackingValues (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, IsMeasuring INTEGER NOT NULL )".replaceFirst("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));
            return  result;
        }

        if (cursor != null) {
            cursor.moveToFirst();
            // Each row overwrites result, so whichever row the cursor yields last is returned. On
            // an empty cursor isAfterLast is already true and the loop body never runs.
            while (!cursor.isAfterLast()) {
                result = new TrackingValues(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getDouble(2),
                        cursor.getDouble(3),
                        cursor.getLong(4),
                        cursor.getInt(5) != 0
                );
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Looks a column up by name so that cursors over files lacking it give the default instead of
     * throwing; getColumnIndex returns -1 for an absent column. Example: an imported SkiInfos
     * table without Imported yields 0 here.
     */
    private static int getOptionalInt(Cursor cursor, String column, int defaultValue) {
        if (cursor == null) {
            return defaultValue;
        }
        int index = cursor.getColumnIndex(column);
        if (index == -1) {
            return defaultValue;
        }
        return cursor.getInt(index);
    }

    /**
     * Long counterpart of getOptionalInt, used for ImportTime; an absent column or a null cursor
     * yields defaultValue, for example 0L from the import readers.
     */
    private static long getOptionalLong(Cursor cursor, String column, long defaultValue) {
        if (cursor == null) {
            return defaultValue;
        }
        int index = cursor.getColumnIndex(column);
        if (index == -1) {
            return defaultValue;
        }
        return cursor.getLong(index);
    }

    /**
     * Appends one SkiSession per row of query to list, in the order the query returns them.
     * Indexes 0 to 17 are always read by position, so any table passed here must begin with the
     * SkiInfos columns in onCreate order.
     */
    private void readSkiInfo(SQLiteDatabase db, ArrayList list, String query)
    {
        Cursor skiInfoCursor=db.rawQuery(query, null);

        if (skiInfoCursor != null) {
            skiInfoCursor.moveToFirst();

            while(!skiInfoCursor.isAfterLast()) {
                Log.d("SkiTrackerImport", "importDatabaseFromFile: "+skiInfoCursor.getCount());
                SkiSession ski;
                // Column 17 (Slope) is the eighteenth column, so a count above 18 means
                // VerticalUphill and the columns after it exist. Imported and ImportTime are still
                // looked up by name, because a 21-column table has the verticals but not those
                // two.
                if(skiInfoCursor.getColumnCount()>18) {
                    ski = new SkiSession(skiInfoCursor.getLong(0),
                            skiInfoCursor.getString(1),
                            skiInfoCursor.getString(2),
                            skiInfoCursor.getInt(3),
                            skiInfoCursor.getFloat(4),
                            skiInfoCursor.getFloat(5),
                            skiInfoCursor.getFloat(6),
                            skiInfoCursor.getFloat(7),
                            skiInfoCursor.getFloat(8),

                            skiInfoCursor.getLong(9),
                            skiInfoCursor.getLong(10),
                            skiInfoCursor.getLong(11),
                            skiInfoCursor.getLong(12),
                            skiInfoCursor.getFloat(13),
                            skiInfoCursor.getFloat(14),
                            skiInfoCursor.getInt(15),
                            skiInfoCursor.getInt(16),
                            skiInfoCursor.getInt(17),

                            skiInfoCursor.getFloat(18),
                            skiInfoCursor.getFloat(19),
                            skiInfoCursor.getFloat(20),
                            getOptionalInt(skiInfoCursor, "Imported", 0),
                            getOptionalLong(skiInfoCursor, "ImportTime", 0L)
                    );
                }
                else{
                    // Narrower tables lack the vertical columns, so verticals and import data are
                    // zeroed. For the main SkiInfos list, importDatabase then recomputes the
                    // verticals from route altitudes before merging.
                    ski = new SkiSession(skiInfoCursor.getLong(0),
                            skiInfoCursor.getString(1),
                            skiInfoCursor.getString(2),
                            skiInfoCursor.getInt(3),
                            skiInfoCursor.getFloat(4),
                            skiInfoCursor.getFloat(5),
                            skiInfoCursor.getFloat(6),
                            skiInfoCursor.getFloat(7),
                            skiInfoCursor.getFloat(8),

                            skiInfoCursor.getLong(9),
                            skiInfoCursor.getLong(10),
                            skiInfoCursor.getLong(11),
                            skiInfoCursor.getLong(12),
                            skiInfoCursor.getFloat(13),
                            skiInfoCursor.getFloat(14),
                            skiInfoCursor.getInt(15),
                            skiInfoCursor.getInt(16),
                            skiInfoCursor.getInt(17),

                            0,
                            0,
                            0,
                            0,0l);
                }
                // The list is raw and shared with the other readers' callers, which cast each
                // element back to SkiSession.
                list.add(ski);
                skiInfoCursor.moveToNext();
            }
            skiInfoCursor.close();
        }
    }

    /**
     * Reads FastRides-shaped rows. Column 1 (SessionId) is passed before column 0 (Id), the same
     * argument order every FastRide read in this class uses.
     */
    private void readFastRide(SQLiteDatabase db, ArrayList list, String query)
    {
        Cursor fastRideCursor=db.rawQuery(query, null);

        if (fastRideCursor != null) {
            fastRideCursor.moveToFirst();

            while(!fastRideCursor.isAfterLast()) {
                FastRide fastRide;
                // Columns 2 to 5 are Time, Distance, TopSpeed and AvgSpeed in the onCreate layout.
                fastRide = new FastRide(fastRideCursor.getLong(1),
                        fastRideCursor.getInt(0),
                        fastRideCursor.getLong(2),
                        fastRideCursor.getFloat(3),
                        fastRideCursor.getFloat(4),
                        fastRideCursor.getFloat(5)
                       );
                list.add(fastRide);
                fastRideCursor.moveToNext();
            }
            fastRideCursor.close();
        }
    }

    /**
     * Reads MapRoutes-shaped rows in cursor order. A table with only nine columns has no Issue
     * column, so issue falls back to 0; every other value is read by position.
     */
    private void readMapRoute(SQLiteDatabase db, ArrayList list, String query)
    {
        Cursor routeCursor=db.rawQuery(
                query,
                null);

        if (routeCursor != null) {
            Log.d("SkiTrackerImport","mapRoutesCursor is not null, size: "+routeCursor.getCount());
            routeCursor.moveToFirst();
            RoutePoint route;
            while(!routeCursor.isAfterLast()) {
                // Positions follow onCreate's MapRoutes order: Id, SessionId, Latitude, Longitude,
                // Timestamp, Altitude, AverageSpeed, MaxSpeed, MaxSpeedTime and, when present,
                // Issue.
                route = new RoutePoint(routeCursor.getLong(0),
                        routeCursor.getLong(1),
                        routeCursor.getDouble(2),
                        routeCursor.getDouble(3),
                        routeCursor.getLong(4),
                        routeCursor.getDouble(5),
                        routeCursor.getFloat(6),
                        routeCursor.getFloat(7),
                        routeCursor.getLong(8),
                        routeCursor.getColumnCount()>9?routeCursor.getInt(9):0);

                // Points at RoutePoint.defaultLatitude are only logged here; mergeImported gives
                // them their own insert path.
                if(route.getLatitude() == RoutePoint.defaultLatitude)
                {
                    Log.d("SkiTrackerImport","Premium found : " + route.getSessionId());
                }

                list.add(route);
                routeCursor.moveToNext();
            }
            routeCursor.close();
        }
    }

    /**
     * Reads pause points by position: id, sessionId, pointId, pauseTime and resumeTime, the column
     * order of PausePoint in onCreate.
     */
    private void readPausePoints(SQLiteDatabase db, ArrayList list, String query)
    {
        Cursor cursor=db.rawQuery(
                query,
                null);

        if (cursor != null) {
            cursor.moveToFirst();
            PausePoint point;
            while(!cursor.isAfterLast()) {
                // All five values are read as longs, and a NULL in these nullable columns is read
                // back by getLong.
                point = new PausePoint(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4));
                list.add(point);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Returns null when the profile table cannot be queried or has no rows. Each row replaces the
     * previous result, so with several rows the last one wins; saveProfile keeps the table at one
     * row by deleting before inserting.
     */
    private SessionDraft readProfile(SQLiteDatabase db) {
        SessionDraft result = null;
        try {
            Cursor cursor = null;
            try {
                cursor = db.query("profile", null, null, null, null, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                return result;
            }
            // The cursor starts before the first row, so moveToNext visits every row and stops
            // once it returns false.
            while (cursor.moveToNext()) {
                try {
                    cursor.getLong(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("profile_image_path"));
                    String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                    String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
                    String city = cursor.getString(cursor.getColumnIndex("city"));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    // The gender column is declared TEXT, yet saveProfile writes an integer code,
                    // and getInt reads that code back as a number.
                    int genderCode = cursor.getInt(cursor.getColumnIndex("gender"));
                    long birthdayMillis = cursor.getLong(cursor.getColumnIndex("birthday"));
                    float height = cursor.getFloat(cursor.getColumnIndex("height"));
                    float weight = cursor.getFloat(cursor.getColumnIndex("weight"));
                    String country = cursor.getString(cursor.getColumnIndex("country"));
                    int skiLevel = cursor.getInt(cursor.getColumnIndex("ski_level"));
                    int age = cursor.getInt(cursor.getColumnIndex("age"));

                    // Code 1 maps to MAN and 2 to WOMAN; 0 or any other value becomes NOT_CHOSEN.
                    // This is the reverse of saveProfile's encoding.
                    Gender gender = genderCode == 1 ? Gender.MAN : genderCode == 2 ? Gender.WOMAN : Gender.NOT_CHOSEN;
                    // Code 1 is BEGINNER, 2 ADVANCED and 3 PRO; any other stored number, including
                    // the 0 saveProfile writes for NOT_CHOSEN, maps to NOT_CHOSEN.
                    SkillLevel skillLevel = skiLevel == 1 ? SkillLevel.BEGINNER : skiLevel == 2 ? SkillLevel.ADVANCED : skiLevel == 3 ? SkillLevel.PRO : SkillLevel.NOT_CHOSEN;
                    Date birthday = new Date(birthdayMillis);
                    // saveProfile stores 0 for a missing birthday, so 0 maps back to null rather
                    // than to the epoch instant.
                    if (birthdayMillis == 0) {
                        birthday = null;
                    }
                    result = new SessionDraft(path, nickname, email, firstName, lastName, city, state, gender, birthday, height, weight);
                    result.setCountry(country);
                    result.setSkillLevel(skillLevel);
                    result.setAge(age);
                } catch (Throwable th) {
                    // For a failure while reading a row, the finally block closes the cursor
                    // before the exception leaves the loop. The outer catch then logs it, and the
                    // method returns the profile built from earlier rows, or null.
                    try {
                        throw th;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            // The normal path closes the cursor once every row has been read.
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Merges the database file at databaseFile into this one. FAILED means a SkiInfos, MapRoutes
     * or FastRides read threw. EMPTY means nothing was inserted and no non-empty profile was
     * found. SUCCESS carries a profile only when the file had one but the local profile was
     * already filled in.
     */
    public ImportOutcome importDatabase(File databaseFile) {

        // openOrCreateDatabase creates an empty file when none exists. The SkiInfos query below
        // then throws, and the import reports FAILED.
        SQLiteDatabase importDb = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

        ArrayList skiInfo=new ArrayList();
        ArrayList mapRouteList=new ArrayList();
        ArrayList fastRideList=new ArrayList();
        ArrayList pausePointList=new ArrayList();
        ArrayList backupSkiInfo=new ArrayList();
        ArrayList backupMapRouteList=new ArrayList();
        ArrayList backupFastRideList=new ArrayList();
        ArrayList backupPausePointList=new ArrayList();

        ImportStatus status = ImportStatus.SUCCESS;
        // The three main tables are required. Any failure here marks the import FAILED, and the
        // method returns before anything is written locally.
        try{
            readSkiInfo(importDb, skiInfo, "SELECT * FROM SkiInfos ORDER BY SessionId DESC");
            readMapRoute(importDb, mapRouteList, "SELECT * FROM MapRoutes");
            readFastRide(importDb, fastRideList, "SELECT * FROM FastRides");

        }catch (Exception ex)
        {
            status = ImportStatus.FAILED;
            ex.printStackTrace();
            Log.d("SkiTrackerImport","Exception: "+ex);
        }

        // Pause points and every Backup table are optional, and a failure here is only logged.
        // They share one try block, so a throw from an earlier read skips the later ones; for
        // example, a file without PausePoint also yields no backup rows.
        try{
            readPausePoints(importDb, pausePointList, "SELECT * FROM PausePoint");

            readSkiInfo(importDb, backupSkiInfo, "SELECT * FROM SkiInfosBackup ORDER BY SessionId DESC");
            readMapRoute(importDb, backupMapRouteList, "SELECT * FROM MapRoutesBackup");
            readFastRide(importDb, backupFastRideList, "SELECT * FROM FastRidesBackup");
            readPausePoints(importDb, backupPausePointList, "SELECT * FROM PausePointBackup");
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d("SkiTrackerImport","Exception: "+ex);
        }

        if (status != ImportStatus.SUCCESS) {
            return new ImportOutcome(status, null);
        }

        long importedCount=0;
        // Verticals are recomputed only for the main sessions, from the main route list, before
        // they are saved; backup sessions keep the values stored in their file.
        computeAllVerticals(skiInfo, mapRouteList);

        // Each merge returns the number of rows it inserted across sessions, routes, rides and
        // pause points, so the count mixes row types. Example: two new sessions with 300 route
        // points and no rides or pauses add 302.
        importedCount += mergeImported(skiInfo, mapRouteList, fastRideList, pausePointList, false);

        // Backup rows are merged after the main ones and are compared only with the local Backup
        // tables.
        importedCount += mergeImported(backupSkiInfo, backupMapRouteList, backupFastRideList, backupPausePointList, true);

        Log.d("SkiTrackerImport", "End of import, done: " + importedCount);

        SessionDraft importedProfile = null;
        boolean profileImported = false;

        try {
            // readProfile already catches its own query failures and returns null; this catch
            // covers anything it lets through.
            importedProfile = readProfile(importDb);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("SkiTrackerImport", "No profile table in imported db: " + ex);
        }

        // A non-empty imported profile counts as imported even when it is then saved locally. An
        // import that brings only a profile still returns SUCCESS.
        if (importedProfile != null && !importedProfile.isEmpty()) {
            profileImported = true;
            // Adopt the imported profile directly when the current one is empty;
            // otherwise it is handed back to the caller.
            SessionDraft existing = getProfile();
            if (existing.isEmpty()) {
                saveProfile(importedProfile);
                importedProfile = null;
            }
        } else {
            importedProfile = null;
        }

        // Backfills and achievement notifications run only when at least one row was inserted. The
        // resort_visits job is flagged pending before runBackfills is called.
        if (importedCount > 0) {
            BackfillRunner.markPending(context, "resort_visits");
            BackfillRunner.runBackfills(context);
            AchievementNotifier.showAchievementNotifications(context);
        }

        // After adoption importedProfile is null, so SUCCESS then carries no profile for the
        // caller to act on.
        if (importedCount > 0 || profileImported) {
            return new ImportOutcome(ImportStatus.SUCCESS, importedProfile);
        }
        // Reached when the file had readable main tables but every row was already present and it
        // held no non-empty profile.
        return new ImportOutcome(ImportStatus.EMPTY, null);
    }

    /**
     * True when a SkiInfos row has the id; SessionId is the primary key, so the count is 0 or 1.
     */
    public boolean hasSession(long id) {
        Cursor cursor = helper.getReadableDatabase().rawQuery
                (
                        "SELECT * FROM SkiInfos WHERE SessionId = ? ",
                        new String[] { String.valueOf(id) }
                );

        boolean result = cursor != null && cursor.getCount() > 0;

        if(cursor!=null)cursor.close();

        return result;
    }

    /**
     * Needs more than two points: a session with exactly 2 MapRoutes rows gives false, and one
     * with 3 gives true. The DESC ordering does not change the count.
     */
    public boolean hasRoutesInSession(long sessionId)
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery
                (
                        "SELECT * FROM MapRoutes WHERE SessionId = ? ORDER BY Timestamp DESC",
                        new String[] { String.valueOf(sessionId) }
                );

        // The threshold is the count, not any property of the points, so 3 rows at the same spot
        // still count.
        boolean result = cursor != null && cursor.getCount() > 2;

        cursor.close();

        return result;
    }



    /**
     * True when at least one FastRides row refers to the session id.
     */
    public boolean hasFastRides(long id) {
        Cursor cursor = helper.getReadableDatabase().rawQuery
                (
                        "SELECT * FROM FastRides WHERE SessionId = ? ",
                        new String[] { String.valueOf(id) }
                );

        boolean result = cursor != null && cursor.getCount() > 0;

        cursor.close();

        return result;
    }

    /**
     * Writes only the first ContentRow of the photo. Path is UNIQUE in Photos, so with
     * CONFLICT_IGNORE the Android insert returns -1 when the path already exists, and the new row
     * id otherwise.
     */
    public synchronized long insertPhoto(Photo p) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = p.getRows()[0].getValues();
        // An existing row with the same path is left untouched.
        return db.insertWithOnConflict("Photos", null, cv,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Exact, case-sensitive match on the stored Path, the same column whose UNIQUE constraint
     * insertPhoto relies on.
     */
    public boolean hasPhotoPath(String path) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM Photos WHERE Path = ?", new String[]{path});
        boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return result;
    }

    /**
     * True reads MapRoutesBackup and false reads MapRoutes, in the order the table returns them;
     * mergeImported uses this to compare imported points with the matching local table.
     */
    public ArrayList getRoutesOrBackup(boolean isImported)
    {
        return getMapRoutes(helper.getReadableDatabase(), isImported);
    }

    /**
     * All fast rides of one session, in the order SQLite returns them; an unknown session id gives
     * an empty list.
     */
    public ArrayList getFastRidesForSession(long sessionId)
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM FastRides WHERE SessionId = ? ",
                new String[]{String.valueOf(sessionId)});

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                FastRide ride = new FastRide(cursor.getLong(1), cursor.getInt(0), cursor.getLong(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5));

                arrayList.add(ride);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    /**
     * id is AUTOINCREMENT, so ordering by id DESC puts the most recently inserted pause point
     * first.
     */
    public ArrayList getPausePointsForSession(long sessionId)
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM PausePoint WHERE sessionId = ? ORDER BY id DESC",
                new String[]{String.valueOf(sessionId)});

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                PausePoint point = new PausePoint(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4));

                arrayList.add(point);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    /**
     * Reads the whole main or Backup pause-point table; mergeImported compares imported points
     * with it by pointId.
     */
    public ArrayList getPausePointsOrBackup(boolean isFromBackup)
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                isFromBackup ?
                "SELECT * FROM PausePointBackup" :
                "SELECT * FROM PausePoint",
                null);

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                PausePoint point = new PausePoint(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4));

                arrayList.add(point);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    /**
     * Oldest point first. Index 9 (Issue) is read unconditionally, unlike in readMapRoute, so the
     * local MapRoutes must have all ten columns.
     */
    public ArrayList getRoutesForSessionAsc(long sessionId)
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM MapRoutes WHERE SessionId = ? ORDER BY Timestamp ASC",
                new String[]{String.valueOf(sessionId)});

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                // Positions match onCreate's MapRoutes column order, the same mapping readMapRoute
                // uses.
                RoutePoint point = new RoutePoint(cursor.getLong(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3),
                        cursor.getLong(4), cursor.getDouble(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getLong(8),
                        cursor.getInt(9));

                arrayList.add(point);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    public ArrayList getRoutesForSession(long sessionId)
    {
        return getRoutesForSession(helper.getReadableDatabase(), sessionId);
    }

    /**
     * Newest point first. Any connection can be passed in, as long as its MapRoutes table has all
     * ten columns in onCreate order.
     */
    public ArrayList getRoutesForSession(SQLiteDatabase db, long sessionId)
    {
        Cursor cursor = db.rawQuery("SELECT * FROM MapRoutes WHERE SessionId = ? ORDER BY Timestamp DESC", new String[]{String.valueOf(sessionId)});

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                RoutePoint point = new RoutePoint(cursor.getLong(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3),
                        cursor.getLong(4), cursor.getDouble(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getLong(8), cursor.getInt(9));
                arrayList.add(point);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Returns each distinct positive Issue value of the session once. Example: points with issues
     * 0, 2, 2 and 5 give 2 and 5, since 0 is excluded and GROUP BY collapses the repeats.
     */
    public ArrayList getIssueCodes(long sessionId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Only column 0, the grouped Issue, is selected, which is why the loop reads index 0.
        Cursor cursor = db.rawQuery("SELECT Issue FROM MapRoutes WHERE SessionId = ? AND Issue > 0 GROUP BY Issue",
                new String[]{ String.valueOf(sessionId) });

        ArrayList<Integer> issues=new ArrayList<>();
        if(cursor!=null)
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                int issue = cursor.getInt(0);
                issues.add(issue);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return issues;
    }

    /**
     * No ORDER BY, so rows come in whatever order SQLite returns them. Callers that need time
     * order use the per-session methods.
     */
    public ArrayList getMapRoutes(SQLiteDatabase db, boolean isImported)
    {
        Cursor cursor = db.rawQuery(isImported ? "SELECT * FROM MapRoutesBackup" : "SELECT * FROM MapRoutes", null);

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                RoutePoint point = new RoutePoint(cursor.getLong(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getLong(4),
                        cursor.getDouble(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getLong(8), cursor.getInt(9));

                arrayList.add(point);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    /**
     * Main table only; the Backup table is reached through getRoutesOrBackup(true).
     */
    public ArrayList getAllMapRoutes()
    {
        return getMapRoutes(helper.getReadableDatabase(), false);
    }

    /**
     * True reads FastRidesBackup, false reads FastRides, with the same argument order as
     * readFastRide.
     */
    public ArrayList getFastRides(boolean isImported)
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery(isImported ? "SELECT * FROM FastRidesBackup" : "SELECT * FROM FastRides", null);

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                FastRide ride = new FastRide(cursor.getLong(1), cursor.getInt(0), cursor.getLong(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5));

                arrayList.add(ride);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    /**
     * Copies the raw bytes of the skitracker_store file to targetPath, creating or truncating the
     * target. The source path comes from the stored context, not from the context argument.
     */
    public void copyDatabaseTo(String targetPath, Context context) throws IOException {

        // getDatabasePath resolves the same file name the helper opens, so the copy reads the live
        // database file.
        String inFileName = this.context.getDatabasePath("skitracker_store").getPath();

        Log.d("SkiTrackerDatabase", "Database file path: "+inFileName);

        File dbFile = new File(inFileName);

        FileInputStream fis = new FileInputStream(dbFile);

        String outFileName = targetPath;

        //Open the target file as the output stream
        OutputStream output = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Each pass writes only the length bytes actually read, so the last chunk may be shorter
        // than 1024.
        while ((length = fis.read(buffer))>0){
            output.write(buffer, 0, length);
        }

        //Close the streams
        output.flush();
        output.close();
        fis.close();
    }

    /**
     * Same byte copy into a stream the caller supplies. This method flushes and closes that
     * stream, so the caller must not write to it afterwards.
     */
    public void exportDatabase(OutputStream outStream) throws IOException {

        String inFileName = this.context.getDatabasePath("skitracker_store").getPath();

        Log.d("SkiTrackerDatabase", "Database file path: "+inFileName);

        File dbFile = new File(inFileName);

        FileInputStream fis = new FileInputStream(dbFile);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = fis.read(buffer))>0){
            outStream.write(buffer, 0, length);
        }

        //Close the streams
        outStream.flush();
        // Closing here also closes whatever the caller's stream wraps.
        outStream.close();
        fis.close();
    }

    /**
     * Returns the Timestamp of the earliest MapRoutes row stored at exactly the coordinate pair in
     * the query, or -1 when there is none. The match uses exact REAL equality, so a value that
     * differs in the last digit is not found.
     */
    public long getFirstRouteTimestamp()
    {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM MapRoutes WHERE Latitude = 27.98813378100929 AND Longitude = 86.92496463642966 ORDER BY Timestamp ASC",null);

        if (cursor != null) {
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                // Index 4 is Timestamp in onCreate's MapRoutes layout, and the ASC order makes the
                // first row the earliest.
                long timestamp = cursor.getLong(4);
                return timestamp;
            }
            cursor.close();
        }

        return -1;
    }

    /**
     * True reads SkiInfosBackup and false reads SkiInfos, on the readable connection.
     */
    public ArrayList getSkiSessions(boolean isImported) {
        return querySkiSessions(helper.getReadableDatabase(), isImported);
    }

    /**
     * Highest SessionId first. Imported and ImportTime are looked up by name, so both the main and
     * the Backup table can be read even when they lack those columns.
     */
    public ArrayList querySkiSessions(SQLiteDatabase db, boolean isImported) {
        Cursor cursor = db.rawQuery(isImported ? "SELECT * FROM SkiInfosBackup ORDER BY SessionId DESC" : "SELECT * FROM SkiInfos ORDER BY SessionId DESC", null);

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                SkiSession session = new SkiSession(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8),

                        cursor.getLong(9), cursor.getLong(10), cursor.getLong(11), cursor.getLong(12), cursor.getFloat(13),
                        cursor.getFloat(14),  cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getFloat(18),
                        cursor.getFloat(19), cursor.getFloat(20),

                        getOptionalInt(cursor, "Imported", 0),
                        getOptionalLong(cursor, "ImportTime", 0L)
                        );

                arrayList.add(session);
                cursor.moveToNext();
            }

            cursor.close();
        }

        return arrayList;
    }

    public ArrayList getAllSkiSessions()
    {
        return querySkiSessions(helper.getReadableDatabase(), false);
    }

    /**
     * Both bounds are inclusive: 100 and 200 return the sessions with ids 100 and 200 as well as
     * those between. Rows are not ordered, and indexes 21 and 22 are read by position, so the
     * local table needs the import columns.
     */
    public ArrayList getSkiSessionsInRange(long minSessionId, long maxSessionId)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The long bounds are concatenated into the SQL as numeric literals instead of being bound
        // as arguments.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM SkiInfos WHERE SessionId >= " + minSessionId + " AND SessionId <= " + maxSessionId, null);

        ArrayList arrayList=new ArrayList();

        if (cursor != null) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                SkiSession session = new SkiSession(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8),

                        cursor.getLong(9), cursor.getLong(10), cursor.getLong(11), cursor.getLong(12), cursor.getFloat(13),
                        cursor.getFloat(14),  cursor.getInt(15), cursor.getInt(16), cursor.getInt(17), cursor.getFloat(18),
                        cursor.getFloat(19), cursor.getFloat(20), cursor.getInt(21), cursor.getLong(22));

                arrayList.add(session);
                cursor.moveToNext();
            }

            cursor.close();
        }


        return arrayList;
    }

    /**
     * Never returns null: with no stored profile, or an unreadable table, the caller gets a fresh
     * SessionDraft.
     */
    public SessionDraft getProfile() {
        SessionDraft userProfile = readProfile(helper.getReadableDatabase());
        return userProfile == null ? new SessionDraft() : userProfile;
    }

    /**
     * Each row is written with CONFLICT_REPLACE, which removes any row clashing on a unique key
     * before inserting. Listeners are called once, after all rows.
     */
    public synchronized void saveTrackingValues(TrackingValues trackingValues)
    {
        SQLiteDatabase db = helper.getWritableDatabase();

        // getRows may yield several rows, each carrying its own table name.
        for (ContentRow row : trackingValues.getRows()) {
            long result = db.insertWithOnConflict(row.getTableName(), null, row.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            if (result == -1) {
                // The insert failed, so update the existing row
                db.update(row.getTableName(), row.getValues(), null, null);
            }
        }
        notifyChanged();
    }

    /**
     * Inserts the imported rows not already in the local main tables, or in the Backup tables when
     * isFromBackup is true, and returns how many it inserted. Sessions, routes and fast rides are
     * matched by session id, pause points by pointId. Each local list is loaded once before its
     * loop, so rows added during a loop are never compared against.
     */
    public long mergeImported(ArrayList importedSkis, ArrayList importedRoutes, ArrayList importedFastRides, ArrayList importedPausePoints, boolean isFromBackup)
    {
        long result=0;

        // Loaded before any insert, so an imported list holding the same session id twice inserts
        // both; the second is handled by saveSkiSession's delete-then-insert or by the Backup
        // insert.
        ArrayList allSkis = getSkiSessions(isFromBackup);

        // Example: imported sessions 10 and 11, with 11 already stored, inserts only 10 and adds 1
        // to the result. The search is linear, so the work grows with the number of imported rows
        // times the number of stored rows.
        for (Object imported : importedSkis) {
            SkiSession importedSki = (SkiSession) imported;
            boolean found = false;
            for (Object all : allSkis) {
                SkiSession dbSki = (SkiSession) all;
                if (dbSki.getSessionId() == importedSki.getSessionId()) {
                    found = true;
                    break;
                }
            }

            if (found) continue;

            // Main sessions go through saveSkiSession, which deletes any row with the same id
            // before inserting; backup sessions take the plain insert path with toRows(true).
            if (isFromBackup) {
                insertBackupRecord(importedSki);
            } else {
                saveSkiSession(importedSki);
            }

            result++;
        }

        // Sessions are merged before routes, rides and pause points, so child rows that reference
        // SkiInfos find their parent when foreign-key enforcement is on.
        ArrayList allRoutes = getRoutesOrBackup(isFromBackup);

        for (Object imported : importedRoutes) {
            RoutePoint importedRoute = (RoutePoint) imported;
            boolean found = false;

            // A point at both default coordinates is always inserted, with foreign-key enforcement
            // off around the insert so it is accepted even without a matching session row. Setting
            // found skips the insert below, so the point is not counted.
            if(importedRoute.getLatitude() == RoutePoint.defaultLatitude &&
                    importedRoute.getLongitude() == RoutePoint.defaultLongitude )
            {
                found = true;

                SQLiteDatabase db = helper.getWritableDatabase();
                db.execSQL("PRAGMA foreign_keys = false");

                if(isFromBackup)
                    insertBackupRecord(importedRoute);
                else
                    insertRoutePoint(importedRoute);

                db.execSQL("PRAGMA foreign_keys = true");
            }
            else
            {
                // Any stored point in the same session blocks the imported one, so a session that
                // already has routes here gets none of the file's points. A session new to this
                // database gets all of them, because the snapshot does not grow during the loop.
                for (Object all : allRoutes) {
                    RoutePoint dbRoute = (RoutePoint) all;
                    if (dbRoute.getSessionId() == importedRoute.getSessionId()) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) continue;

            if(isFromBackup)
                insertBackupRecord(importedRoute);
            else
                insertRoutePoint(importedRoute);

            result++;
        }

        // As with routes, a session that already has any local fast ride gets none of the file's
        // rides for it.
        ArrayList allRides = getFastRides(isFromBackup);

        for (Object imported : importedFastRides) {
            FastRide importedRide = (FastRide) imported;
            boolean found = false;
            for (Object all : allRides) {
                FastRide dbRide = (FastRide) all;
                if (dbRide.getSessionId() == importedRide.getSessionId()) {
                    found = true;
                    break;
                }
            }

            if (found) continue;

            if(isFromBackup)
                insertBackupRecord(importedRide);
            else
                insertRecord(importedRide);

            result++;
        }

        ArrayList allPausePoints = getPausePointsOrBackup(isFromBackup);

        // Pause points are not tied to a session when matching; only pointId counts.
        for (Object imported : importedPausePoints) {
            PausePoint importedPausePoint = (PausePoint) imported;
            boolean found = false;
            for (Object all : allPausePoints) {
                PausePoint dbPausePoint = (PausePoint) all;
                // Two different sessions whose pause points share a pointId are treated as the
                // same point, so the imported one is skipped.
                if (dbPausePoint.getPointId() == importedPausePoint.getPointId()) {
                    found = true;
                    break;
                }
            }

            if (found) continue;

            if(isFromBackup)
                insertBackupRecord(importedPausePoint);
            else
                insertRecord(importedPausePoint);

            result++;
        }

        return result;
    }

    /**
     * Writes only the first ContentRow. An existing row with the same Id is replaced, so
     * UnlockedAt, Progress and Seen all take the new values.
     */
    public synchronized void insertAchievement(UnlockedAchievement a) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentRow row = a.getRows()[0];
        // An existing row with the same id is replaced.
        db.insertWithOnConflict("Achievements", null, row.getValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * fromCursor is handed the cursor at each row in turn, starting from before the first row.
     */
    public ArrayList getAchievements() {
        ArrayList<UnlockedAchievement> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM Achievements", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(UnlockedAchievement.fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * An unknown id updates no rows and throws nothing; listeners are not called.
     */
    public synchronized void markAchievementSeen(String id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Seen", 1);
        db.update("Achievements", cv, "Id = ?", new String[]{id});
    }

    /**
     * Replaces every ResortVisits row of sessionId with rows, and the delete and inserts commit
     * together. A ClassCastException on an element ends the transaction without success, so the
     * delete is rolled back as well and listeners are not called.
     */
    public synchronized void replaceResortVisits(long sessionId,
                                                 List rows) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Examples: 3 old rows deleted and an empty list gives true; no old rows and an empty list
        // gives false, so no notification is sent.
        boolean inserted = !rows.isEmpty();
        boolean changed = false;
        db.beginTransaction();
        try {
            SQLiteStatement del = db.compileStatement(
                    "DELETE FROM ResortVisits WHERE SessionId = ?");
            del.bindLong(1, sessionId);
            // Also changed when visits are removed without replacement
            changed = del.executeUpdateDelete() > 0 || inserted;
            for (Object o : rows) {
                ActivityRecord a = (ActivityRecord) o;
                // insert returns -1 instead of throwing when a row cannot be added, so such a row
                // is dropped while the rest of the transaction still commits.
                db.insert("ResortVisits", null, a.getRows()[0].getValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Listeners run only after endTransaction has committed, and only when the session's
        // visits actually changed.
        if (changed) notifyChanged();
    }

    /**
     * Re-adding an existing favourite replaces its row instead of failing on the ResortId primary
     * key, so AddedAt moves to the current time.
     */
    public void addResortFavourite(long resortId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ResortId", resortId);
        cv.put("AddedAt", System.currentTimeMillis());
        db.insertWithOnConflict("ResortFavourites", null, cv,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removing a resort that is not a favourite deletes nothing and throws nothing.
     */
    public void removeResortFavourite(long resortId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("ResortFavourites", "ResortId = ?",
                new String[]{String.valueOf(resortId)});
    }

    public ArrayList getResortFavourites() {
        ArrayList<ResortFavourite> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM ResortFavourites", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(ResortFavourite.fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    public ArrayList getAllResortVisits() {
        ArrayList<ActivityRecord> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM ResortVisits", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(ActivityRecord.fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns null when no Photos row has the id.
     */
    public Photo getPhoto(long id) {
        Photo p = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Photos WHERE Id = ?",
                new String[]{String.valueOf(id)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                p = Photo.fromCursor(cursor);
            }
            cursor.close();
        }
        return p;
    }

    /**
     * Newest Timestamp first, with no paging, so every photo row is loaded at once.
     */
    public ArrayList getAllPhotos() {
        ArrayList<Photo> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM Photos ORDER BY Timestamp DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(Photo.fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * A null resortId writes SQL NULL, clearing the link, rather than leaving the old value in
     * place.
     */
    public void updatePhotoResort(long photoId, Long resortId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (resortId != null) cv.put("ResortId", resortId);
        else cv.putNull("ResortId");
        db.update("Photos", cv, "Id = ?", new String[]{String.valueOf(photoId)});
    }

    /**
     * An empty caption is stored as NULL, the same as null, so both read back as NULL.
     */
    public void updatePhotoCaption(long photoId, String caption) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (caption != null && !caption.isEmpty()) {
            cv.put("Caption", caption);
        } else {
            cv.putNull("Caption");
        }
        db.update("Photos", cv, "Id = ?", new String[]{String.valueOf(photoId)});
    }

    /**
     * Removes only the Photos row; nothing here touches the file at its Path.
     */
    public void deletePhoto(long photoId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Photos", "Id = ?", new String[]{String.valueOf(photoId)});
    }

    /**
     * Called through notifyChanged with no detail of what changed, so an implementation must
     * reload whatever it shows.
     */
    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Receives the connection plus the old and new schema versions that onUpgrade recorded; it is
     * invoked from onOpen only after an upgrade has run.
     */
    public interface DatabaseOpenListener {
        void onDatabaseOpened(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Ten sessions that differ only in id and name, apart from two that pass 3600 * 12 * 1000
     * instead of 3600 * 3 * 1000 as their tenth argument. They are followed by ten fast rides, two
     * for each of the first five session ids.
     */
    private final BackupRecord[] sampleData = new BackupRecord[]{
            new SkiSession(1481958000000L, "Sobota 17.12", "Sobota 17.12", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1482044400000L, "Niedziela 18.12", "Niedziela 18.12", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1482130800000L, "Poniedziałek 19.12", "Poniedziałek 19.12", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1482217200000L, "Wtorek 20.12", "Wtorek 20.12", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1482303600000L, "Środa 21.12", "Środa 21.12", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),

            new SkiSession(1477983600000L, "Szyrk-Kajmówka", "Szyrk-Kajmówka", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1478001600000L, "Day 2 Szczyrk Biła", "Day 2 Szczyrk Biła", 0, 35, 20, 2500, 2500, 5000, 3600 * 3 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),

            new SkiSession(1473926400000L, "Long 12h (15/09/2016)", "Long 12h (15/09/2016)", 0, 35, 20, 2500, 2500, 5000, 3600 * 12 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1473840000000L, "Long 12h (14/09/2016)", "Long 12h (14/09/2016)", 0, 35, 20, 2500, 2500, 5000, 3600 * 12 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),
            new SkiSession(1473753600000L, "Long 12h (13/09/2016)", "Long 12h (13/09/2016)", 0, 35, 20, 2500, 2500, 5000, 3600 * 12 * 1000, 3600 * 1000, 3600 * 1000, 3600 * 1000, 2356, 986, 2, 2, 5, 6, 7, 13, 0, 0L),

            new FastRide(1481958000000L, 0, 2 * 3600, 2500, 35, 20),
            new FastRide(1481958000000L, 1, 3600, 1500, 45, 30),

            new FastRide(1482044400000L, 2, 4 * 3600, 2500, 35, 20),
            new FastRide(1482044400000L, 2, 4 * 3600, 2500, 35, 20),

            new FastRide(1482130800000L, 2, 4 * 3600, 2500, 35, 20),
            new FastRide(1482130800000L, 2, 4 * 3600, 2500, 35, 20),

            new FastRide(1482217200000L, 2, 4 * 3600, 2500, 35, 20),
            new FastRide(1482217200000L, 2, 4 * 3600, 2500, 35, 20),

            new FastRide(1482303600000L, 2, 4 * 3600, 2500, 35, 20),
            new FastRide(1482303600000L, 2, 4 * 3600, 2500, 35, 20),
    };

    /**
     * A fixed, ordered sequence of rows, each holding three doubles.
     */
    private final double[][] sampleRoute = {
            {43.76414, -116.10295000000002, 1880.658}, {43.76411, -116.10282000000001, 1881.281},
            {43.76403, -116.10273999999998, 1882.615}, {43.76401, -116.10261000000003, 1883.33},
            {43.76403, -116.10246999999998, 1883.452}, {43.76394, -116.10248999999999, 1885.131},
            {43.76385, -116.10251, 1886.93}, {43.76374, -116.10246000000001, 1889.268},
            {43.76365, -116.10241000000002, 1891.183}, {43.76352, -116.10235, 1893.905},
            {43.76344, -116.10230000000001, 1895.768}, {43.76332, -116.10223000000002, 1898.589},
            {43.76319, -116.10217, 1901.42}, {43.76308, -116.10210000000001, 1903.989},
            {43.76297, -116.10205000000002, 1906.372}, {43.76287, -116.10199, 1908.645},
            {43.76277, -116.10192, 1910.883}, {43.76266, -116.10183999999998, 1913.055},
            {43.76253999999999, -116.10174, 1915.846}, {43.76246999999999, -116.10165999999998, 1918.368},
            {43.76239, -116.10156999999998, 1921.455}, {43.76228, -116.10147, 1924.824},
            {43.76217999999999, -116.10140999999999, 1928.281}, {43.76205999999999, -116.10134, 1934.917},
            {43.76194999999999, -116.10126000000002, 1941.208}, {43.76184999999999, -116.1012, 1946.113},
            {43.76174999999999, -116.10116, 1950.108}, {43.76164999999998, -116.10108000000002, 1954.637},
            {43.76154999999998, -116.10102999999998, 1958.422}, {43.76143999999998, -116.10099000000002, 1962.393},
            {43.76132999999998, -116.10091999999997, 1967.336}, {43.76120999999998, -116.10084, 1973.164},
            {43.76113999999998, -116.10077000000001, 1976.505}, {43.76102999999998, -116.10066999999998, 1979.573},
            {43.76091999999998, -116.10059000000001, 1982.692}, {43.76080999999998, -116.10050999999999, 1986.379},
            {43.76070999999997, -116.10043000000002, 1989.22}, {43.76060999999997, -116.10034999999999, 1991.209},
            {43.76049999999997, -116.10027000000008, 1993.614}, {43.76038999999997, -116.10020000000009, 1996.5},
            {43.76028999999997, -116.10014000000012, 1999.317}, {43.76016999999997, -116.1000600000001, 2002.715},
            {43.76008999999997, -116.10000000000008, 2005.126}, {43.75997999999997, -116.09993000000009, 2009.046},
            {43.7599, -116.09987000000001, 2011.558}, {43.75978, -116.09980000000002, 2015.901},
            {43.75967, -116.09973000000002, 2020.239}, {43.75957, -116.09967, 2024.02},
            {43.75946, -116.09960999999998, 2029.017}, {43.75935, -116.09955000000002, 2034.346},
            {43.75923, -116.09949, 2040.497}, {43.75914, -116.09946000000002, 2045.843},
            {43.75903, -116.09935999999999, 2050.373}, {43.75890999999999, -116.09928000000002, 2054.488},
            {43.75878999999999, -116.09923000000003, 2059.376}, {43.75867999999999, -116.09915000000001, 2063.49},
            {43.75856999999999, -116.09908000000001, 2067.232}, {43.75847999999999, -116.09902999999997, 2071.029},
            {43.75838999999999, -116.09896000000003, 2074.406}, {43.75827999999999, -116.09890000000001, 2078.977},
            {43.75816999999999, -116.09881999999999, 2083.569}, {43.75804999999999, -116.09870000000001, 2087.883},
            {43.75792999999999, -116.09865000000002, 2092.929}, {43.75780999999998, -116.09859, 2096.716},
            {43.75771999999998, -116.09852999999998, 2098.536}, {43.75762999999998, -116.09848, 2100.107},
            {43.75751999999999, -116.09841, 2101.983}, {43.75740999999999, -116.09833000000003, 2103.554},
            {43.75729999999999, -116.09825000000001, 2105.073}, {43.75717999999998, -116.09818000000001, 2107.503},
            {43.75705999999998, -116.09811000000002, 2109.02}, {43.75694999999998, -116.09805, 2110.709},
            {43.75683999999998, -116.09796, 2113.778}, {43.75672999999998, -116.09788000000003, 2117.51},
            {43.75660999999998, -116.09780999999998, 2120.828}, {43.75648999999998, -116.09773000000001, 2123.576},
            {43.75637999999998, -116.09766000000002, 2124.68}, {43.75625999999998, -116.09758999999997, 2124.396},
            {43.75613999999997, -116.09752000000003, 2122.882}, {43.75600999999997, -116.0974500000001, 2121.205},
            {43.75588999999997, -116.09737000000007, 2120.608}, {43.75576999999997, -116.09730000000013, 2122.206},
            {43.75564999999997, -116.09723000000008, 2125.732}, {43.75553999999997, -116.09716000000009, 2129.841},
            {43.75541999999997, -116.09710000000007, 2134.193}, {43.75530999999997, -116.09703000000013, 2136.872},
            {43.75519999999997, -116.0969500000001, 2139.518}, {43.75508999999997, -116.09688000000011, 2143.704},
            {43.75497999999997, -116.09679000000011, 2147.578}, {43.75485999999997, -116.09670000000011, 2150.391},
            {43.75477999999997, -116.09663000000012, 2151.25}, {43.75469999999997, -116.09653000000009, 2151.161},
            {43.75458999999997, -116.09652000000011, 2149.751}, {43.75464999999997, -116.09642000000008, 2151.386},
            {43.75469999999997, -116.0963000000001, 2152.509}, {43.75472999999997, -116.09616000000011, 2152.486},
            {43.75480999999997, -116.09604000000013, 2151.639}, {43.75490999999997, -116.09597000000008, 2149.823},
            {43.75502999999998, -116.0958500000001, 2147.557}, {43.75507999999998, -116.09571000000011, 2146.524},
            {43.75516999999998, -116.09562000000011, 2144.327}, {43.75524999999998, -116.0954900000001, 2142.35},
            {43.75532999999997, -116.09543000000008, 2140.059}, {43.75541999999997, -116.0953100000001, 2137.809},
            {43.75547999999997, -116.09516000000008, 2136.583}, {43.75550999999997, -116.09502000000009, 2136.333},
            {43.75555999999997, -116.09490000000011, 2135.569}, {43.75562999999998, -116.0947900000001, 2134.823},
            {43.75571999999998, -116.0946800000001, 2133.933}, {43.75582999999997, -116.09460000000013, 2132.463},
            {43.75592999999998, -116.09455000000008, 2131.18}, {43.75602999999998, -116.09460000000013, 2128.489},
            {43.75617999999998, -116.09471000000008, 2123.586}, {43.75632999999998, -116.09482000000008, 2119.245},
            {43.75641999999998, -116.0948800000001, 2116.743}, {43.75651999999998, -116.0948800000001, 2114.718},
            {43.75661999999998, -116.09492000000012, 2112.329}, {43.75669999999998, -116.09498000000008, 2110.186},
            {43.75679999999998, -116.09499000000011, 2108.859}, {43.75695, -116.09505999999999, 2105.514},
            {43.75701, -116.09514999999999, 2102.874}, {43.75709, -116.09519999999998, 2101.285},
            {43.75724, -116.09530000000001, 2098.923}, {43.75733, -116.09533999999996, 2097.761},
            {43.75742, -116.09535, 2097.124}, {43.75752, -116.09533999999996, 2096.326},
            {43.75763, -116.09533999999996, 2094.295}, {43.75772, -116.09536000000003, 2092.024},
            {43.7578, -116.09541000000002, 2089.797}, {43.75787999999999, -116.09548999999998, 2087.593},
            {43.75803999999999, -116.09548000000001, 2085.212}, {43.75818999999999, -116.09554000000003, 2080.537},
            {43.75834999999999, -116.09557000000001, 2076.05}, {43.75850999999999, -116.09566999999998, 2072.996},
            {43.75865, -116.09573999999998, 2072.401}, {43.75879, -116.09577000000002, 2073.511},
            {43.7589, -116.09593000000001, 2070.857}, {43.75904, -116.09605999999997, 2068.939},
            {43.75916, -116.09602999999998, 2070.93}, {43.75929, -116.09604000000002, 2069.576},
            {43.75942, -116.09608000000003, 2064.84}, {43.75952, -116.09613000000002, 2061.53},
            {43.75964, -116.09611999999998, 2059.11}, {43.75975, -116.09611999999998, 2056.465},
            {43.75985000000001, -116.09622000000002, 2052.527}, {43.75998000000001, -116.09620000000001, 2050.547},
            {43.76004, -116.09629999999999, 2046.506}, {43.76015, -116.09629999999999, 2042.849},
            {43.76025000000001, -116.09634, 2038.334}, {43.76035000000001, -116.09627999999998, 2036.483},
            {43.76047000000001, -116.09638000000001, 2028.796}, {43.76057000000002, -116.09636, 2025.685},
            {43.76065000000001, -116.09643, 2020.817}, {43.76077000000002, -116.09644000000003, 2016.985},
            {43.76091000000002, -116.09650999999997, 2011.91}, {43.76103000000002, -116.09656000000001, 2007.732},
            {43.76116000000002, -116.0967, 2001.337}, {43.76139000000002, -116.09685999999999, 1993.267},
            {43.76151000000002, -116.09690999999998, 1991.206}, {43.76164000000002, -116.09697, 1989.737},
            {43.76176000000002, -116.09701999999999, 1988.956}, {43.76186000000003, -116.09710999999999, 1987.65},
            {43.76196000000003, -116.09719000000001, 1986.709}, {43.76205000000003, -116.09726, 1986.081},
            {43.76215000000003, -116.09724, 1987.3}, {43.76224000000003, -116.09733, 1985.503},
            {43.76236000000004, -116.09740999999997, 1983.787}, {43.76248000000004, -116.09744999999998, 1982.59},
            {43.76258000000004, -116.09755000000001, 1980.811}, {43.76269000000004, -116.09769, 1978.573},
            {43.76284000000004, -116.09780999999998, 1976.206}, {43.76301000000004, -116.09787, 1973.418},
            {43.76309000000003, -116.09793000000002, 1970.55}, {43.76317000000003, -116.09800999999999, 1967.319},
            {43.76326000000003, -116.09807, 1965.179}, {43.76335000000003, -116.09809999999999, 1964.364},
            {43.76344000000003, -116.09814, 1963.876}, {43.76358000000003, -116.09827999999999, 1961.526},
            {43.76373000000003, -116.09836000000001, 1960.279}, {43.76387000000003, -116.09843999999998, 1958.749},
            {43.76397000000004, -116.0985, 1957.87}, {43.76405000000003, -116.09857999999997, 1956.581},
            {43.76413000000003, -116.09868, 1954.432}, {43.76420000000003, -116.09879000000001, 1951.745},
            {43.76430000000003, -116.09879999999998, 1950.603}, {43.76437000000004, -116.09888000000001, 1947.766},
            {43.76435000000004, -116.09906999999998, 1942.779}, {43.76445000000004, -116.09914000000003, 1939.463},
            {43.76448000000004, -116.09929999999997, 1931.749}, {43.76452000000004, -116.09942000000001, 1926.754},
            {43.76449000000004, -116.09956999999997, 1923.908}, {43.76452000000004, -116.09971999999999, 1920.622},
            {43.76454, -116.09987000000001, 1917.425}, {43.76454, -116.10003, 1913.927},
            {43.76461999999999, -116.10009000000002, 1911.934}, {43.76459999999999, -116.10025000000002, 1908.097},
            {43.76461999999999, -116.10039, 1904.515}, {43.76459999999999, -116.10055, 1900.79},
            {43.76452999999999, -116.10070000000002, 1897.937}, {43.76441999999999, -116.10090000000002, 1894.211},
            {43.76432999999999, -116.10115000000002, 1889.932}, {43.76425, -116.10135000000002, 1887.732},
            {43.76414999999999, -116.10152, 1886.683}, {43.76407, -116.10167000000001, 1886.384},
            {43.764, -116.10181999999998, 1886.677}, {43.76398, -116.10196000000002, 1886.596},
            {43.76396, -116.10224, 1885.944}, {43.76397, -116.10237000000001, 1885.106},
            {43.76393, -116.10250000000002, 1885.298}, {43.76385000000001, -116.10244999999998, 1887.296},
            {43.76374000000001, -116.10237999999998, 1889.836}, {43.76361000000001, -116.10230000000001, 1892.813},
            {43.76349, -116.10224, 1895.53}, {43.76339, -116.10217999999998, 1898.135},
            {43.76328, -116.10214000000002, 1900.588}, {43.76317, -116.10208, 1903.213},
            {43.76306, -116.10199999999998, 1906.231}, {43.76295, -116.10192, 1909.674},
            {43.76284, -116.10185000000001, 1912.711}, {43.76272, -116.10176999999999, 1915.001},
            {43.76261, -116.10167999999999, 1917.203}, {43.76249, -116.10160000000002, 1919.719},
            {43.76237, -116.10152, 1922.783}, {43.76226, -116.10145, 1925.459},
            {43.76215, -116.10136999999997, 1930.03}, {43.76204, -116.10129999999998, 1936.719},
            {43.76193, -116.10122999999999, 1942.651}, {43.76182, -116.10116, 1948.122},
            {43.76171, -116.10109000000011, 1952.878}, {43.7616, -116.10102000000012, 1957.365},
            {43.76149, -116.1009400000001, 1962.224}, {43.76138, -116.10086000000013, 1967.235},
            {43.76127, -116.10077000000013, 1973.017}, {43.76116, -116.10070000000007, 1977.161},
            {43.76105, -116.10063000000008, 1979.576}, {43.76094000000001, -116.10056000000009, 1982.22},
            {43.76083000000001, -116.10048000000012, 1985.71}, {43.76072000000001, -116.10041000000012, 1988.848},
            {43.76062, -116.10034000000007, 1990.917}, {43.7605, -116.10027000000008, 1993.614},
            {43.76039, -116.10019000000011, 1996.371}, {43.76028, -116.10012000000012, 1999.328},
            {43.76016, -116.10005000000012, 2002.963}, {43.76004, -116.09998000000007, 2007.139},
            {43.75993, -116.09991000000008, 2010.872}, {43.75982, -116.09983000000011, 2014.276},
            {43.75971, -116.09975000000009, 2018.647}, {43.7596, -116.09967000000012, 2022.717},
            {43.75949, -116.09962000000007, 2027.536}, {43.75939, -116.09956000000011, 2032.347},
            {43.75926999999999, -116.09949000000012, 2038.371}, {43.75915999999999, -116.09941000000009, 2043.845},
            {43.75904999999999, -116.09934000000021, 2049.141}, {43.75894, -116.09926000000019, 2052.946},
            {43.75883, -116.09919000000019, 2057.131}, {43.75872, -116.0991200000002, 2061.613},
            {43.75861999999999, -116.09906000000018, 2064.728}, {43.75850999999999, -116.09898000000021, 2069.245},
            {43.75840999999999, -116.09891000000022, 2073.291}, {43.75830999999999, -116.09886000000017, 2077.312},
            {43.75818999999998, -116.09880000000021, 2082.659}, {43.75807999999999, -116.09872000000018, 2086.739},
            {43.75795999999998, -116.09864000000022, 2091.5}, {43.75785, -116.09857, 2095.248},
            {43.75774, -116.09848999999997, 2097.643}, {43.75766, -116.09843000000001, 2098.949},
            {43.75755, -116.09834999999998, 2100.655}, {43.75743, -116.09825999999998, 2102.03},
            {43.75731, -116.09818000000001, 2103.914}, {43.7572, -116.09809999999999, 2106.414},
            {43.75707999999999, -116.09803, 2108.334}, {43.75697, -116.09794999999997, 2109.907},
            {43.75686, -116.09787, 2113.034}, {43.75673999999999, -116.09779000000003, 2117.056},
            {43.75662999999999, -116.09770000000003, 2120.232}, {43.75650999999999, -116.09762, 2122.623},
            {43.75639999999999, -116.09753999999998, 2123.156}, {43.75627999999999, -116.09746999999999, 2122.389},
            {43.75615999999999, -116.09739000000002, 2120.559}, {43.75603999999998, -116.09731999999997, 2119.344},
            {43.75592999999999, -116.09725000000003, 2119.803}, {43.75580999999998, -116.09717, 2121.461},
            {43.75568999999998, -116.09710000000007, 2124.645}, {43.75557999999998, -116.0970200000001, 2128.267},
            {43.75545999999998, -116.0969500000001, 2132.232}, {43.75534999999998, -116.09687000000008, 2134.022},
            {43.75523999999998, -116.09680000000009, 2136.227}, {43.75512999999998, -116.09672000000012, 2141.518},
            {43.75500999999998, -116.0966400000001, 2147.039}, {43.75489999999998, -116.0965700000001, 2149.809},
            {43.75477999999998, -116.0965000000001, 2151.834}, {43.75466999999998, -116.09646000000009, 2151.359},
            {43.75458999999998, -116.09656000000007, 2149.453}, {43.75459999999998, -116.09674000000007, 2148.292},
            {43.75463999999998, -116.09692000000007, 2147.988}, {43.75465999999998, -116.0970900000001, 2148.096},
            {43.75466999999998, -116.09726000000012, 2147.813}, {43.75471999999998, -116.09741000000008, 2145.972},
            {43.75479999999998, -116.09751000000011, 2145.464}, {43.75488999999998, -116.0976300000001, 2142.381},
            {43.75495999999998, -116.09778000000011, 2138.882}, {43.75504999999998, -116.09795000000008, 2137.837},
            {43.75517999999998, -116.09803000000011, 2136.433}, {43.75532999999998, -116.09812000000011, 2135.844},
            {43.75547999999998, -116.09815000000009, 2135.356}, {43.75561999999998, -116.09816000000012, 2134.592},
            {43.75573999999998, -116.0981700000001, 2134.13}, {43.75582999999998, -116.09820000000013, 2134.554},
            {43.75592999999999, -116.09822000000008, 2135.407}, {43.75605999999998, -116.0981900000001, 2135.565},
            {43.75615999999999, -116.09825000000012, 2136.216}, {43.75623999999998, -116.09831000000008, 2135.553},
            {43.75635999999999, -116.09834000000012, 2132.37}, {43.75646999999999, -116.09843000000012, 2129.566},
            {43.75656999999999, -116.09851000000009, 2127.387}, {43.75666999999999, -116.09861000000012, 2125.599},
            {43.75670999999999, -116.09878000000009, 2124.235}, {43.75670999999999, -116.0989100000001, 2122.906},
            {43.75666999999999, -116.09904000000012, 2122.092}, {43.75668999999999, -116.09917000000007, 2118.964},
            {43.75681999999999, -116.09922000000012, 2114.309}, {43.75693999999999, -116.09924000000012, 2111.29},
            {43.75704999999999, -116.0993600000001, 2105.938}, {43.75718999999999, -116.09946000000008, 2100.555},
            {43.75733, -116.09946000000008, 2099.108}, {43.75749, -116.09944000000007, 2098.456},
            {43.75762, -116.0994300000001, 2097.403}, {43.75769, -116.09960000000012, 2092.183},
            {43.75779, -116.0997000000001, 2088.226}, {43.75787, -116.09986000000009, 2083.493},
            {43.75798, -116.09992000000011, 2080.873}, {43.75810999999999, -116.10000000000008, 2077.732},
            {43.75821, -116.1000600000001, 2075.39}, {43.75831, -116.10018000000008, 2071.671},
            {43.75842, -116.10019000000011, 2069.446}, {43.75854, -116.10029000000009, 2065.085},
            {43.75865, -116.10034000000007, 2061.896}, {43.75877000000001, -116.10045000000008, 2056.849},
            {43.75888, -116.10048000000012, 2053.516}, {43.75908, -116.10057000000012, 2046.997},
            {43.75918000000001, -116.1006900000001, 2042.6}, {43.75934000000001, -116.1007800000001, 2037.556},
            {43.75946000000001, -116.1007800000001, 2034.008}, {43.75956000000001, -116.10093000000012, 2028.347},
            {43.75967000000001, -116.10093000000012, 2025.389}, {43.75980000000001, -116.10101000000009, 2019.821},
            {43.75988000000001, -116.10108000000008, 2015.949}, {43.75998000000001, -116.1010700000001, 2012.419},
            {43.76007, -116.10100999999997, 2009.414}, {43.76014, -116.10091, 2007.262},
            {43.76022, -116.10099000000002, 2002.515}, {43.76033, -116.10102999999998, 1997.444},
            {43.76038999999999, -116.10115000000002, 1993.762}, {43.76044999999999, -116.10126000000002, 1989.868},
            {43.76055999999999, -116.10133000000002, 1985.041}, {43.76065999999999, -116.10140000000001, 1980.121},
            {43.76076999999999, -116.10145, 1975.028}, {43.76087999999999, -116.10149000000001, 1969.753},
            {43.76098, -116.10154, 1964.514}, {43.76107, -116.10183, 1963.761},
            {43.7611, -116.10194999999999, 1963.902}, {43.76123, -116.10212999999999, 1959.91},
            {43.7613, -116.10226, 1956.654}, {43.76136, -116.10237999999998, 1953.78}, {43.76145, -116.10233, 1952.956},
            {43.76139999999999, -116.10221000000001, 1955.02}, {43.76134999999999, -116.10208, 1956.602},
            {43.76129999999999, -116.10190999999998, 1957.044}, {43.76131999999999, -116.10174999999998, 1954.132},
            {43.76140999999999, -116.10176000000001, 1951.822}, {43.76153999999999, -116.10172, 1947.696},
            {43.76166999999999, -116.10179, 1942.285}, {43.76179999999999, -116.10172999999998, 1937.17},
            {43.76195999999999, -116.10176999999999, 1929.248}, {43.76209999999999, -116.10176000000001, 1924.434},
            {43.76218999999999, -116.10178000000002, 1920.888}, {43.76233999999999, -116.10187000000002, 1915.196},
            {43.76247999999999, -116.10201999999998, 1909.794}, {43.76251999999999, -116.10214000000002, 1905.675},
            {43.76267999999999, -116.10221000000001, 1903.474}, {43.76276999999999, -116.10226, 1902.45},
            {43.76284999999999, -116.10235, 1900.822}, {43.76293999999999, -116.10239000000001, 1899.808},
            {43.76309999999999, -116.10244, 1897.339}, {43.76314999999999, -116.10255999999998, 1894.534},
            {43.76325999999999, -116.10262, 1893.201}, {43.76334999999999, -116.10262999999998, 1892.575},
            {43.76343999999999, -116.10266000000001, 1891.487}, {43.76356999999999, -116.10280999999998, 1888.591},
            {43.76373999999998, -116.10284999999999, 1886.177}, {43.76384999999998, -116.10291000000001, 1884.066},
            {43.76392999999998, -116.10282999999998, 1883.53}, {43.76395999999998, -116.10269, 1883.779},
            {43.76396999999999, -116.10257000000001, 1884.161}, {43.76388999999999, -116.10250000000002, 1886.167},
            {43.76378999999999, -116.10244999999998, 1888.459}, {43.76365999999999, -116.10242, 1890.932},
            {43.76357999999999, -116.10235, 1892.889}, {43.76347999999999, -116.10226, 1895.502},
            {43.76335999999998, -116.10217, 1898.827}, {43.76323999999998, -116.10210999999998, 1901.668},
            {43.76311999999998, -116.10203999999999, 1904.577}, {43.76301999999998, -116.10197, 1907.511},
            {43.76290999999998, -116.10189000000003, 1910.952}, {43.76279999999998, -116.10180000000003, 1914.221},
            {43.76269999999997, -116.10172, 1916.277}, {43.76257999999997, -116.10165, 1917.976},
            {43.76245999999997, -116.10156, 1921.019}, {43.76234999999997, -116.10147999999998, 1923.739},
            {43.76222999999997, -116.10140000000001, 1926.866}, {43.76211999999997, -116.10131999999999, 1932.714},
            {43.76200999999997, -116.10124000000002, 1939.353}, {43.76189999999997, -116.10117000000008, 1945.257},
            {43.76178999999997, -116.10110000000009, 1950.551}, {43.76167999999997, -116.1010300000001, 1955.082},
            {43.76156999999997, -116.1009600000001, 1959.6}, {43.76145999999997, -116.10090000000008, 1963.976},
            {43.76134999999997, -116.10083000000009, 1968.905}, {43.76123999999997, -116.1007800000001, 1973.706},
            {43.76112999999997, -116.1007100000001, 1977.587}, {43.76101999999997, -116.10065000000009, 1979.933},
            {43.76090999999997, -116.10057000000012, 1983.064}, {43.7608, -116.10048999999998, 1986.68},
            {43.7607, -116.10043000000002, 1989.497}, {43.76061, -116.10037999999997, 1991.377},
            {43.76053, -116.10032000000001, 1993.12}, {43.76043, -116.10025000000002, 1995.706},
            {43.76032, -116.10016999999999, 1998.706}, {43.76022, -116.10010999999997, 2001.602},
            {43.76011999999999, -116.10004000000004, 2004.592}, {43.75999999999999, -116.09996000000001, 2008.696},
            {43.75988999999999, -116.09987999999998, 2012.107}, {43.75977999999999, -116.09982000000002, 2016.071},
            {43.75965999999999, -116.09976, 2020.971}, {43.75954999999999, -116.09969000000001, 2025.132},
            {43.75943999999999, -116.09962000000002, 2030.101}, {43.75932999999999, -116.09955000000002, 2035.369},
            {43.75921999999999, -116.09947, 2040.879}, {43.75909999999999, -116.0994, 2047.3},
            {43.75898999999999, -116.09933000000001, 2051.817}, {43.75887999999999, -116.09926999999999, 2055.634},
            {43.75876999999999, -116.09919000000002, 2059.979}, {43.75865999999999, -116.09910000000002, 2063.668},
            {43.75855999999999, -116.09905000000003, 2067.391}, {43.75843999999999, -116.09897999999998, 2072.5},
            {43.75832999999999, -116.09892000000002, 2076.809}, {43.75822999999998, -116.09886, 2081.094},
            {43.75810999999998, -116.09879000000001, 2085.865}, {43.75799999999998, -116.09872000000001, 2090.366},
            {43.75789999999998, -116.09863999999999, 2094.067}, {43.75778999999998, -116.09857, 2097.129},
            {43.75766999999998, -116.09848999999997, 2099.312}, {43.75755999999998, -116.09842000000003, 2101.157},
            {43.75743999999997, -116.09834000000012, 2103.002}, {43.75732999999997, -116.0982600000001, 2104.43},
            {43.75720999999997, -116.09818000000007, 2106.7}, {43.75709999999997, -116.09811000000013, 2108.366},
            {43.75697999999997, -116.09803000000011, 2109.83}, {43.75686999999997, -116.09796000000011, 2112.677},
            {43.75674999999997, -116.09789000000012, 2116.899}, {43.75662999999997, -116.0978100000001, 2120.303},
            {43.75650999999996, -116.09773000000007, 2123.142}, {43.75639999999996, -116.09766000000013, 2124.519},
            {43.75628999999996, -116.09758000000011, 2124.186}, {43.75616999999996, -116.09751000000011, 2122.827},
            {43.75605999999996, -116.09744000000012, 2121.066}, {43.75593999999996, -116.09739000000013, 2120.575},
            {43.75581999999996, -116.09732000000008, 2121.271}, {43.75569999999995, -116.09724000000011, 2124.066},
            {43.75558999999996, -116.09716000000009, 2127.941}, {43.75547999999996, -116.0970900000001, 2132.147},
            {43.75536999999996, -116.0970200000001, 2135.276}, {43.75525999999996, -116.0969500000001, 2137.477},
            {43.75514999999996, -116.09688000000011, 2141.034}, {43.75503999999996, -116.09681000000012, 2145.707},
            {43.75492999999996, -116.0967300000002, 2148.924}, {43.75480999999996, -116.09666000000021, 2150.898},
            {43.75471999999996, -116.09659000000022, 2150.984}, {43.75461999999995, -116.09657000000021, 2149.813},
            {43.75466999999995, -116.0966900000002, 2149.74}, {43.75477999999995, -116.09672000000012, 2150.87},
            {43.75487999999996, -116.09676000000013, 2149.898}, {43.75492999999996, -116.09689000000009, 2148.635},
            {43.75496999999996, -116.09708000000012, 2147.385}, {43.75503999999996, -116.09724000000011, 2144.929},
            {43.75512999999996, -116.09742000000011, 2140.909}, {43.75523999999996, -116.09750000000008, 2137.581},
            {43.75531999999995, -116.09758000000011, 2135.109}, {43.75540999999996, -116.09768000000008, 2132.656},
            {43.75551999999995, -116.09773000000007, 2130.053}, {43.75563999999996, -116.09777000000008, 2127.337},
            {43.75574999999996, -116.09780000000012, 2126.862}, {43.75585999999996, -116.09782000000007, 2127.271},
            {43.75602999999995, -116.09788000000009, 2129.12}, {43.75617999999995, -116.09793000000013, 2130.112},
            {43.75633999999995, -116.09791000000007, 2127.586}, {43.75644999999995, -116.09787000000011, 2124.768},
            {43.75659999999995, -116.09795000000008, 2121.281}, {43.75673999999995, -116.09802000000013, 2117.901},
            {43.75686999999995, -116.0981900000001, 2115.078}, {43.75702999999995, -116.09825000000012, 2111.346},
            {43.75713999999995, -116.09841000000011, 2110.956}, {43.75719999999995, -116.0985500000001, 2111.32},
            {43.75724999999995, -116.09866000000011, 2111.146}, {43.75728999999995, -116.09878000000009, 2110.397},
            {43.75739999999995, -116.09883000000013, 2107.597}, {43.75749999999995, -116.0988000000001, 2105.0},
            {43.75759999999995, -116.09876000000008, 2102.486}, {43.75773999999996, -116.09875000000011, 2099.823},
            {43.75783999999996, -116.09872000000007, 2097.236}, {43.75792999999996, -116.0986400000001, 2092.816},
            {43.75801999999996, -116.09863000000007, 2088.673}, {43.75813999999996, -116.09859000000012, 2083.856},
            {43.75821999999996, -116.09854000000007, 2080.988}, {43.75831999999996, -116.09854000000007, 2077.165},
            {43.75840999999996, -116.09856000000013, 2074.26}, {43.75849999999996, -116.09862000000021, 2070.499},
            {43.75857999999996, -116.09853000000021, 2068.809}, {43.75858999999996, -116.0984000000002, 2069.742},
            {43.75867999999996, -116.09843000000012, 2065.286}, {43.75871999999996, -116.09857000000022, 2062.316},
            {43.75883999999996, -116.09856000000013, 2057.803}, {43.75889999999996, -116.09870000000024, 2054.875},
            {43.75892999999996, -116.09886000000012, 2052.441}, {43.75894999999996, -116.09899000000007, 2050.066},
            {43.75897999999997, -116.0991800000001, 2049.602}, {43.75900999999997, -116.09932000000009, 2050.734},
            {43.75904999999997, -116.09944000000007, 2050.438}, {43.75910999999996, -116.09955000000008, 2048.16},
            {43.75917999999997, -116.09965000000022, 2044.66}, {43.75925999999996, -116.09976000000017, 2040.36},
            {43.75932999999996, -116.0998600000002, 2037.433}, {43.75937999999996, -116.09997000000021, 2036.365},
            {43.75946999999996, -116.09999000000022, 2032.346}, {43.75957999999996, -116.1000900000002, 2028.534},
            {43.75966999999996, -116.10021000000017, 2026.864}, {43.75975999999996, -116.10034000000019, 2025.673},
            {43.75980999999997, -116.10046000000023, 2024.478}, {43.75981999999997, -116.10064000000023, 2023.955},
            {43.75981999999997, -116.10077000000018, 2022.86}, {43.75985999999997, -116.10088000000019, 2019.773},
            {43.75990999999997, -116.10106000000019, 2015.224}, {43.75996999999997, -116.10116000000022, 2011.533},
            {43.76007, -116.10118, 2007.251}, {43.76017, -116.10126000000002, 2002.299},
            {43.76029, -116.10129, 1996.916}, {43.7604, -116.10126000000002, 1992.067},
            {43.76051, -116.10125, 1987.671}, {43.76065000000001, -116.10129999999998, 1982.014},
            {43.76076, -116.10129999999998, 1978.096}, {43.76084, -116.10149000000001, 1971.647},
            {43.76084, -116.10163, 1970.991}, {43.76087, -116.10181, 1970.478}, {43.76096, -116.10183, 1967.278},
            {43.76106000000001, -116.10167000000001, 1962.499}, {43.76116000000001, -116.10165, 1959.321},
            {43.76126000000001, -116.10176999999999, 1956.475}, {43.76135000000001, -116.10183, 1954.57},
            {43.76126000000001, -116.10176999999999, 1956.475}, {43.76136000000002, -116.10176000000001, 1953.1},
            {43.76144000000001, -116.10169000000002, 1950.201}, {43.76156000000002, -116.10161, 1946.795},
            {43.76165000000002, -116.10154999999997, 1944.537}, {43.76178000000002, -116.10160000000002, 1939.662},
            {43.76188000000002, -116.10167999999999, 1934.407}, {43.76200000000002, -116.10180000000003, 1927.128},
            {43.76214000000002, -116.10194000000001, 1919.443}, {43.76224000000003, -116.10199, 1915.016},
            {43.76237000000003, -116.10197, 1912.691}, {43.76254000000002, -116.10205000000002, 1908.126},
            {43.76260000000002, -116.10217, 1904.394}, {43.76273000000002, -116.10226999999998, 1902.285},
            {43.76278000000002, -116.10237999999998, 1900.5}, {43.76286000000002, -116.10246999999998, 1898.994},
            {43.76302000000002, -116.10252000000003, 1896.171}, {43.76311000000002, -116.10257999999999, 1894.322},
            {43.76320000000002, -116.10266000000001, 1892.551}, {43.76329000000002, -116.10269, 1891.899},
            {43.76339000000002, -116.10271999999998, 1890.972}, {43.76348000000002, -116.10277000000002, 1889.784},
            {43.76359000000002, -116.10280999999998, 1888.396}, {43.76375000000002, -116.10282999999998, 1886.227},
            {43.76390000000002, -116.10288000000003, 1883.637}, {43.76401000000002, -116.10289999999998, 1882.211},
            {43.76413000000002, -116.10295000000002, 1880.71}, {43.76424000000002, -116.10295000000002, 1880.702},
            {43.76432000000002, -116.10300999999998, 1881.449}, {43.76441000000002, -116.10297000000003, 1883.009},
            {43.76448000000002, -116.10305, 1883.427}, {43.76456000000002, -116.10311000000002, 1884.349},
            {43.76464000000001, -116.10306000000003, 1885.845}, {43.76460000000002, -116.10316999999998, 1884.765},
            {43.76466000000001, -116.10307, 1886.06}, {43.76457000000001, -116.10307999999998, 1884.658}
    };

    /**
     * A non-static inner class, so its upgrade steps can reach SkiDatabase.this.context for
     * backfill flags and settings.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private final int initialVersion = -1;
        /**
         * Stay at -1 until onUpgrade records the versions it migrated between; the open listener
         * receives these values.
         */
        private int oldVersion = -1;
        private int newVersion = -1;
        private DatabaseOpenListener openListener;
        /**
         * pendingOpen becomes true at the end of onUpgrade and gates the open listener; isOpen is
         * set on every open.
         */
        private boolean isOpen = false, pendingOpen = false;

        public DatabaseHelper(Context context) {
            // Schema version 22. Files at a lower version run onUpgrade on first open and new
            // files get onCreate. A file at a higher version makes SQLiteOpenHelper's default
            // onDowngrade throw.
            super(context, "skitracker_store", null, 22);
        }

        /** Runs a statement and ignores any failure. */
        private void execSafely(SQLiteDatabase db, String sql) {
            // Lets upgrade steps run against schemas that already have a table or column. CREATE
            // TABLE or ADD COLUMN then fails and is ignored instead of aborting the whole upgrade.
            try {
                db.execSQL(sql);
            } catch (Exception ignored) {}
        }

        /**
         * True only when both Imported and ImportTime are absent. LIMIT 1 still reports the column
         * names when the table is empty.
         */
        public boolean lacksImportColumns(SQLiteDatabase db)
        {
            Cursor cursor = db.rawQuery("SELECT * FROM SkiInfos LIMIT 1", null);

            boolean result = false;

            if(cursor!=null)
            {
                cursor.moveToFirst();
                // If only one of the two columns exists, the result stays false and neither column
                // is added.
                if(cursor.getColumnIndex("Imported") == -1 &&
                        cursor.getColumnIndex("ImportTime") == -1) result = true;
            }

            return result;
        }

        public void setOpenListener(DatabaseOpenListener openListener) {
            this.openListener = openListener;
        }

        /**
         * Builds the full current schema in one pass for a new file. onUpgrade is not run for such
         * a file, so every table the upgrade steps add must also appear here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // This column order defines the positional indexes 0 to 22 that every SkiSession read
            // relies on; a new column anywhere but the end would shift them.
            db.execSQL("CREATE TABLE SkiInfos (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, " +
                    "SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, " +
                    "AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, " +
                    "TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, " +
                    "AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL," +
                    "MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, " +
                    "Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, " +
                    "VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)");

            // ON DELETE CASCADE removes a session's fast rides when its SkiInfos row is deleted
            // while foreign keys are on.
            db.execSQL("CREATE TABLE FastRides (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                    "Time INTEGER NOT NULL, Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, " +
                    "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");

            db.execSQL("CREATE TABLE MapRoutes (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                    "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, " +
                    "Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, " +
                    "MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL, " +
                    "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");

            // gender is declared TEXT, but the code stores integer codes in it; ski_level and age
            // are integers.
            db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY,profile_image_path TEXT,nickname TEXT," +
                    "email TEXT,first_name TEXT,last_name TEXT,city TEXT,state TEXT,gender TEXT,birthday INTEGER," +
                    "height DOUBLE,weight DOUBLE,country TEXT,ski_level INTEGER,age INTEGER )");

            // Same layout as SkiInfos, so the same positional readers serve both. The Backup child
            // tables reference this table instead of SkiInfos.
            db.execSQL("CREATE TABLE SkiInfosBackup (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, " +
                    "SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, " +
                    "AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, " +
                    "TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, " +
                    "AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL," +
                    "MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, " +
                    "Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, " +
                    "VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)");

            db.execSQL("CREATE TABLE MapRoutesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                    "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, " +
                    "Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, " +
                    "MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL, " +
                    "FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)");

            db.execSQL("CREATE TABLE FastRidesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                    "Time INTEGER NOT NULL, Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, " +
                    "FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)");

            // PausePoint has no foreign key, so its rows are not removed by the cascade when their
            // session is deleted.
            db.execSQL("CREATE TABLE PausePoint (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER," +
                    "pauseTime INTEGER, resumeTime INTEGER);");

            db.execSQL("CREATE TABLE PausePointBackup (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER," +
                    "pauseTime INTEGER, resumeTime INTEGER);");

            db.execSQL("CREATE TABLE TrackingValues (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                    "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, " +
                    "IsMeasuring INTEGER NOT NULL )");

            db.execSQL("CREATE TABLE SessionInterruptions (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, " +
                    "Permissions TEXT NOT NULL, Extra TEXT NOT NULL )");

            db.execSQL("CREATE TABLE SessionFixes (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, " +
                    "Extra TEXT NOT NULL )");

            db.execSQL("CREATE TABLE Achievements (Id TEXT PRIMARY KEY, UnlockedAt INTEGER NOT NULL, " +
                    "Progress REAL NOT NULL, Seen INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE ResortVisits (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SessionId INTEGER NOT NULL, ResortId INTEGER NOT NULL, FixCount INTEGER NOT NULL, " +
                    "DistanceM REAL NOT NULL, VerticalM REAL NOT NULL, FirstTs INTEGER NOT NULL, " +
                    "LastTs INTEGER NOT NULL, " +
                    "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");

            // ResortId is the primary key, which lets addResortFavourite replace an existing
            // favourite instead of adding a second row.
            db.execSQL("CREATE TABLE ResortFavourites (ResortId INTEGER PRIMARY KEY, AddedAt INTEGER NOT NULL)");

            // The UNIQUE Path is what makes insertPhoto skip a photo that is already indexed.
            db.execSQL("CREATE TABLE Photos (Id INTEGER PRIMARY KEY AUTOINCREMENT, Path TEXT NOT NULL UNIQUE, " +
                    "Timestamp INTEGER NOT NULL, SessionId INTEGER, ResortId INTEGER, Lat REAL, Lon REAL, " +
                    "Caption TEXT)");
        }

        /**
         * SQLiteOpenHelper calls onUpgrade before onOpen within the same open, so the recorded
         * versions are in place when the listener runs.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            isOpen = true;

            // pendingOpen is never cleared, so any later open of the file in this process also
            // calls the listener, with the same versions.
            if(pendingOpen && openListener!=null)
            {
                openListener.onDatabaseOpened(db, oldVersion, newVersion);
            }
        }

        /**
         * Migrates a file from oldVersion to 22, swallowing individual statement failures through
         * execSafely. Afterwards it makes sure the newer tables exist and records the versions for
         * the open listener.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // The steps are cumulative: a file at version 15 runs every block from "< 16" to "<
            // 22" in order, while a file at version 2 runs them all.
            if (oldVersion < 3) {
                execSafely(db, "ALTER TABLE MapRoutes ADD COLUMN MaxSpeed REAL DEFAULT 0;");
                execSafely(db, "ALTER TABLE MapRoutes ADD COLUMN MaxSpeedTime INTEGER DEFAULT 0;");
            }

            if(oldVersion < 4) {
                execSafely(db, "CREATE TABLE profile (_id INTEGER PRIMARY KEY,profile_image_path TEXT,nickname TEXT," +
                        "email TEXT,first_name TEXT,last_name TEXT,city TEXT,state TEXT,gender TEXT,birthday INTEGER," +
                        "height DOUBLE,weight DOUBLE,country TEXT,ski_level INTEGER,age INTEGER )");
            }

            if(oldVersion < 5) {
                // ADD COLUMN gives existing session rows -9999 in each of the three vertical
                // columns.
                execSafely(db, "ALTER TABLE SkiInfos ADD COLUMN VerticalUphill REAL DEFAULT -9999;");
                execSafely(db, "ALTER TABLE SkiInfos ADD COLUMN VerticalDownhill REAL DEFAULT -9999;");
                execSafely(db, "ALTER TABLE SkiInfos ADD COLUMN VerticalTotal REAL DEFAULT -9999;");
            }

            if(oldVersion < 9) {
                execSafely(db, "CREATE TABLE SkiInfosBackup (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, " +
                        "SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, " +
                        "AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, " +
                        "TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, " +
                        "AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL," +
                        "MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, " +
                        "Slope INTEGER NOT NULL, VerticalUphill REAL NOT NULL, VerticalDownhill REAL NOT NULL, " +
                        "VerticalTotal REAL NOT NULL, Imported INTEGER NOT NULL, ImportTime REAL NOT NULL)");

                execSafely(db, "CREATE TABLE MapRoutesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                        "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, " +
                        "Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, " +
                        "MaxSpeedTime INTEGER NOT NULL, Issue INTEGER NOT NULL, " +
                        "FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)");

                execSafely(db, "CREATE TABLE FastRidesBackup (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                        "Time INTEGER NOT NULL, Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, " +
                        "FOREIGN KEY(SessionId) REFERENCES SkiInfosBackup(SessionId) ON DELETE CASCADE)");

                execSafely(db, "CREATE TABLE PausePoint (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER," +
                        "pauseTime INTEGER, resumeTime INTEGER);");

                execSafely(db, "CREATE TABLE PausePointBackup (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId INTEGER, pointId INTEGER," +
                        "pauseTime INTEGER, resumeTime INTEGER);");
            }

            // Checks the table itself as well as the version, so the columns are added only when
            // neither is present.
            if(oldVersion < 12 && lacksImportColumns(db))
            {
                execSafely(db, "ALTER TABLE SkiInfos ADD COLUMN Imported INTEGER DEFAULT 0;");
                execSafely(db, "ALTER TABLE SkiInfos ADD COLUMN ImportTime REAL DEFAULT -9999;");
            }

            if(oldVersion < 13) {
                execSafely(db, "CREATE TABLE TrackingValues (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                        "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, " +
                        "IsMeasuring INTEGER NOT NULL )");
            }

            if(oldVersion < 14) {
                execSafely(db, "CREATE TABLE SessionInterruptions (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, " +
                        "Permissions TEXT NOT NULL, Extra TEXT NOT NULL )");
            }

            if(oldVersion < 15) {
                execSafely(db, "CREATE TABLE SessionFixes (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, " +
                        "Extra TEXT NOT NULL )");
            }

            if(oldVersion < 16) {
                // New route rows carry Issue 0 by default, which getIssueCodes ignores because it
                // selects only Issue > 0.
                execSafely(db, "ALTER TABLE MapRoutes ADD COLUMN Issue INTEGER DEFAULT 0;");
                // a failed nested transaction would roll back the whole upgrade
                execSafely(db, "ALTER TABLE MapRoutesBackup ADD COLUMN Issue INTEGER DEFAULT 0;");
            }

            if(oldVersion < 17) {
                execSafely(db, "CREATE TABLE Achievements (Id TEXT PRIMARY KEY, UnlockedAt INTEGER NOT NULL, " +
                        "Progress REAL NOT NULL, Seen INTEGER NOT NULL)");
                // Flags the achievements backfill as pending for BackfillRunner; the upgrade
                // itself does not run it.
                BackfillRunner.markPending(SkiDatabase.this.context, "achievements");
            }

            if(oldVersion < 18) {
                execSafely(db, "CREATE TABLE ResortVisits (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "SessionId INTEGER NOT NULL, ResortId INTEGER NOT NULL, FixCount INTEGER NOT NULL, " +
                        "DistanceM REAL NOT NULL, VerticalM REAL NOT NULL, FirstTs INTEGER NOT NULL, " +
                        "LastTs INTEGER NOT NULL, " +
                        "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");
                execSafely(db, "CREATE TABLE ResortFavourites (ResortId INTEGER PRIMARY KEY, AddedAt INTEGER NOT NULL)");
                BackfillRunner.markPending(SkiDatabase.this.context, "resort_visits");
            }

            if(oldVersion < 19) {
                execSafely(db, "CREATE TABLE Photos (Id INTEGER PRIMARY KEY AUTOINCREMENT, Path TEXT NOT NULL UNIQUE, " +
                        "Timestamp INTEGER NOT NULL, SessionId INTEGER, ResortId INTEGER, Lat REAL, Lon REAL, " +
                        "Caption TEXT)");
                BackfillRunner.markPending(SkiDatabase.this.context, "photo_index");
            }

            if(oldVersion < 20) {
                execSafely(db, "ALTER TABLE profile ADD COLUMN country TEXT");
            }

            if(oldVersion < 21) {
                execSafely(db, "ALTER TABLE Photos ADD COLUMN Caption TEXT");
            }

            if(oldVersion < 22) {
                execSafely(db, "ALTER TABLE profile ADD COLUMN ski_level INTEGER");
                execSafely(db, "ALTER TABLE profile ADD COLUMN age INTEGER");
            }

            // Create any of the newer tables that are still missing.
            String newerTable = "CREATE TABLE TrackingValues (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, " +
                    "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, " +
                    "IsMeasuring INTEGER NOT NULL )";
            // Runs after the numbered steps whatever the old version, so a file that missed one of
            // these tables still ends up with it. IF NOT EXISTS leaves tables that are already
            // present untouched.
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));

            newerTable = "CREATE TABLE SessionInterruptions (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, " +
                    "Permissions TEXT NOT NULL, Extra TEXT NOT NULL )";
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));

            newerTable = "CREATE TABLE SessionFixes (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SessionId INTEGER NOT NULL, Timestamp INTEGER NOT NULL, Reason TEXT NOT NULL, " +
                    "Extra TEXT NOT NULL )";
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));

            newerTable = "CREATE TABLE Achievements (Id TEXT PRIMARY KEY, UnlockedAt INTEGER NOT NULL, " +
                    "Progress REAL NOT NULL, Seen INTEGER NOT NULL)";
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));

            newerTable = "CREATE TABLE ResortVisits (Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SessionId INTEGER NOT NULL, ResortId INTEGER NOT NULL, FixCount INTEGER NOT NULL, " +
                    "DistanceM REAL NOT NULL, VerticalM REAL NOT NULL, FirstTs INTEGER NOT NULL, " +
                    "LastTs INTEGER NOT NULL, " +
                    "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)";
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));
            newerTable = "CREATE TABLE ResortFavourites (ResortId INTEGER PRIMARY KEY, AddedAt INTEGER NOT NULL)";
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));

            newerTable = "CREATE TABLE Photos (Id INTEGER PRIMARY KEY AUTOINCREMENT, Path TEXT NOT NULL UNIQUE, " +
                    "Timestamp INTEGER NOT NULL, SessionId INTEGER, ResortId INTEGER, Lat REAL, Lon REAL, " +
                    "Caption TEXT)";
            execSafely(db, newerTable.replaceFirst("CREATE TABLE",
                    "CREATE TABLE IF NOT EXISTS"));

            // Set on every upgrade, whatever the old version.
            SettingsPrefs.setVerticalUpgrade(SkiDatabase.this.context, 1);

            // Recorded last, just before pendingOpen, so onOpen passes the listener the versions
            // of the upgrade that has just completed.
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;

            pendingOpen=true;

        }
    }

    /**
     * Keeps at most one profile row by deleting every row first; a failed delete is only logged
     * and the insert still runs. Returns the new row id, or -1 when the insert fails or building
     * the values throws.
     */
    public long saveProfile(SessionDraft profile) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            int rowsDeleted;
            rowsDeleted = db.delete("profile", null, null);

            Log.d("SkiTrackerDb", "Deleted: "+rowsDeleted+", from profile");
        }catch (Exception ex){ ex.printStackTrace(); }

        try {
            ContentValues cv = new ContentValues();
            cv.put("profile_image_path", profile.getProfileImagePath());
            cv.put("nickname", profile.getNickname());
            cv.put("email", profile.getEmail());
            cv.put("first_name", profile.getFirstName());
            cv.put("last_name", profile.getLastName());
            cv.put("city", profile.getCity());
            cv.put("state", profile.getState());
            Gender gender = profile.getGender();
            // MAN is written as 1, WOMAN as 2, anything else as 0, matching the decoding in
            // readProfile.
            int genderCode = gender == Gender.MAN ? 1 : profile.getGender() == Gender.WOMAN ? 2 : 0;
            // A null birthday is stored as 0, which readProfile turns back into null.
            long birthdayMillis = profile.getBirthday() != null ? profile.getBirthday().getTime() : 0;

            int skillLevel = profile.getSkillLevel() == SkillLevel.BEGINNER ? 1 : profile.getSkillLevel() == SkillLevel.ADVANCED ? 2 : profile.getSkillLevel() == SkillLevel.PRO ? 3 : 0;

            cv.put("gender", genderCode);
            cv.put("birthday", birthdayMillis);
            cv.put("height", profile.getHeight());
            cv.put("weight", profile.getWeight());
            cv.put("country", profile.getCountry());
            cv.put("ski_level", skillLevel);
            cv.put("age", profile.getAge());

            return db.insert("profile", null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Outcomes of importDatabase: FAILED when a main table could not be read, EMPTY when nothing
     * new was found, SUCCESS otherwise.
     */
    public enum ImportStatus { SUCCESS, EMPTY, FAILED, CANT_ACCESS }

    /**
     * profile is non-null only for SUCCESS, when the file held a non-empty profile and the local
     * profile was not empty, which leaves the choice to the caller.
     */
    public static class ImportOutcome {
        public final ImportStatus status;
        public final SessionDraft profile;

        public ImportOutcome(ImportStatus status, SessionDraft profile) {
            this.status = status;
            this.profile = profile;
        }
    }

    /**
     * Plain insert through insertRecord. Unlike saveSkiSession it deletes nothing first, so a
     * clashing SessionId leaves the stored row as it is and the insert returns -1 without an
     * exception.
     */
    public synchronized void insertSkiSession(SkiSession skiSession) {
        insertRecord(skiSession);
    }

    /**
     * Merges every ContentRow of the point into one ContentValues, where a later row wins on a
     * shared key, and updates the PausePoint row with the point's id.
     */
    public synchronized void updatePausePoint(PausePoint point)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys=ON;");

        db.beginTransaction();
        try {
            ContentRow[] rows = point.getRows();

            ContentValues values = new ContentValues();

            for (ContentRow row : rows) {
                values.putAll(row.getValues());
            }
            // An id with no row updates nothing, and the transaction still commits.
            db.update("PausePoint", values, "id = ?", new String[]{String.valueOf(point.getId())} );
            db.setTransactionSuccessful();

            notifyChanged();
        }catch (Exception ex)
        {
            // An exception from the update leaves the transaction unmarked, so endTransaction
            // rolls it back. A listener that throws does so after setTransactionSuccessful, so the
            // update still commits.
            Log.d("DB Session update", "Update Failed");
        }

        // Ends the transaction on both paths, after the listeners have already run.
        db.endTransaction();
    }

    /**
     * The update path keeps the existing row and its child rows, changing only the columns the
     * session's rows supply.
     */
    public synchronized void updateSkiSession(SkiSession skiSession)
    {
        writeSkiSession(skiSession, helper.getWritableDatabase(), true);
    }

    /**
     * The save path deletes the session row before inserting, so it both creates new sessions and
     * overwrites existing ones.
     */
    public synchronized void saveSkiSession(SkiSession skiSession) {
        writeSkiSession(skiSession, helper.getWritableDatabase(), false);
    }

    /**
     * Always uses the replace path, removing the session's earlier fixes before inserting the new
     * ones.
     */
    public synchronized void saveSessionFixes(SessionFixes sessionFixes) {
        writeSessionFixes(sessionFixes, helper.getWritableDatabase(), false);
    }

    /**
     * With isUpdate false, every SessionFixes row of the session is deleted and each row of
     * sessionFixes is inserted with insertOrThrow. With isUpdate true, all row values are merged
     * into a single update of every row that has that SessionId.
     */
    public synchronized void writeSessionFixes(SessionFixes sessionFixes, SQLiteDatabase db, boolean isUpdate)
    {
        db.execSQL("PRAGMA foreign_keys=ON;");

        db.beginTransaction();

        if(!isUpdate) {
            db.delete("SessionFixes", "SessionId = ?", new String[]{String.valueOf(sessionFixes.getSessionId())});

            for (ContentRow row : sessionFixes.getRows())
                db.insertOrThrow(row.getTableName(), null, row.getValues());
        }
        else{
            ContentRow[] rows = sessionFixes.getRows();
            ContentValues values = new ContentValues();
            for (ContentRow row : rows) {
                values.putAll(row.getValues());
            }

            db.update("SessionFixes", values, "SessionId = ?",
                    new String[]{String.valueOf(sessionFixes.getSessionId())});
        }

        db.setTransactionSuccessful();
        // Listeners run after the transaction is marked successful but before endTransaction
        // commits it.
        notifyChanged();
        db.endTransaction();
    }

    /**
     * Same two paths as writeSessionFixes, applied to the SkiInfos row of the session.
     */
    public synchronized void writeSkiSession(SkiSession skiSession, SQLiteDatabase db, boolean isUpdate)
    {
        db.execSQL("PRAGMA foreign_keys=ON;");

        db.beginTransaction();

        if(!isUpdate) {
            // With foreign keys on, deleting the SkiInfos row also deletes the session's rows in
            // tables that reference it with ON DELETE CASCADE, which in onCreate's schema are
            // MapRoutes, FastRides and ResortVisits.
            db.delete("SkiInfos", "SessionId = ?", new String[]{String.valueOf(skiSession.getSessionId())});

            for (ContentRow row : skiSession.getRows())
                db.insertOrThrow(row.getTableName(), null, row.getValues());
        }
        else{
            ContentRow[] rows = skiSession.getRows();
            ContentValues values = new ContentValues();
            for (ContentRow row : rows) {
                values.putAll(row.getValues());
            }
            
            // An update does not create a missing session: with no matching row it affects zero
            // rows.
            db.update("SkiInfos", values, "SessionId = ?",
                    new String[]{String.valueOf(skiSession.getSessionId())});
        }

        db.setTransactionSuccessful();
        notifyChanged();
        db.endTransaction();
    }

    /**
     * Goes through insertRecord with the foreign-key setting the connection already has; a
     * duplicate Id is skipped without an exception.
     */
    public synchronized void insertRoutePoint(RoutePoint routePoint) {
        insertRecord(routePoint);
    }

    /** Stores a point at the reserved marker coordinates with random altitude and speeds. */
    public void insertPremiumMarker(long sessionId) {
        Random random = new Random();
        // nextDouble returns a value in [0, 1), so the altitude falls in [100, 300). Likewise the
        // average speed falls in [1, 5) and the max speed in [6, 12), which keeps the max above
        // the average.
        double altitude = random.nextDouble() * 200.0 + 100.0;
        float averageSpeed = random.nextFloat() * 4.0F + 1.0F;
        float maxSpeed = random.nextFloat() * 6.0F + 6.0F;
        // Uses the nine-argument RoutePoint constructor, with the session id repeated, sessionId -
        // 5000 in a later slot, and an issue of 0.
        RoutePoint marker = new RoutePoint(sessionId, RoutePoint.defaultLatitude, RoutePoint.defaultLongitude,
                sessionId, altitude, averageSpeed, maxSpeed, sessionId - 5000L, 0);

        SQLiteDatabase db = helper.getWritableDatabase();
        // Foreign-key checks are off during the insert, so the marker is stored even when no
        // SkiInfos row has this session id; they are switched back on afterwards.
        db.execSQL("PRAGMA foreign_keys = false");
        for (ContentRow row : marker.getRows()) {
            db.insert(row.getTableName(), null, row.getValues());
        }
        notifyChanged();
        db.execSQL("PRAGMA foreign_keys = true");
    }

    /**
     * Inserts each ContentRow into the table it names, so one record may span several tables.
     * SQLiteDatabase.insert returns -1 rather than throwing on a constraint clash, so a duplicate
     * key is skipped silently.
     */
    public synchronized void insertRecord(BackupRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentRow[] rows = record.getRows();
        for (ContentRow row : rows) {

            // There is no transaction, so rows inserted before a failing one stay written.
            db.insert(row.getTableName(), null, row.getValues());
        }
        notifyChanged();
    }

    /**
     * Rows come from toRows(true) rather than getRows; this is the path mergeImported uses for
     * every backup record.
     */
    public synchronized void insertBackupRecord(BackupRecord record)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The listeners are still notified once, after all of the record's rows.
        ContentRow[] rows = record.toRows(true);
        for (ContentRow row : rows){
            db.insert(row.getTableName(), null, row.getValues());
        }

        notifyChanged();
    }

    /**
     * Null is ignored, and the same listener added twice is called twice for each change.
     */
    public void addChangeListener(ChangeListener changeListener)
    {
        if(changeListener == null)return;
        if(listeners == null)listeners=new ArrayList();
        listeners.add(changeListener);
    }

    /**
     * Overwrites the three vertical values of each session in place; a session with no matching
     * points ends with 0 in all three.
     */
    public void computeAllVerticals(ArrayList skis, ArrayList mainRouteList)
    {
        for(int i=0;i<skis.size();i++)
        {
            SkiSession skiSession=(SkiSession)skis.get(i);

            computeVerticals(skiSession, mainRouteList);
        }
    }

    /**
     * Scans the whole list for each session and keeps that session's points in list order, so the
     * totals depend on the list being in time order.
     */
    public void computeVerticals(SkiSession skiInfo, ArrayList mainRouteList)
    {
        float lastAltitude=-9999;
        float combined=0;
        float uphill=0;
        float downhill=0;

        for (Object item : mainRouteList) {
            RoutePoint point = (RoutePoint) item;

            if (point.getSessionId() == skiInfo.getSessionId()) {

                // Example: altitudes 100.4, 105.6, 103.2, 0 and 110 round to 100, 106, 103, 0 and
                // 110. The 0 is skipped, which gives uphill 6 + 7 = 13, downhill 3 and a total of
                // 16.
                float currAlt = Math.round(point.getElevation());

                // A non-positive altitude is skipped without moving the baseline, so a 0 between
                // 100 and 110 counts as one climb of 10.
                if(currAlt <=0)continue;

                // -9999 marks that there is no baseline yet, so the first positive altitude only
                // sets lastAltitude. Because non-positive values are skipped, a real altitude can
                // never equal this marker.
                if(lastAltitude != -9999 )
                if(currAlt > lastAltitude)
                {
                    uphill += Math.round(currAlt - lastAltitude);
                    combined += Math.round(currAlt - lastAltitude);

                }   else if(currAlt < lastAltitude)
                {
                    // combined adds the size of every change in either direction, so it always
                    // equals uphill plus downhill.
                    downhill += Math.round(lastAltitude - currAlt);
                    combined += Math.round(lastAltitude - currAlt);
                }

                lastAltitude=currAlt;
            }

        }

        // Only the in-memory session changes; nothing is written until the caller saves it.
        skiInfo.setVerticalDownhill(downhill);
        skiInfo.setVerticalUphill(uphill);
        skiInfo.setVerticalTotal(combined);
    }

    /**
     * Deletes a single point by its row Id, not every point of a session.
     */
    public void deleteRoute(long id) {
        helper.getWritableDatabase().delete(
                "MapRoutes",
                "Id = ?",
                new String[] { String.valueOf(id) }
        );
        notifyChanged();
    }

    public void deleteFastRide(FastRide ride) {
        helper.getWritableDatabase().delete(
                "FastRides",
                "Id = ?",
                new String[] { String.valueOf(ride.getId()) }
        );
        notifyChanged();
    }

    /**
     * foreign_keys is switched on before the delete, so the cascade also removes the session's
     * MapRoutes, FastRides and ResortVisits rows in onCreate's schema; PausePoint rows are kept.
     */
    public void deleteSkiSession(SkiSession session) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.delete(
                "SkiInfos",
                "SessionId = ?",
                new String[] { String.valueOf(session.getSessionId()) }
        );
        notifyChanged();
    }
}
