package com.dranotia.skitracker.myskilife.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.resort.model.Resort;
import app.session.RoutePoint;
import app.session.SkiSession;
import app.store.ActivityRecord;
import app.store.ResortRepository;
import storage.SkiDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkiPassportTest {

    private Context context;
    private SkiDatabase database;

    @Before
    public void setUp() throws Exception {
        for (Class type : new Class[]{SkiDatabase.class, ResortRepository.class, StatsLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        database = SkiDatabase.getInstance(context);
    }

    // Track points {lat, lon, altitude}, one minute apart
    private long save(long id, double[]... fixes) {
        List points = new ArrayList();
        for (int i = 0; i < fixes.length; i++) {
            points.add(new RoutePoint(id, fixes[i][0], fixes[i][1], id + i * 60000L, fixes[i][2], 20f, 40f, id, 0));
        }
        database.saveSkiSession(new SkiSession(id, "Day", "", 0, 40f, 20f, 3000f, 1000f, 4000f, 3600000L,
                1800000L, 900000L, 900000L, 2500f, 1800f, null, 3, 2, 12, 0f, 0f, 0f, 0, 0L, points));
        return id;
    }

    @Test
    public void findsTheVisitedResortsAndCountriesFromTheTracks() {
        long zermatt1 = save(AchievementsTest.time(2024, Calendar.JANUARY, 15, 10),
                new double[]{45.980, 7.75, 2500}, new double[]{45.981, 7.75, 2400}, new double[]{45.982, 7.75, 2300});
        long zermatt2 = save(AchievementsTest.time(2024, Calendar.JANUARY, 16, 10),
                new double[]{45.980, 7.75, 2500}, new double[]{45.981, 7.75, 2450}, new double[]{45.982, 7.75, 2400});
        // four fixes in St. Anton, two (too few to count) in Zermatt, one outside any resort
        long arlberg = save(AchievementsTest.time(2024, Calendar.FEBRUARY, 2, 10),
                new double[]{47.130, 10.25, 2000}, new double[]{47.131, 10.25, 1950}, new double[]{47.132, 10.25, 1900},
                new double[]{47.133, 10.25, 1850}, new double[]{45.980, 7.75, 2500}, new double[]{45.981, 7.75, 2400},
                new double[]{40.0, 0.0, 0});

        // the service works out each saved session; a backup import works out all of them
        VisitRecalculator.evaluate(context, zermatt1);
        VisitRecalculator.recalculateAll(context);

        List visits = database.getAllResortVisits();
        assertEquals(3, visits.size());
        Map<Long, Long> resortOfSession = new HashMap<>();
        for (Object o : visits) {
            ActivityRecord visit = (ActivityRecord) o;
            resortOfSession.put(visit.getSessionId(), visit.getResortId());
            if (visit.getSessionId() == zermatt1) {
                assertEquals(200f, visit.getVerticalM(), 0.5f);
                assertEquals(222f, visit.getDistanceM(), 2f);
                assertEquals(zermatt1, visit.getFirstTs());
                assertEquals(zermatt1 + 120000L, visit.getLastTs());
            }
        }
        assertEquals(Long.valueOf(1), resortOfSession.get(zermatt1));
        assertEquals(Long.valueOf(1), resortOfSession.get(zermatt2));
        assertEquals(Long.valueOf(2), resortOfSession.get(arlberg));

        // the passport: resorts with their days, countries, the one a free user keeps open
        Map resortsById = new HashMap();
        for (long id : new long[]{1, 2}) {
            resortsById.put(id, ResortRepository.getInstance(context).getResort(id));
        }
        ResortSummarizer summarizer = new ResortSummarizer();
        List summaries = summarizer.summarize(visits, resortsById);
        assertEquals(2, summaries.size());
        assertEquals(new HashSet<>(Arrays.asList("AT", "CH")), summarizer.collectCountries(summaries));
        ResortSummarizer.ResortSummary open = ResortSummarizer.findLongestSummary(summaries);
        assertEquals(2L, open.resortId); // the latest visit
        ResortSummarizer.ResortSummary zermatt = (ResortSummarizer.ResortSummary) summaries.get(1 - summaries.indexOf(open));
        assertEquals(1L, zermatt.resortId);
        assertEquals("Zermatt", zermatt.name);
        assertEquals(2, zermatt.dayCount);
        assertEquals(300f, zermatt.totalVertical, 1f);

        // a track edited out of the resort loses its visit
        for (Object point : database.getRoutesForSession(zermatt2)) {
            database.deleteRoute(((RoutePoint) point).getId());
        }
        VisitRecalculator.recalculateSession(context, zermatt2);
        assertEquals(2, database.getAllResortVisits().size());
    }
}
