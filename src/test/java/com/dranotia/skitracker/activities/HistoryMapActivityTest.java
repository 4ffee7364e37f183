package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.session.RoutePoint;
import mapstubs.ShadowGoogleMapView;
import mapstubs.StandInGoogleMap;
import app.session.SkiSession;
import storage.SkiDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryMapActivityTest {

    private static final long ID = 1704448800000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeDatabase() throws Exception {
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void googleMapSettingOpensTheGoogleHistoryMap() {
        saveSession();
        SettingsPrefs.setMapType(context, 0);

        HistoryMapActivity start = Robolectric.buildActivity(HistoryMapActivity.class,
                new Intent(context, HistoryMapActivity.class).putExtra("session_id", ID)).setup().get();
        Intent forwarded = shadowOf(start).getNextStartedActivity();
        assertEquals(HistoryGoogleMapActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(ID, forwarded.getLongExtra("session_id", -1));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("history_map_type", 2).commit();
        HistoryGoogleMapActivity screen = Robolectric.buildActivity(HistoryGoogleMapActivity.class, forwarded).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // the map is made once laid out; once loaded it shows the session's track (outline and line), fitted
        RelativeLayout container = screen.findViewById(R.id.history_map_container);
        StandInGoogleMap map = ((ShadowGoogleMapView) Shadow.extract(container.getChildAt(0))).getStandIn();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        assertEquals(2, map.polylines.size());
        List<LatLng> track = map.polylines.get(1).getPoints();
        assertEquals(6, track.size());
        assertEquals(47.45, track.get(0).latitude, 1e-9);
        assertEquals(12.3925, track.get(5).longitude, 1e-9);
        assertEquals(47.4475, map.camera.target.latitude, 1e-6);
    }

    private void saveSession() {
        SkiDatabase database = SkiDatabase.getInstance(context);
        database.insertSkiSession(new SkiSession(ID, "Kitz", "", 0, 0f, 0f, 0f, 0f, 0f, 0L, 0L, 0L, 0L, 0f, 0f,
                0, 0, 0, 0f, 0f, 0f, 0, 0L));
        for (int i = 0; i < 6; i++) {
            database.insertRoutePoint(new RoutePoint(ID, 47.45 - i * 0.001, 12.39 + i * 0.0005, ID + i * 10000L,
                    2000 - i * 20, 30f, 30f, 0L, 0));
        }
    }

    @Test
    public void savedSessionOpensOnTheOsmMapWithItsTrackAndZoomButtonsAct() {
        saveSession();
        SettingsPrefs.setMapType(context, 1);

        // the history list starts HistoryMapActivity; the map setting picks the OpenStreetMap screen
        HistoryMapActivity start = Robolectric.buildActivity(HistoryMapActivity.class,
                new Intent(context, HistoryMapActivity.class).putExtra("session_id", ID)).setup().get();
        Intent forwarded = shadowOf(start).getNextStartedActivity();
        assertEquals(HistoryOSMMapActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(start.isFinishing());

        org.robolectric.android.controller.ActivityController<HistoryOSMMapActivity> controller =
                Robolectric.buildActivity(HistoryOSMMapActivity.class, forwarded).setup();
        HistoryOSMMapActivity screen = controller.get();
        RelativeLayout container = screen.findViewById(R.id.history_map_container);
        MapView map = (MapView) container.getChildAt(0);

        List<Polyline> lines = new ArrayList<>();
        int markers = 0;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) lines.add((Polyline) overlay);
            if (overlay instanceof Marker) markers++;
        }
        assertEquals(2, lines.size());
        assertEquals(6, lines.get(1).getActualPoints().size());
        assertEquals(47.45, lines.get(1).getActualPoints().get(0).getLatitude(), 1e-9);
        assertEquals(2, markers);

        // a second after loading, the map zooms to the track
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(map.getZoomLevelDouble() > 14);

        map.getController().setZoom(10.0);
        container.findViewById(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(11.0f, PreferenceManager.getDefaultSharedPreferences(context).getFloat("map_initial_zoom", 0f), 0.01f);
        assertEquals(11.0, map.getZoomLevelDouble(), 0.01);

        container.findViewById(4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(10.0, map.getZoomLevelDouble(), 0.01);

        // paused, the screen stops following the location; resumed, it follows again
        org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay location = null;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay) {
                location = (org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay) overlay;
            }
        }
        controller.pause();
        assertTrue(!location.isMyLocationEnabled());
        controller.resume();
        assertTrue(location.isMyLocationEnabled());
    }
}
