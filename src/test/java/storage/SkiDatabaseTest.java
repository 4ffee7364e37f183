package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.core.BackfillRunner;
import app.session.DateEntry;
import app.session.DistanceEntry;
import app.session.PausePoint;
import app.session.RoutePoint;
import app.session.SessionDraft;
import app.session.SkiSession;
import app.store.ActivityRecord;
import app.store.Photo;
import app.store.ResortFavourite;
import app.store.UnlockedAchievement;

import com.dranotia.skitracker.enums.Gender;
import com.dranotia.skitracker.enums.SkillLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SkiDatabaseTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the app keeps one SkiDatabase per process; each test has a fresh app
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    private static SkiSession session(long id, String name, double... altitudes) {
        List points = new ArrayList();
        for (int i = 0; i < altitudes.length; i++) {
            points.add(new RoutePoint(id, 45.98 + i * 0.001, 7.75, id + i * 10000L, altitudes[i], 20f, 30f, id, 0));
        }
        return new SkiSession(id, name, "", 0, 50f, 20f, 3000f, 1000f, 4000f, 3600000L, 1800000L, 900000L,
                900000L, 2500f, 1800f, null, 3, 2, 12, 0f, 0f, 0f, 0, 0L, points);
    }

    private Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    @Test
    public void createsTheWholeSchemaAtItsVersion() {
        SkiDatabase.getInstance(context).getAllSkiSessions();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("skitracker_store").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(22, db.getVersion());
        assertTrue(tables(db).containsAll(Arrays.asList("SkiInfos", "FastRides", "MapRoutes", "profile",
                "SkiInfosBackup", "MapRoutesBackup", "FastRidesBackup", "PausePoint", "PausePointBackup",
                "TrackingValues", "SessionInterruptions", "SessionFixes", "Achievements", "ResortVisits",
                "ResortFavourites", "Photos")));
        db.close();
    }

    @Test
    public void upgradesAVersion4Database() {
        // the schema of the app's version 4 database (db/DBManager)
        File file = context.getDatabasePath("skitracker_store");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE SkiInfos (SessionId INTEGER PRIMARY KEY, SessionName TEXT NOT NULL, "
                + "SessionDescription TEXT NOT NULL, SkiType INTEGER NOT NULL, MaxSpeed REAL NOT NULL, "
                + "AvgSpeed REAL NOT NULL,SkiDistance REAL NOT NULL, AscentDistance REAL NOT NULL, "
                + "TotalDistance REAL NOT NULL, ActivityTime INTEGER NOT NULL, SkiTime INTEGER NOT NULL, "
                + "AscentTime INTEGER NOT NULL, RestTime INTEGER NOT NULL, MaxAltitude REAL NOT NULL,"
                + "MinAltitude REAL NOT NULL, NumOfRuns INTEGER NOT NULL, NumOfLifts INTEGER NOT NULL, "
                + "Slope INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE FastRides (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, Time INTEGER NOT NULL, "
                + "Distance REAL NOT NULL, TopSpeed REAL NOT NULL, AvgSpeed REAL NOT NULL, "
                + "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");
        old.execSQL("CREATE TABLE MapRoutes (Id INTEGER PRIMARY KEY, SessionId INTEGER NOT NULL, "
                + "Latitude REAL NOT NULL, Longitude REAL NOT NULL, Timestamp INTEGER NOT NULL, "
                + "Altitude REAL NOT NULL, AverageSpeed REAL NOT NULL, MaxSpeed REAL NOT NULL, "
                + "MaxSpeedTime INTEGER NOT NULL, "
                + "FOREIGN KEY(SessionId) REFERENCES SkiInfos(SessionId) ON DELETE CASCADE)");
        old.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY,profile_image_path TEXT,nickname TEXT,email TEXT,"
                + "first_name TEXT,last_name TEXT,city TEXT,state TEXT,gender TEXT,birthday INTEGER,height DOUBLE,"
                + "weight DOUBLE)");
        old.execSQL("INSERT INTO SkiInfos VALUES (1000, 'Old day', '', 0, 40, 20, 3000, 1000, 4000, 3600000, "
                + "1800000, 900000, 900000, 2400, 1900, 3, 2, 12)");
        old.execSQL("INSERT INTO MapRoutes VALUES (1, 1000, 45.98, 7.75, 1000, 2400, 20, 30, 1000)");
        old.setVersion(4);
        old.close();

        SkiDatabase database = SkiDatabase.getInstance(context);
        SkiSession upgraded = database.loadSkiSession(1000);
        assertEquals("Old day", upgraded.getSessionName());
        assertEquals(-9999f, upgraded.getVerticalTotal(), 0f);
        assertEquals(0, ((RoutePoint) database.getRoutesForSession(1000).get(0)).getIssue());
        SessionDraft profile = new SessionDraft("", "skier", "", "", "", "", "", Gender.NOT_CHOSEN, null, 0, 0);
        profile.setCountry("AT");
        profile.setSkillLevel(SkillLevel.PRO);
        database.saveProfile(profile);
        assertEquals(SkillLevel.PRO, database.getProfile().getSkillLevel());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(22, db.getVersion());
        assertTrue(tables(db).containsAll(Arrays.asList("PausePoint", "TrackingValues", "Achievements",
                "ResortVisits", "Photos", "SkiInfosBackup")));
        db.close();
    }

    @Test
    public void savesListsReadsAndDeletesASession() {
        SkiDatabase database = SkiDatabase.getInstance(context);
        long id = time(2024, Calendar.JANUARY, 15, 10);
        long nextMonth = time(2024, Calendar.FEBRUARY, 2, 10);
        long sameMonth = time(2024, Calendar.JANUARY, 20, 10);
        database.saveSkiSession(session(id, "Zermatt", 2500, 2400, 2450));
        database.saveSkiSession(session(nextMonth, "Later", 2000, 1900));
        database.saveSkiSession(session(sameMonth, "Same month", 2000, 1900));
        database.insertRecord(new PausePoint(id, id + 10000L, id + 10000L, id + 15000L));

        DistanceEntry month = new DistanceEntry(id);
        List inMonth = database.getSkiSessionsInRange(month.getStartTime(), month.getEndTime());
        assertEquals(new HashSet<>(Arrays.asList(id, sameMonth)), ids(inMonth));
        DateEntry day = new DateEntry(id);
        assertEquals(Collections.singleton(id), ids(database.getSkiSessionsInRange(day.getStartTime(), day.getEndTime())));

        SkiSession read = database.loadSkiSession(id);
        assertEquals("Zermatt", read.getSessionName());
        assertEquals(2500f, read.getMaxAltitude(), 0f);
        List routes = database.getRoutesForSessionAsc(id);
        assertEquals(3, routes.size());
        assertEquals(2400.0, ((RoutePoint) routes.get(1)).getElevation(), 0.0);
        PausePoint pause = (PausePoint) database.getPausePointsForSession(id).get(0);
        assertEquals(id + 15000L, pause.getResumeTime());

        database.deleteSkiSession(read);
        assertNull(database.loadSkiSession(id));
        assertTrue(database.getRoutesForSession(id).isEmpty());
        assertEquals(2, database.getAllSkiSessions().size());
    }

    @Test
    public void anImportedSessionKeepsItsImportTimeThroughAnUpdate() {
        SkiDatabase database = SkiDatabase.getInstance(context);
        SkiSession imported = session(time(2024, Calendar.JANUARY, 15, 10), "Imported", 2500, 2400);
        imported.setImported(1);
        imported.setImportTime(1700000000000L);
        database.saveSkiSession(imported);
        SkiSession listed = (SkiSession) database.getAllSkiSessions().get(0);
        assertFalse(listed.isEditable());
        database.updateSkiSession(listed);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("skitracker_store").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT ImportTime FROM SkiInfos", null);
        cursor.moveToFirst();
        assertEquals(1700000000000L, cursor.getLong(0));
        cursor.close();
        db.close();
    }

    private static Set<Long> ids(List sessions) {
        Set<Long> ids = new HashSet<>();
        for (Object s : sessions) ids.add(((SkiSession) s).getSessionId());
        return ids;
    }

    @Test
    public void storesProfileAchievementsVisitsFavouritesAndPhotos() {
        SkiDatabase database = SkiDatabase.getInstance(context);
        long id = time(2024, Calendar.MARCH, 3, 9);
        database.saveSkiSession(session(id, "Day", 2500, 2400));

        Date birthday = new Date(time(1990, Calendar.MAY, 1, 0));
        SessionDraft profile = new SessionDraft("/avatar.jpg", "ace", "ace@example.org", "Ann", "Berg", "Sion",
                "Valais", Gender.WOMAN, birthday, 170f, 60f);
        profile.setCountry("CH");
        profile.setSkillLevel(SkillLevel.ADVANCED);
        profile.setAge(34);
        database.saveProfile(profile);
        SessionDraft stored = database.getProfile();
        assertEquals("ace", stored.getNickname());
        assertEquals("Ann", stored.getFirstName());
        assertEquals(Gender.WOMAN, stored.getGender());
        assertEquals(birthday, stored.getBirthday());
        assertEquals("CH", stored.getCountry());
        assertEquals(SkillLevel.ADVANCED, stored.getSkillLevel());
        assertEquals(34, stored.getAge());

        database.insertAchievement(new UnlockedAchievement("first_day", id, 1f, false));
        database.markAchievementSeen("first_day");
        UnlockedAchievement achievement = (UnlockedAchievement) database.getAchievements().get(0);
        assertEquals("first_day", achievement.getAchievementId());
        assertTrue(achievement.isSeen());

        database.replaceResortVisits(id, Arrays.asList(new ActivityRecord(-1, id, 1, 40, 3000f, 800f, id, id + 3600000L)));
        database.replaceResortVisits(id, Arrays.asList(new ActivityRecord(-1, id, 2, 10, 500f, 100f, id, id + 600000L)));
        List visits = database.getAllResortVisits();
        assertEquals(1, visits.size());
        assertEquals(2, ((ActivityRecord) visits.get(0)).getResortId());

        database.addResortFavourite(1);
        database.addResortFavourite(5);
        database.removeResortFavourite(1);
        List favourites = database.getResortFavourites();
        assertEquals(1, favourites.size());
        assertEquals(5, ((ResortFavourite) favourites.get(0)).getResortId());

        long photoId = database.insertPhoto(new Photo(0, "/dcim/a.jpg", id + 60000L, id, null, 45.98, 7.75, null));
        assertEquals(-1, database.insertPhoto(new Photo(0, "/dcim/a.jpg", id, null, null, null, null, null)));
        database.updatePhotoCaption(photoId, "Summit");
        Photo photo = database.getPhoto(photoId);
        assertEquals("Summit", photo.getCaption());
        assertEquals(Long.valueOf(id), photo.getSessionId());
        assertNull(photo.getResortId());
        assertTrue(database.hasPhotoPath("/dcim/a.jpg"));
        database.deletePhoto(photoId);
        assertFalse(database.hasPhotoPath("/dcim/a.jpg"));
    }

    @Test
    public void exportsABackupAndMergesItBackWithoutDuplicates() throws Exception {
        SkiDatabase database = SkiDatabase.getInstance(context);
        long first = time(2024, Calendar.JANUARY, 15, 10);
        long second = time(2024, Calendar.JANUARY, 16, 10);
        database.saveSkiSession(session(first, "First", 2500, 2400, 2450));
        File backup = new File(context.getCacheDir(), "backup.db");
        database.exportDatabase(new FileOutputStream(backup));
        assertTrue(backup.length() > 0);

        database.deleteSkiSession(database.loadSkiSession(first));
        database.saveSkiSession(session(second, "Second", 2000, 1900));

        SkiDatabase.ImportOutcome outcome = database.importDatabase(backup);
        assertEquals(SkiDatabase.ImportStatus.SUCCESS, outcome.status);
        assertEquals(new HashSet<>(Arrays.asList(first, second)), ids(database.getAllSkiSessions()));
        assertEquals(3, database.getRoutesForSession(first).size());
        // the verticals are computed from the imported route: 2500 -> 2400 -> 2450
        assertEquals(150f, database.loadSkiSession(first).getVerticalTotal(), 0f);

        outcome = database.importDatabase(backup);
        assertEquals(SkiDatabase.ImportStatus.EMPTY, outcome.status);
        assertEquals(2, database.getAllSkiSessions().size());
        assertEquals(3, database.getRoutesForSession(first).size());

        // the import's recomputes run in the background; they end before the next test's app
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long until = System.currentTimeMillis() + 20000L;
        while ((BackfillRunner.getBackfillState(context, "resort_visits") != 2
                || shadowOf(notifications).getAllNotifications().isEmpty()) && System.currentTimeMillis() < until) {
            Thread.sleep(20L);
        }
    }
}
