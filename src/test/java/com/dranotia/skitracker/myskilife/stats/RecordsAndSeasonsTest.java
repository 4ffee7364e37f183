package com.dranotia.skitracker.myskilife.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.resort.model.SeasonSummary;
import app.session.FastRide;
import app.store.ResortRepository;
import storage.SkiDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordsAndSeasonsTest {

    private Context context;
    private SkiDatabase database;
    private long morning;
    private long afternoon;
    private long nextDay;
    private long nextSeason;

    @Before
    public void setUp() throws Exception {
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class, StatsLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        database = SkiDatabase.getInstance(context);

        // two sessions on 15 January 2024, one the day after, one in December 2024 (the next season)
        morning = AchievementsTest.time(2024, Calendar.JANUARY, 15, 8);
        afternoon = AchievementsTest.time(2024, Calendar.JANUARY, 15, 13);
        nextDay = AchievementsTest.time(2024, Calendar.JANUARY, 16, 10);
        nextSeason = AchievementsTest.time(2024, Calendar.DECEMBER, 20, 10);
        // runs: 2500 -> 2200 (300 m drop, 3 steps), a climb, 2400 -> 2300
        database.saveSkiSession(AchievementsTest.session(morning, 62f, 15000f, 900f, 6,
                2500, 2400, 2300, 2200, 2400, 2300));
        database.saveSkiSession(AchievementsTest.session(afternoon, 48f, 12000f, 700f, 5, 2400, 2300));
        database.saveSkiSession(AchievementsTest.session(nextDay, 55f, 30000f, 1400f, 9, 2400, 2300));
        database.saveSkiSession(AchievementsTest.session(nextSeason, 40f, 8000f, 300f, 3, 2400, 2300));
        database.insertRecord(new FastRide(nextDay, 1, 40000L, 800f, 55f, 40f));
        VisitRecalculator.recalculateAll(context);
    }

    private StatsLoader loaded() throws InterruptedException {
        StatsLoader loader = StatsLoader.getInstance(context);
        boolean[] told = new boolean[1];
        loader.addListener(() -> told[0] = true);
        long until = System.currentTimeMillis() + 20000L;
        while (!told[0] && System.currentTimeMillis() < until) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(told[0]);
        return loader;
    }

    @Test
    public void personalRecordsByDayAndBySeason() throws Exception {
        StatsLoader loader = loaded();
        List records = new StatsCalculator(SeasonCalculator.fromPreferences(context)).buildStats(
                loader.getSessions(), loader.getSummaries(), loader.getRecords(), loader.getDayInfo());
        Map<StatsCalculator.StatType, StatsCalculator.StatResult> byType = new EnumMap<>(StatsCalculator.StatType.class);
        for (Object o : records) {
            StatsCalculator.StatResult record = (StatsCalculator.StatResult) o;
            byType.put(record.type, record);
        }
        assertEquals(StatsCalculator.StatType.values().length, byType.size());

        StatsCalculator.StatResult topSpeed = byType.get(StatsCalculator.StatType.TOP_SPEED);
        assertEquals(62f, topSpeed.value, 0f);
        assertEquals(morning, topSpeed.time);
        assertNull(topSpeed.label);
        StatsCalculator.StatResult run = byType.get(StatsCalculator.StatType.LONGEST_RUN);
        assertEquals(300f, run.value, 3f);
        assertEquals(morning, run.time);
        assertEquals(300f, byType.get(StatsCalculator.StatType.BIGGEST_VERTICAL_DROP).value, 0.5f);
        assertEquals(8 * 60f, byType.get(StatsCalculator.StatType.EARLIEST_START).value, 0f);
        assertEquals(nextDay, byType.get(StatsCalculator.StatType.LONGEST_SESSION).time);
        // the two sessions of 15 January add up to the best day
        assertEquals(11f, byType.get(StatsCalculator.StatType.MOST_RUNS_IN_A_DAY).value, 0f);
        assertEquals(1600f, byType.get(StatsCalculator.StatType.BIGGEST_VERTICAL_DAY).value, 0f);
        assertTrue(byType.get(StatsCalculator.StatType.BIGGEST_VERTICAL_DAY).type.proOnly);
        assertEquals(StatsCalculator.StatCategory.DAY, byType.get(StatsCalculator.StatType.MOST_LIFTS_IN_A_DAY).type.category);

        StatsCalculator.StatResult days = byType.get(StatsCalculator.StatType.MOST_SKI_DAYS_IN_A_SEASON);
        assertEquals(StatsCalculator.StatCategory.SEASON, days.type.category);
        assertEquals(2f, days.value, 0f);
        assertEquals("2023/24", days.label);
        assertEquals(20f, byType.get(StatsCalculator.StatType.MOST_RUNS_IN_A_SEASON).value, 0f);
        assertEquals(1f, byType.get(StatsCalculator.StatType.MOST_RESORTS_IN_A_SEASON).value, 0f);
        assertEquals(2f, byType.get(StatsCalculator.StatType.LONGEST_STREAK).value, 0f);
    }

    @Test
    public void seasonSummariesNewestFirst() throws Exception {
        StatsLoader loader = loaded();
        List seasons = SeasonCalculator.fromPreferences(context).buildSeasons(
                loader.getSessions(), loader.getRecords(), loader.getDayInfo());
        assertEquals(2, seasons.size());

        SeasonSummary latest = (SeasonSummary) seasons.get(0);
        assertEquals("2024/25", latest.getTitle());
        assertEquals(2024, latest.getStartYear());
        assertEquals(1, latest.getCount());

        SeasonSummary season = (SeasonSummary) seasons.get(1);
        assertEquals("2023/24", season.getTitle());
        assertEquals(AchievementsTest.time(2023, Calendar.AUGUST, 1, 0), season.getStartTime());
        assertEquals(AchievementsTest.time(2024, Calendar.AUGUST, 1, 0) - 1L, season.getEndTime());
        assertEquals(2, season.getCount());
        assertEquals(3, season.getSessionCount());
        assertEquals(57000f, season.getTotalDistance(), 0f);
        assertEquals(3000f, season.getTotalVertical(), 0f);
        assertEquals(62f, season.getTopSpeed(), 0f);
        assertEquals(1, season.getFastRunCount());
        assertEquals(1, season.getResortCount());
        assertEquals(1, season.getCountryCount());
        assertEquals(3 * 4 * 3600000L, season.getDuration());
        assertEquals(1600f, season.getMaxValue(), 0f);
        assertEquals(300f, season.getLongestRun(), 3f);
        assertFalse(season.getValues().isEmpty());
    }
}
