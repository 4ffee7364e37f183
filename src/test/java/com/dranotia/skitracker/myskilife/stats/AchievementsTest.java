package com.dranotia.skitracker.myskilife.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.session.RoutePoint;
import app.session.SkiSession;
import app.store.ResortRepository;
import app.store.UnlockedAchievement;
import app.subscription.FeatureFlags;
import storage.SkiDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    private Context context;
    private SkiDatabase database;

    @Before
    public void setUp() throws Exception {
        // the app keeps these once per process; each test has a fresh app
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class, StatsLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        database = SkiDatabase.getInstance(context);
    }

    public static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    // A session in Zermatt, its track going down the given altitudes 100 m apart
    public static SkiSession session(long id, float maxSpeed, float distance, float vertical, int runs, double... altitudes) {
        List points = new ArrayList();
        for (int i = 0; i < altitudes.length; i++) {
            points.add(new RoutePoint(id, 45.98 + i * 0.0009, 7.75, id + i * 60000L, altitudes[i], 20f, maxSpeed, id, 0));
        }
        return new SkiSession(id, "Day", "", 0, maxSpeed, 20f, distance * 0.6f, distance * 0.4f, distance,
                4 * 3600000L, 3600000L, 1800000L, 1800000L, 2900f, 1800f, null, runs, runs, 12,
                vertical, vertical, 2 * vertical, 0, 0L, points);
    }

    private Map<String, UnlockedAchievement> stored() {
        Map<String, UnlockedAchievement> rows = new HashMap<>();
        for (Object o : database.getAchievements()) {
            UnlockedAchievement row = (UnlockedAchievement) o;
            rows.put(row.getAchievementId(), row);
        }
        return rows;
    }

    @Test
    public void unlocksBadgesFromTheSavedSessionsAndNotifiesOnlyNewOnes() {
        database.saveSkiSession(session(time(2024, Calendar.JANUARY, 15, 10), 55f, 20000f, 1200f, 8, 2500, 2400, 2300));

        AchievementNotifier.evaluateAndNotify(context);

        Map<String, UnlockedAchievement> rows = stored();
        assertTrue(rows.get("first_day").isUnlocked());
        assertTrue(rows.get("speed_50kmh").isUnlocked());
        assertTrue(rows.get("vertical_day_1000m").isUnlocked());
        assertFalse(rows.get("speed_70kmh").isUnlocked());
        assertEquals(0.1f, rows.get("ski_days_10").getProgress(), 1e-6f);
        assertEquals(20000f / 100000f, rows.get("distance_100km").getProgress(), 1e-6f);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        int unlocked = 0;
        for (UnlockedAchievement row : rows.values()) {
            if (row.isUnlocked()) unlocked++;
        }
        assertEquals(unlocked, shown.size());
        List<String> texts = new ArrayList<>();
        for (Notification n : shown) {
            assertEquals("Achievement unlocked", n.extras.getString(Notification.EXTRA_TITLE));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(texts.contains("50 km/h"));

        // a second ski day unlocks nothing new but keeps the first unlock time
        long firstUnlock = rows.get("first_day").getUnlockedAt();
        database.saveSkiSession(session(time(2024, Calendar.JANUARY, 16, 10), 40f, 10000f, 500f, 4, 2500, 2400));
        AchievementNotifier.evaluateAndNotify(context);
        assertEquals(unlocked, shadowOf(manager).getAllNotifications().size());
        assertEquals(firstUnlock, stored().get("first_day").getUnlockedAt());
        assertEquals(0.2f, stored().get("ski_days_10").getProgress(), 1e-6f);
    }

    @Test
    public void refreshLocksASpeedBadgeTheSessionsNoLongerReach() {
        long id = time(2024, Calendar.JANUARY, 15, 10);
        database.saveSkiSession(session(id, 95f, 20000f, 1200f, 8, 2500, 2400));
        AchievementUpdater.evaluateAchievements(context);
        assertTrue(stored().get("speed_90kmh").isUnlocked());

        // the bad top speed is mended; a plain evaluation keeps the unlock, the refresh drops it
        SkiSession mended = database.loadSkiSession(id);
        mended.setMaxSpeed(60f);
        database.updateSkiSession(mended);
        AchievementUpdater.evaluateAchievements(context);
        assertTrue(stored().get("speed_90kmh").isUnlocked());

        java.util.Set<String> keys = new java.util.HashSet<>(java.util.Arrays.asList("speed_50kmh", "speed_70kmh", "speed_90kmh"));
        AchievementUpdater.refreshAchievements(context, keys);
        assertFalse(stored().get("speed_90kmh").isUnlocked());
        assertFalse(stored().get("speed_70kmh").isUnlocked());
        assertTrue(stored().get("speed_50kmh").isUnlocked());
    }

    @Test
    public void theLevelCountsProOnlyBadgesOnlyForProUsers() {
        database.saveSkiSession(session(time(2024, Calendar.JANUARY, 15, 10), 95f, 20000f, 1200f, 8, 2500, 2400));
        AchievementUpdater.evaluateAchievements(context);

        // free: welcome 5, first day 10, 1000 m day 10, 50 km/h 10, 70 km/h 25; 90 km/h (50) is Pro-only
        LevelProgress free = LevelCalculator.calculate(context);
        assertEquals(LevelCalculator.LEVELS[1], free.currentLevel);
        assertEquals(LevelCalculator.LEVELS[2], free.nextLevel);
        assertEquals(0.1f, free.progress, 1e-6f);
        assertEquals(1, free.lockedCount);
        assertTrue(free.showRequiredCount);
        assertFalse(free.proRequired);

        FeatureFlags.setProStatus(context, true);
        LevelProgress pro = LevelCalculator.calculate(context);
        assertEquals(LevelCalculator.LEVELS[1], pro.currentLevel);
        assertEquals(0.6f, pro.progress, 1e-6f);
        assertEquals(0, pro.lockedCount);
    }

    @Test
    public void aFreeUserIsToldWhenTheNextLevelNeedsPro() {
        // no sessions: only the welcome badge
        AchievementUpdater.evaluateAchievements(context);
        LevelProgress start = LevelCalculator.calculate(context);
        assertEquals(LevelCalculator.LEVELS[0], start.currentLevel);
        assertEquals(0.1f, start.progress, 1e-6f);
        assertFalse(start.proRequired);

        // the badges open to free users give 925 points, short of level 6 (1000)
        for (Object o : new AchievementCatalog().getBadges()) {
            database.insertAchievement(new UnlockedAchievement(((Badge) o).id, 1L, 1f, false));
        }
        LevelProgress free = LevelCalculator.calculate(context);
        assertEquals(LevelCalculator.LEVELS[4], free.currentLevel);
        assertTrue(free.proRequired);
        assertEquals(31, free.lockedCount);

        FeatureFlags.setProStatus(context, true);
        LevelProgress pro = LevelCalculator.calculate(context);
        assertEquals(LevelCalculator.LEVELS[7], pro.currentLevel);
        assertNull(pro.nextLevel);
        assertEquals(1f, pro.progress, 0f);
    }
}
