package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.AppUtils;
import app.ride.TrackRecorder;
import app.session.TrackPoint;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.activities.SettingsActivity;
import com.dranotia.skitracker.services.SkiService;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.views.ExaV2GraphView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import gps.GpsFix;
import listeners.SpeedListener;
import mapstubs.ShadowMapLibreMapView;
import mapstubs.ShadowMapLibreStyleParts;
import mapstubs.ShadowSupportMapFragment;
import mapstubs.StandInGoogleMap;
import mapstubs.StandInNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The live map page (Google's or OpenStreetMap's): SkiService's track on the map and in the chart, the map-type dialog and the map style setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSupportMapFragment.class, ShadowMapLibreMapView.class, ShadowMapLibreStyleParts.ShadowSource.class,
        ShadowMapLibreStyleParts.ShadowGeoJsonSource.class, ShadowMapLibreStyleParts.ShadowRasterSource.class,
        ShadowMapLibreStyleParts.ShadowLayer.class, ShadowMapLibreStyleParts.ShadowLineLayer.class,
        ShadowMapLibreStyleParts.ShadowSymbolLayer.class, ShadowMapLibreStyleParts.ShadowRasterLayer.class},
        instrumentedPackages = "org.maplibre.android")
public class LiveMapTest {

    private static final double[][] TRACK = {{46.000, 7.000, 2000}, {46.001, 7.000, 1990}, {46.002, 7.001, 1975}, {46.003, 7.002, 1950}};

    private SkiService service;
    private MainActivity activity;

    /** MainActivity bound to a SkiService whose recorder holds TRACK, on the map page of map type 0 (Google) or 1 (OpenStreetMap). */
    private BaseMapFragment openTheMap(int mapType) {
        // the device's networks, named as Android names them (SkiService reads them when created)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
        SettingsPrefs.setMapType(RuntimeEnvironment.getApplication(), mapType);
        service = Robolectric.buildService(SkiService.class).create().get();
        TrackRecorder recorder = ReflectionHelpers.getField(service, "trackRecorder");
        long time = System.currentTimeMillis();
        for (int i = 0; i < TRACK.length; i++) {
            recorder.addFix(new GpsFix("gps", TRACK[i][0], TRACK[i][1], 5, 9, (float) TRACK[i][2]), time + i * 5000L, TRACK[i][2], 5f, 0);
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SkiService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        return mapPage();
    }

    /** The map page MainActivity shows now. */
    private BaseMapFragment mapPage() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseMapFragment) {
                return (BaseMapFragment) f;
            }
        }
        throw new AssertionError("no live map page");
    }

    /** A new fix, as the service takes it: on its track and handed to the map through its map listener. */
    private void newFix(double latitude, double longitude, float altitude) {
        TrackRecorder recorder = ReflectionHelpers.getField(service, "trackRecorder");
        recorder.addFix(new GpsFix("gps", latitude, longitude, 5, 9, altitude), System.currentTimeMillis() + 30000L, altitude, 5f, 0);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ReflectionHelpers.setField(service, "lastLocation", location);
        SpeedListener mapListener = ReflectionHelpers.getField(service, "mapListener");
        mapListener.onLocationUpdate(latitude, longitude);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static StandInGoogleMap map(GoogleMapFragment screen) {
        assertNotNull(screen.mapFragment);
        return ((ShadowSupportMapFragment) Shadow.extract(screen.mapFragment)).getStandIn();
    }

    @Test
    public void liveMapShowsTheTrackAndFitsTheCameraToIt() {
        StandInGoogleMap map = map((GoogleMapFragment) openTheMap(0));
        assertEquals(2, map.polylines.size()); // outline and line
        PolylineOptions line = map.polylines.get(1);
        List<LatLng> points = line.getPoints();
        assertEquals(TRACK.length, points.size());
        for (int i = 0; i < TRACK.length; i++) {
            assertEquals(TRACK[i][0], points.get(i).latitude, 1e-9);
            assertEquals(TRACK[i][1], points.get(i).longitude, 1e-9);
        }
        assertEquals((TRACK[0][0] + TRACK[3][0]) / 2, map.camera.target.latitude, 1e-6);
    }

    @Test
    public void mapTypeDialogChangesTheMap() {
        GoogleMapFragment screen = (GoogleMapFragment) openTheMap(0);
        StandInGoogleMap map = map(screen);
        screen.getView().findViewById(R.id.map_type_fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        LinearLayout googleTypes = dialog.findViewById(R.id.containerStandard);
        googleTypes.getChildAt(2).performClick(); // satellite
        assertEquals(2, map.mapType); // GoogleMap.MAP_TYPE_SATELLITE
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(screen.getContext()).getInt("map_type", -1));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void mapStyleChosenInTheSettingsColoursTheMap() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_map_style_row).performClick();
        ListView styles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Dark", styles.getAdapter().getItem(3));
        styles.performItemClick(styles.getAdapter().getView(3, null, styles), 3, 3);
        assertEquals("Dark", ((TextView) settings.findViewById(R.id.settings_map_style_value)).getText().toString());

        assertNotNull(map((GoogleMapFragment) openTheMap(0)).style); // the dark map style
    }

    @Test
    public void chartFollowsTheTrack() {
        assertChartFollowsTheTrack(openTheMap(0));
    }

    private void assertChartFollowsTheTrack(BaseMapFragment screen) {
        ExaV2GraphView plot = (ExaV2GraphView) screen.chartView.getChildAt(0);
        List<TrackPoint> shown = plot.getElevationValues();
        assertEquals(TRACK.length, shown.size());
        assertEquals(TRACK[0][2], shown.get(0).getAltitude(), 0.01);
        assertEquals(TRACK[3][2], plot.getBottomPoint() + 0, 100); // range padded to 100 m around the track

        // a new point on the service's track: the service's map listener (set by MainActivity) puts it on the chart
        newFix(46.004, 7.003, 1930f);
        assertEquals(TRACK.length + 1, plot.getElevationValues().size());
        assertEquals(1930, plot.getElevationValues().get(TRACK.length).getAltitude(), 0.01);
    }

    @Test
    public void chartPositionMarkerShowsAgainAfterTheRouteIsRedrawn() {
        GoogleMapFragment screen = (GoogleMapFragment) openTheMap(0);
        StandInGoogleMap map = map(screen);
        List<TrackPoint> shown = ((ExaV2GraphView) screen.chartView.getChildAt(0)).getElevationValues();
        screen.onPointSelected(shown.get(1));
        assertEquals(1, map.markers.size());

        newFix(46.004, 7.003, 1930f); // the route is drawn anew on a cleared map
        screen.onPointSelected(shown.get(2));
        assertEquals(1, map.markers.size());
        assertEquals(TRACK[2][0], map.markers.get(0).getPosition().latitude, 1e-9);
    }

    // OPENSTREETMAP (map type 1: MapLibre) ///////////////////////////////////////////////////////////////

    private static ShadowMapLibreMapView mapLibre(BaseMapFragment screen) {
        return Shadow.extract(ReflectionHelpers.getField(screen, "mapView"));
    }

    private static List<Point> trackOn(Style style) {
        assertEquals("source-track", ((LineLayer) style.getLayer("layer-track")).getSourceId());
        Feature track = (Feature) ShadowMapLibreStyleParts.dataOf(style.getSource("source-track"));
        return ((LineString) track.geometry()).coordinates();
    }

    @Test
    public void osmMapShowsTheTrackAndTheCameraFollowsThePosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the map shows the position
        BaseMapFragment screen = openTheMap(1);
        assertTrue(screen instanceof MapLibreMapFragment);
        Style style = mapLibre(screen).getMap().getStyle();
        List<Point> points = trackOn(style);
        assertEquals(TRACK.length, points.size());
        for (int i = 0; i < TRACK.length; i++) {
            assertEquals(TRACK[i][0], points.get(i).latitude(), 1e-9);
            assertEquals(TRACK[i][1], points.get(i).longitude(), 1e-9);
        }
        StandInNativeMap map = mapLibre(screen).getNativeMap();
        assertEquals((TRACK[0][0] + TRACK[3][0]) / 2, map.camera.target.getLatitude(), 1e-6); // fitted to the track

        newFix(46.010, 7.010, 1930f);
        assertEquals(TRACK.length + 1, trackOn(style).size());
        assertEquals(46.010, map.camera.target.getLatitude(), 1e-6); // the camera follows the position
        assertEquals(7.010, map.camera.target.getLongitude(), 1e-6);
    }

    @Test
    public void mapTypeDialogSwitchesBetweenGoogleAndOpenStreetMap() {
        BaseMapFragment screen = openTheMap(1);
        screen.getView().findViewById(R.id.map_type_fab).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.containerStandard)).getChildAt(1).performClick(); // Google, normal
        assertEquals(0, SettingsPrefs.getMapType(activity));
        screen = mapPage();
        assertTrue(screen instanceof GoogleMapFragment);

        screen.getView().findViewById(R.id.map_type_fab).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.containerSatellite)).getChildAt(0).performClick(); // OSM, terrain
        assertEquals(1, SettingsPrefs.getMapType(activity));
        screen = mapPage();
        assertTrue(screen instanceof MapLibreMapFragment);
        assertTrue(mapLibre(screen).getNativeMap().styleJson.contains("tile.opentopomap.org"));
    }

    @Test
    public void osmChartFollowsTheTrack() {
        assertChartFollowsTheTrack(openTheMap(1));
    }

    @Test
    public void slopesLayerFollowsItsSetting() {
        AppUtils.setPremiumPurchased(RuntimeEnvironment.getApplication(), true); // the slopes are a full-version option
        BaseMapFragment screen = openTheMap(1);
        Style style = mapLibre(screen).getMap().getStyle();
        assertEquals("none", style.getLayer("layer-slopes").getVisibility().getValue());

        screen.getView().findViewById(R.id.map_type_fab).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.containerSimple)).getChildAt(0).performClick();
        assertTrue(SettingsPrefs.isSlopes(activity));
        assertEquals("visible", style.getLayer("layer-slopes").getVisibility().getValue());
    }
}
