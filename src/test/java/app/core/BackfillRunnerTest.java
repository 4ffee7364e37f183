package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.session.RoutePoint;
import app.session.SkiSession;
import app.store.ActivityRecord;
import app.store.ResortRepository;
import app.store.UnlockedAchievement;
import storage.SkiDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackfillRunnerTest {

    private Context context;
    private SkiDatabase database;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // the app keeps these once per process; each test has a fresh app
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        database = SkiDatabase.getInstance(context);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // The backfills run on a background thread of their own
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(20L);
        }
        assertTrue(done.getAsBoolean());
    }

    private static SkiSession zermattDay(long id) {
        List points = new ArrayList();
        for (int i = 0; i < 3; i++) {
            points.add(new RoutePoint(id, 45.98 + i * 0.001, 7.75, id + i * 60000L, 2500 - i * 100, 20f, 30f, id, 0));
        }
        return new SkiSession(id, "Day", "", 0, 30f, 20f, 3000f, 1000f, 4000f, 3600000L, 1800000L, 900000L,
                900000L, 2500f, 2300f, null, 3, 2, 12, 200f, 200f, 400f, 0, 0L, points);
    }

    @Test
    public void aBackupImportRecomputesTheResortVisitsAndNotifiesTheUnlocks() throws Exception {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.JANUARY, 15, 10, 0);
        long id = day.getTimeInMillis();
        database.saveSkiSession(zermattDay(id));
        File backup = new File(context.getCacheDir(), "backup.db");
        database.exportDatabase(new FileOutputStream(backup));
        database.deleteSkiSession(database.loadSkiSession(id));

        assertEquals(SkiDatabase.ImportStatus.SUCCESS, database.importDatabase(backup).status);

        waitFor(() -> BackfillRunner.getBackfillState(context, "resort_visits") == 2
                && !shadowOf(notifications).getAllNotifications().isEmpty());
        List visits = database.getAllResortVisits();
        assertEquals(1, visits.size());
        assertEquals(id, ((ActivityRecord) visits.get(0)).getSessionId());
        assertEquals(1L, ((ActivityRecord) visits.get(0)).getResortId());
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(texts.contains("First Day"));
    }

    @Test
    public void aPendingAchievementsBackfillStoresTheBadgesWithoutNotifying() throws Exception {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.JANUARY, 15, 10, 0);
        database.saveSkiSession(zermattDay(day.getTimeInMillis()));

        BackfillRunner.markPending(context, "achievements");
        BackfillRunner.runBackfills(context);

        waitFor(() -> BackfillRunner.getBackfillState(context, "achievements") == 2);
        boolean firstDay = false;
        for (Object o : database.getAchievements()) {
            UnlockedAchievement row = (UnlockedAchievement) o;
            firstDay |= row.getAchievementId().equals("first_day") && row.isUnlocked();
        }
        assertTrue(firstDay);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
