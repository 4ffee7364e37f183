package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SessionUtils;
import com.dranotia.skitracker.utils.TripSelection;
import com.dranotia.skitracker.views.SessionCutControl;

import mapstubs.ShadowSupportMapFragment;
import mapstubs.StandInGoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.session.RoutePoint;
import app.session.SkiSession;
import storage.SkiDatabase;

/** The cut and split screen (SessionCutActivity) and the two save screens it hands over to through TripSelection. */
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        database = SkiDatabase.getInstance(context);
        database.insertSkiSession(new SkiSession(ID, "Full day", "", 0, 0f, 0f, 0f, 0f, 0f, 0L, 0L, 0L, 0L, 0f, 0f,
                0, 0, 0, 0f, 0f, 0f, 0, 0L));
        for (int i = 0; i < 12; i++) {
            database.insertRoutePoint(new RoutePoint(ID, 47.45 - i * 0.001, 12.39, ID + i * 10000L, 2000 - i * 20,
                    30f, 30f, 0L, 0));
        }
        original = database.loadSkiSession(ID);
        points = database.getRoutesForSessionAsc(ID);
    }

    @After
    public void closeDatabase() throws Exception {
        // each save starts a stats refresh thread (SessionUtils) on the database: let it end with its test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(SessionUtils.class.getName())) {
                    thread.join(10_000);
                    break;
                }
            }
        }
        TripSelection.getInstance(context).clear();
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The cut screen of the saved session, once its map has loaded the track. */
    private SessionCutActivity openCutScreen(long sessionId) {
        SessionCutActivity screen = Robolectric.buildActivity(SessionCutActivity.class,
                new Intent(context, SessionCutActivity.class).putExtra("session_id", sessionId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Drags the chart's marker at x to point i of the track, the chart drawn as the finger moves. */
    private static void drag(SessionCutControl chart, float x, int i) {
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, chartX(chart, i), 50, 0));
        drawn(chart);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, chartX(chart, i), 50, 0));
    }

    /** Where the chart draws point i of the evenly spaced track: between its side paddings (15dp). */
    private static float chartX(SessionCutControl chart, int i) {
        float side = 15 * chart.getResources().getDisplayMetrics().density;
        return side + (chart.getWidth() - 2 * side) * i / 11f;
    }

    private static void drawn(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cutMarkersMovedAndSavedAsANewSessionBesideTheOriginal() {
        SessionCutActivity screen = openCutScreen(ID);
        SessionCutControl chart = screen.findViewById(R.id.slider);
        StandInGoogleMap map = ((ShadowSupportMapFragment) Shadow.extract(
                screen.getSupportFragmentManager().findFragmentById(R.id.cut_map))).getStandIn();
        assertEquals(12, map.polylines.get(0).getPoints().size());
        drawn(chart);

        drag(chart, chartX(chart, 0), 3);
        drag(chart, chartX(chart, 11), 8);
        screen.findViewById(R.id.cutButton).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaveSessionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SaveSessionActivity save = Robolectric.buildActivity(SaveSessionActivity.class, next).setup().get();
        save.findViewById(R.id.save_new_button).performClick();

        ArrayList<RoutePoint> cutPoints = database.getRoutesForSessionAsc(ID + 1);
        assertEquals(6, cutPoints.size());
        assertEquals(ID + 30000L, cutPoints.get(0).getTime());
        assertEquals(ID + 80000L, cutPoints.get(5).getTime());
        assertEquals(50000L, database.loadSkiSession(ID + 1).getActivityTime());
        // the original keeps all its points
        assertEquals(12, database.getRoutesForSessionAsc(ID).size());
        assertEquals("Full day", database.loadSkiSession(ID).getSessionName());
    }

    @Test
    public void splitSavedAsTwoSessionsThatTogetherHoldThePoints() {
        SessionCutActivity screen = openCutScreen(ID);
        SessionCutControl chart = screen.findViewById(R.id.slider);
        drawn(chart);
        screen.findViewById(R.id.divideModeBtn).performClick();
        drawn(chart);
        // the split marker starts in the middle
        drag(chart, chart.getWidth() / 2f, 4);
        screen.findViewById(R.id.cutButton).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaveDoubleSessionActivity.class.getName(), next.getComponent().getClassName());
        SaveDoubleSessionActivity save = Robolectric.buildActivity(SaveDoubleSessionActivity.class, next).setup().get();
        save.findViewById(R.id.save_new_button).performClick();

        // the split point ends the first part (SessionUtils.divideSession puts it there only)
        ArrayList<RoutePoint> first = database.getRoutesForSessionAsc(ID + 1);
        ArrayList<RoutePoint> second = database.getRoutesForSessionAsc(ID + 2);
        assertEquals(5, first.size());
        assertEquals(ID + 40000L, first.get(4).getTime());
        assertEquals(7, second.size());
        assertEquals(ID + 50000L, second.get(0).getTime());
        // kept: the original with all its points
        assertEquals(12, database.getRoutesForSessionAsc(ID).size());
    }

    @Test
    public void anUnknownSessionClosesTheCutScreen() {
        assertTrue(openCutScreen(ID + 99).isFinishing());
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
        selection.addSession(SessionUtils.analyzeSession(context, second, new ArrayList<>(points.subList(divIndex, 12))).session);
        selection.addPoints(points);
        selection.setStartIndex(divIndex);

        SaveDoubleSessionActivity screen = Robolectric.buildActivity(SaveDoubleSessionActivity.class).setup().get();
        screen.findViewById(R.id.save_replace_button).performClick();

        assertNull(database.loadSkiSession(ID));
        assertEquals("Full day 1", database.loadSkiSession(ID + 1).getSessionName());
        assertEquals("Full day 2", database.loadSkiSession(ID + 2).getSessionName());
        assertEquals(5, database.getRoutesForSessionAsc(ID + 1).size());
        assertEquals(7, database.getRoutesForSessionAsc(ID + 2).size());
        assertEquals(40000L, database.loadSkiSession(ID + 1).getActivityTime());
    }
}
