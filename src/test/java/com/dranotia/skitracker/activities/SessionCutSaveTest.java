package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SessionUtils;
import com.dranotia.skitracker.utils.TripSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.session.RoutePoint;
import app.session.SkiSession;
import storage.SkiDatabase;

/** The cut screen's hand-off (TripSelection, filled as SessionCutActivity fills it) and the two save screens. */
@RunWith(RobolectricTestRunner.class)
public class SessionCutSaveTest {

    private static final long ID = 1704448800000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private SkiDatabase database;
    private SkiSession original;
    private ArrayList<RoutePoint> points;

    @Before
    public void saveSession() throws Exception {
        // a previous test's stats refresh thread may have opened the database of its own application
        closeDatabase();
        database = SkiDatabase.getInstance(context);
        database.insertSkiSession(new SkiSession(ID, "Full day", "", 0, 0f, 0f, 0f, 0f, 0f, 0L, 0L, 0L, 0L, 0f, 0f,
                0, 0, 0, 0f, 0f, 0f, 0, 0L));
        for (int i = 0; i < 10; i++) {
            database.insertRoutePoint(new RoutePoint(ID, 47.45 - i * 0.001, 12.39, ID + i * 10000L, 2000 - i * 20,
                    30f, 30f, 0L, 0));
        }
        original = database.loadSkiSession(ID);
        points = database.getRoutesForSessionAsc(ID);
    }

    @After
    public void closeDatabase() throws Exception {
        TripSelection.getInstance(context).clear();
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void handOverCut(int start, int end) {
        ArrayList<RoutePoint> part = new ArrayList<>(points.subList(start, end + 1));
        SkiSession cut = new SkiSession(original);
        cut.setSessionName("Afternoon");
        cut = SessionUtils.analyzeSession(context, cut, part).session;
        TripSelection selection = TripSelection.getInstance(context);
        selection.clear();
        selection.addSession(original);
        selection.addSession(cut);
        selection.addPoints(points);
        selection.addPoints(part);
        selection.setStartIndex(start);
        selection.setEndIndex(end);
    }

    @Test
    public void cutSavedAsNewSessionKeepsTheOriginal() {
        handOverCut(3, 7);
        SaveSessionActivity screen = Robolectric.buildActivity(SaveSessionActivity.class).setup().get();
        screen.findViewById(R.id.save_new_button).performClick();

        assertTrue(screen.isFinishing());
        assertNotNull(database.loadSkiSession(ID));
        SkiSession cut = database.loadSkiSession(ID + 1);
        assertEquals("Afternoon", cut.getSessionName());
        ArrayList<RoutePoint> cutPoints = database.getRoutesForSessionAsc(ID + 1);
        assertEquals(5, cutPoints.size());
        assertEquals(ID + 30000L, cutPoints.get(0).getTime());
        assertEquals(ID + 70000L, cutPoints.get(4).getTime());
        assertEquals(40000L, cut.getActivityTime());
    }

    @Test
    public void cutReplacingTheOriginalDropsThePointsOutside() {
        handOverCut(2, 5);
        SaveSessionActivity screen = Robolectric.buildActivity(SaveSessionActivity.class).setup().get();
        screen.findViewById(R.id.save_replace_button).performClick();

        assertFalse(database.hasSession(ID + 1));
        SkiSession replaced = database.loadSkiSession(ID);
        assertEquals("Afternoon", replaced.getSessionName());
        assertEquals(30000L, replaced.getActivityTime());
        ArrayList<RoutePoint> left = database.getRoutesForSessionAsc(ID);
        assertEquals(4, left.size());
        assertEquals(ID + 20000L, left.get(0).getTime());
    }

    @Test
    public void splitInTwoSavesBothPartsAndRemovesTheOriginalWhenAsked() {
        int divIndex = 4;
        SkiSession first = new SkiSession(original);
        first.setSessionName("Full day 1");
        SkiSession second = new SkiSession(original);
        second.setSessionName("Full day 2");
        TripSelection selection = TripSelection.getInstance(context);
        selection.clear();
        selection.addSession(original);
        selection.addSession(SessionUtils.analyzeSession(context, first, new ArrayList<>(points.subList(0, divIndex + 1))).session);
        selection.addSession(SessionUtils.analyzeSession(context, second, new ArrayList<>(points.subList(divIndex, 10))).session);
        selection.addPoints(points);
        selection.setStartIndex(divIndex);

        SaveDoubleSessionActivity screen = Robolectric.buildActivity(SaveDoubleSessionActivity.class).setup().get();
        screen.findViewById(R.id.save_replace_button).performClick();

        assertNull(database.loadSkiSession(ID));
        assertEquals("Full day 1", database.loadSkiSession(ID + 1).getSessionName());
        assertEquals("Full day 2", database.loadSkiSession(ID + 2).getSessionName());
        assertEquals(5, database.getRoutesForSessionAsc(ID + 1).size());
        assertEquals(5, database.getRoutesForSessionAsc(ID + 2).size());
        assertEquals(40000L, database.loadSkiSession(ID + 1).getActivityTime());
    }
}
