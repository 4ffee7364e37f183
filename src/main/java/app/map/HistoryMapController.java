/*
 * Shows one recorded track on a MapLibre map inside the history screen's RelativeLayout. The map
 * has raster base tiles picked by map type, an optional slopes overlay, a bordered line for the
 * smoothed track, start, finish and position markers, and on-screen zoom and fit buttons. onCreate
 * adds a MapView and waits for it asynchronously. MapReadyCallback then stores the map, reads the
 * saved map type and loads a style. When the style is ready it builds images, layers and controls,
 * pushes the activity's track and schedules a fit. Track and position updates are dropped until
 * styleLoaded is set. Changing the type saves it and rebuilds the style, repainting from the
 * cached track and marker points.
 */
package app.map;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.HistoryMapActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.MapTypeLabels;
import com.dranotia.skitracker.utils.SettingsPrefs;

import app.session.RoutePoint;
import app.session.TrackPoint;
import geo.GeoPoint;
import app.config.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.MapLibre;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.TileSet;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

/**
 * Holds the map, the current style and the last drawn track and markers, so a style swap can
 * redraw them without new input.
 */
public class HistoryMapController extends TrackMapBase{
    /**
     * Stays NORMAL until loadMapType reads the saved ordinal in onMapReady.
     */
    MapType mapType = MapType.NORMAL;
    final HistoryMapActivity activity;
    /**
     * Set only in onStyleLoaded; onTrackChanged, onPositionChanged and refreshTheme do nothing
     * until it is true.
     */
    boolean styleLoaded;
    private MapView mapView;
    private GeoPoint positionPoint;
    /**
     * The smoothed closed-loop point list from TrackSmoother, not the raw route points;
     * updateTrackSource redraws it after a style swap.
     */
    private List track;
    private GeoPoint startPoint;
    private GeoPoint finishPoint;
    /**
     * Null until onMapReady, and most public methods return early while it is null.
     */
    MapLibreMap map;
    /**
     * Replaced on every style load; the sources and layers are looked up in it by their string
     * ids.
     */
    Style style;
    private TextView infoText;
    private final RelativeLayout container;
    final MapLoadListener listener;

    /**
     * Stores its arguments only; the map view is not created until onCreate.
     */
    public HistoryMapController(HistoryMapActivity activity, RelativeLayout container, MapLoadListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    /**
     * Adds three 39 dp buttons stacked at the bottom right: minus at the bottom, plus above it,
     * fit above plus. It is called once, from onStyleLoaded, and reads the map field, so
     * onMapReady must already have set it.
     */
    void addMapControls() {
        RelativeLayout.LayoutParams lp_zoomout = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()));
        lp_zoomout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        lp_zoomout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        lp_zoomout.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin_side), (int) activity.getResources().getDimension(R.dimen.margin_side));
        ImageView zoomout = new ImageView(activity);
        // Ids 4 and 3 are the anchors for the ABOVE rules below. Changing either one breaks the
        // vertical stack.
        zoomout.setId(4);
        zoomout.setImageResource(R.drawable.ic_minus);
        zoomout.setBackgroundResource(R.drawable.background_map_control);
        zoomout.setLayoutParams(lp_zoomout);
        zoomout.setOnClickListener(v -> zoomOut(v));

        RelativeLayout.LayoutParams lp_zoomin = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()));
        // Anchors to id 4 (zoom out), so plus sits directly above minus.
        lp_zoomin.addRule(RelativeLayout.ABOVE, 4);
        lp_zoomin.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        lp_zoomin.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin_side), 0);
        ImageView zoomin = new ImageView(activity);
        zoomin.setId(3);
        zoomin.setImageResource(R.drawable.ic_plus);
        zoomin.setBackgroundResource(R.drawable.background_map_control);
        zoomin.setLayoutParams(lp_zoomin);
        zoomin.setOnClickListener(v -> zoomIn(v));

        RelativeLayout.LayoutParams lp_fit = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()));
        // Anchors to id 3 (zoom in), so the fit button sits on top, with a small bottom margin.
        lp_fit.addRule(RelativeLayout.ABOVE, 3);
        lp_fit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        lp_fit.setMargins((int) activity.getResources().getDimension(R.dimen.margin), 0, (int) activity.getResources().getDimension(R.dimen.margin_side), (int) activity.getResources().getDimension(R.dimen.margin_side_small));
        ImageView fit = new ImageView(activity);
        fit.setId(5);
        fit.setImageResource(R.drawable.frame_map);
        fit.setBackgroundResource(R.drawable.background_map_control);
        fit.setLayoutParams(lp_fit);
        fit.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fit.setClickable(true);
        fit.setOnClickListener(v -> onFitClick(v));

        container.addView(zoomout);
        container.addView(zoomin);
        container.addView(fit);
        // The callback stores whatever zoom the map is showing, so gesture zooms are kept as well
        // as button zooms.
        map.b(() -> saveZoom());
    }

    /**
     * Builds the overlay for a freshly loaded style: slopes raster, empty track and marker
     * sources, then two line layers and a symbol layer on those sources. setSourceTrack,
     * updateMarkers and clearSource depend on the source ids used here.
     */
    void addLayers(Style style) {
        // Slopes come from a public raster tile service with 256-pixel tiles, separate from the
        // base-map source in MapStyles.
        RasterSource slopesSource = new RasterSource("source-slopes",
                new TileSet("tileset", "https://tile.waymarkedtrails.org/slopes/{z}/{x}/{y}.png"), 256);
        style.f(slopesSource);
        style.c(new RasterLayer("layer-slopes", "source-slopes")
                .h(PropertyFactory.u(0.85f)));
        // Initial visibility follows the saved slopes setting; refreshTheme reapplies it later.
        setSlopesVisible(style, SettingsPrefs.isSlopes(activity));

        // Both sources start empty and are filled later by setSourceTrack and updateMarkers.
        style.f(new GeoJsonSource("source-track", FeatureCollection.fromFeatures(new Feature[]{})));
        style.f(new GeoJsonSource("source-markers", FeatureCollection.fromFeatures(new Feature[]{})));

        // The border and the track line both read source-track. Their colours are resolved from
        // the theme only here, when the layers are built.
        style.c(new LineLayer("layer-track-border", "source-track")
                .h(PropertyFactory.r(colorHex(getTrackBorderColor())),
                        PropertyFactory.t(6f),
                        PropertyFactory.q("round"),
                        PropertyFactory.s("round")));

        style.c(new LineLayer("layer-track", "source-track")
                .h(PropertyFactory.r(colorHex(getTrackColor())),
                        PropertyFactory.t(4f),
                        PropertyFactory.q("round"),
                        PropertyFactory.s("round")));

        // The "{icon}" token reads each feature's icon property, which markerFeature sets to one
        // of the image ids registered in loadMarkerImages.
        style.c(new SymbolLayer("layer-markers", "source-markers")
                .h(PropertyFactory.k("{icon}"),
                        PropertyFactory.h(true),
                        PropertyFactory.j(true),
                        PropertyFactory.i("center")));
    }

    /**
     * Picks a ceiling of 16 for TERRAIN and HYBRID and 19 for other types. If the current zoom is
     * higher, for example 18 after switching to TERRAIN, it is reset to 16.
     */
    void updateZoomLimits(MapType type) {
        if (map == null) {
            return;
        }
        double maxZoom;
        if (type == MapType.TERRAIN || type == MapType.HYBRID) {
            maxZoom = 16.0;
        } else {
            maxZoom = 19.0;
        }
        map.g0(maxZoom);
        // bring the current camera back within the new zoom limit
        if (map.s().zoom > maxZoom) {
            map.i(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder(map.s()).f(maxZoom).b()
            ));
        }
    }

    // --- private ---

    private int getTrackBorderColor() {
        // The "theme" preference defaults to index 0. Only GOLD picks the gold border; every other
        // theme gets the standard one.
        ColorTheme ct = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", 0));
        switch (ct) {
            case GOLD: return R.color.side_track_border_color_gold;
            default:   return R.color.side_track_border_color;
        }
    }

    /**
     * Takes min and max latitude and longitude over the list, skipping null entries and casting
     * the others to RoutePoint. For (46.1, 7.2) and (46.3, 7.0) the corners are (46.3, 7.2) and
     * (46.1, 7.0).
     */
    private LatLngBounds computeBounds(List list) {
        double lat_min = 0, lat_max = 0, lon_min = 0, lon_max = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                double lat = ((RoutePoint) list.get(i)).getLatitude();
                double lon = ((RoutePoint) list.get(i)).getLongitude();
                if (i == 0 || lat > lat_max) lat_max = lat;
                if (i == 0 || lat < lat_min) lat_min = lat;
                if (i == 0 || lon < lon_min) lon_min = lon;
                if (i == 0 || lon > lon_max) lon_max = lon;
            }
        }
        return new LatLngBounds.Builder().include(new LatLng(lat_max, lon_max)).include(new LatLng(lat_min, lon_min)).a();
    }

    /**
     * The whole style is a raster base map from MapStyles. The callback gets the new Style once
     * loading finishes, and the caller adds the overlay layers.
     */
    void setMapStyle(MapType type, StyleCallback callback) {
        String tileUrl = MapStyles.tileUrl(type);
        map.setStyle(new Style.Builder()
                .f(MapStyles.rasterStyleJson(tileUrl)), (Style s) -> callback.onStyleReady(s));
    }

    /**
     * Does nothing before a style exists. An existing source is emptied rather than removed, so
     * its layers stay in place for the next update.
     */
    private void clearSource(String id) {
        if (style == null) {
            return;
        }
        GeoJsonSource s = (GeoJsonSource) style.i(id);
        if (s != null) {
            s.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{}));
        }
    }

    private String colorHex(int res) {
        // The mask drops the alpha byte, so a resource colour of 0xFF3366CC becomes "#3366CC".
        int rgb = activity.getResources().getColor(res) & 0x00FFFFFF;
        return String.format("#%06X", rgb);
    }

    // --- private event handlers ---

    private void zoomOut(View v) {
        if (map == null) return;
        // Steps one level out with a floor of 2; for example, 2.5 becomes 2.0 rather than 1.5. The
        // target zoom is saved at once, not the zoom the map ends on.
        double zoom = Math.max(2.0, map.s().zoom - 1);
        map.j(
                CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.s()).f(zoom).b()), 500
        );
        SettingsPrefs.setMapZoom(activity, (float) zoom);
    }

    private void zoomIn(View v) {
        if (map == null) return;
        // Steps one level in, capped at a fixed 19 whatever map type is active.
        double zoom = Math.min(19.0, map.s().zoom + 1);
        map.j(
                CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(map.s()).f(zoom).b()), 500
        );
        SettingsPrefs.setMapZoom(activity, (float) zoom);
    }

    private void onFitClick(View v) {
        fitTrack();
    }

    /**
     * Persists the zoom the map is showing; moveCamera reads it back when following the position.
     */
    private void saveZoom() {
        if (map != null) {
            SettingsPrefs.setMapZoom(activity, (float) map.s().zoom);
        }
    }

    /**
     * Re-runs the overlay setup after a map-type switch. The style is stored first because
     * setSourceTrack and updateMarkers read the field. addLayers must run before
     * updateTrackSource, because the track and marker sources exist only once it has added them.
     */
    private void applyStyle(Style s) {
        this.style = s;
        loadMarkerImages(s);
        addLayers(s);
        updateTrackSource();
    }

    private Feature markerFeature(GeoPoint p, String iconId) {
        // fromLngLat takes longitude first, the reverse of GeoPoint's field order.
        Feature f = Feature.fromGeometry(Point.fromLngLat(p.longitude, p.latitude));
        f.addStringProperty("icon", iconId);
        return f;
    }

    /**
     * The track is drawn only if one was cached; the markers are rebuilt either way.
     */
    private void updateTrackSource() {
        if (track != null) {
            setSourceTrack("source-track", track);
        }
        updateMarkers();
    }

    // --- helpers ---

    void loadMarkerImages(Style s) {
        loadImage(s, "img-position-marker", R.drawable.ic_position_marker);
        loadImage(s, "img-start-marker", R.drawable.ic_start_marker);
        loadImage(s, "img-finish-marker", R.drawable.ic_finish_marker);
    }

    /**
     * Decode failures are skipped: a null bitmap is not registered, and an exception is only
     * logged, so the map keeps loading.
     */
    private void loadImage(Style s, String id, int resId) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), resId);
            if (bmp != null) {
                s.a(id, bmp);
            }
        } catch (Exception e) {
            Log.w("MapLibreMapProvider", "Could not load image " + id, e);
        }
    }

    private int getTrackColor() {
        ColorTheme ct = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", 0));
        switch (ct) {
            case GOLD: return R.color.side_track_color_gold;
            default:   return R.color.side_track_color;
        }
    }

    /**
     * infoText is found in onCreate and stays null before that. The label combines the current map
     * type and the slopes setting.
     */
    void updateInfoText() {
        if (infoText == null) {
            return;
        }
        infoText.setText(
                MapTypeLabels.getMapTypeLabel(activity,
                        mapType,
                        SettingsPrefs.isSlopes(activity)
                )
        );
    }

    /**
     * Entries must be GeoPoint, so this takes the smoothed track, not raw RoutePoints. The whole
     * list becomes one LineString feature. Null or empty lists leave the source unchanged.
     */
    private void setSourceTrack(String sourceId, List list) {
        if (style == null || list == null || list.isEmpty()) {
            return;
        }
        GeoJsonSource s = (GeoJsonSource) style.i(sourceId);
        if (s == null) {
            return;
        }
        List<Point> points = new ArrayList<>();
        for (Object o : list) {
            GeoPoint p = (GeoPoint) o;
            points.add(Point.fromLngLat(p.longitude, p.latitude));
        }
        s.setGeoJson(Feature.fromGeometry(LineString.fromLngLats(points)));
    }

    /**
     * Rebuilds the whole marker set from start, finish and position, including only those that are
     * set, so no stale marker stays behind.
     */
    private void updateMarkers() {
        if (style == null) {
            return;
        }
        List<Feature> features = new ArrayList<>();
        if (startPoint != null) {
            features.add(markerFeature(startPoint, "img-start-marker"));
        }
        if (finishPoint != null) {
            features.add(markerFeature(finishPoint, "img-finish-marker"));
        }
        if (positionPoint != null) {
            features.add(markerFeature(positionPoint, "img-position-marker"));
        }
        GeoJsonSource ms = (GeoJsonSource) style.i("source-markers");
        if (ms != null) {
            ms.setGeoJson(FeatureCollection.fromFeatures(features));
        }
    }

    /**
     * A missing layer is ignored, so this is harmless on a style built without addLayers.
     */
    private void setSlopesVisible(Style s, boolean visible) {
        Layer layer = s.h("layer-slopes");
        if (layer != null) {
            layer.g(PropertyFactory.v(visible ? "visible" : "none"));
        }
    }

    /**
     * The stored value is an enum ordinal written by setMapType. The default 1 is whichever
     * constant is second in MapType. An out-of-range value falls back to NORMAL.
     */
    void loadMapType() {
        int ordinal = PreferenceManager.getDefaultSharedPreferences(activity).getInt("history_map_type", 1);
        MapType[] types = MapType.values();
        if (ordinal < 0 || ordinal >= types.length) {
            mapType = MapType.NORMAL;
        } else {
            mapType = types[ordinal];
        }
    }

    // --- public API ---

    public void moveCamera(GeoPoint p) {
        // Centres on p at the stored zoom, with 1000 passed as the duration argument, then writes
        // that same stored zoom back.
        if (map == null) {
            return;
        }
        map.j(
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder(map.s())
                                .target(new LatLng(p.latitude, p.longitude))
                                .f(SettingsPrefs.getMapZoom(activity))
                                .b()
                ), 1000
        );
        SettingsPrefs.setMapZoom(activity, SettingsPrefs.getMapZoom(activity));
    }

    /**
     * Returns false with no map, a null or empty list, or any exception, such as a non-RoutePoint
     * entry failing the cast in computeBounds. Otherwise it frames the bounds with 55 dp padding
     * and returns true.
     */
    public boolean fitBounds(List list) {
        if (map == null || list == null || list.isEmpty()) {
            return false;
        }
        try {
            LatLngBounds bounds = computeBounds(list);
            if (bounds == null) {
                return false;
            }
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, activity.getResources().getDisplayMetrics());
            map.i(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void fitTrack() {
        // Always fits the activity's raw trackPoints, not the smoothed track, so the frame follows
        // the recorded points.
        fitBounds(activity.trackPoints);
    }

    @Override
    public void onTrackChanged(List list) {
        // Calls before the style loads are dropped; onStyleLoaded replays activity.trackPoints to
        // catch up.
        if (!styleLoaded) {
            return;
        }
        if (list == null || list.isEmpty()) {
            clearSource("source-track");
            return;
        }
        // Entries are cast to RoutePoint and copied into GeoPoints.
        List gps = new ArrayList();
        for (app.session.RoutePoint p : (List<app.session.RoutePoint>) list) {
            gps.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
        }
        // The smoother gets a fresh copy because it adds and removes entries in the list it is
        // given. Start and finish still come from the unsmoothed gps list.
        track = TrackSmoother.smoothTrack(new ArrayList(gps));
        startPoint = (GeoPoint) gps.get(0);
        finishPoint = (GeoPoint) gps.get(gps.size() - 1);
        setSourceTrack("source-track", track);
        updateMarkers();
    }

    @Override
    public void onCreate() {
        // MapLibre is initialised before the MapView is constructed.
        MapLibre.getInstance(activity.getApplicationContext());

        mapView = new MapView(activity);
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the map under every view already in the container, including the info text
        // and ad view.
        container.addView(mapView, 0);
        mapView.A(null);
        infoText = container.findViewById(R.id.infotext);
        mapView.getMapAsync(new MapReadyCallback(this));
    }

    @Override
    public void onPause() {
        // This and the lifecycle forwards below do nothing until onCreate has made the view, and
        // they print any exception instead of passing it on.
        try {
            if (mapView != null) {
                mapView.B();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            if (mapView != null) {
                mapView.C();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionChanged(TrackPoint p) {
        // Ignored until the style is ready. The camera follows the position only while the
        // activity's followElevation flag is set.
        if (!styleLoaded) {
            return;
        }
        positionPoint = p.getPosition();
        updateMarkers();
        if (activity.followElevation) {
            moveCamera(p.getPosition());
        }
    }

    @Override
    public void onStart() {
        try {
            if (mapView != null) {
                mapView.D();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            if (mapView != null) {
                mapView.E();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            if (mapView != null) {
                mapView.F(outState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            if (mapView != null) {
                mapView.G();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mapView != null) {
                mapView.H();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshTheme() {
        // Only slopes visibility and the label are refreshed. Track colours stay as addLayers set
        // them until the next style load.
        if (!styleLoaded || style == null) {
            return;
        }
        setSlopesVisible(style, SettingsPrefs.isSlopes(activity));
        updateInfoText();
    }

    @Override
    public void setMapType(MapType type) {
        // The choice is saved synchronously with commit before the style swap, so loadMapType
        // finds it even if the screen is recreated.
        if (map == null) return;
        mapType = type;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("history_map_type", mapType.ordinal());
        editor.commit();

        // The zoom limit changes before the style swap, and the new style then gets its overlay
        // through applyStyle.
        updateZoomLimits(mapType);
        updateInfoText();
        setMapStyle(mapType, (Style s) -> applyStyle(s));
    }

    /**
     * Receives the Style once setMapStyle finishes loading it.
     */
    interface StyleCallback {
        void onStyleReady(Style s);
    }

    /**
     * Runs first-time setup once the map exists. It is kept separate from applyStyle, which redoes
     * only the style part on later type switches.
     */
    static class MapReadyCallback implements OnMapReadyCallback {
        final HistoryMapController controller;

        MapReadyCallback(HistoryMapController controller) {
            this.controller = controller;
        }

        private void onStyleLoaded(Style s) {
            // The style is stored and styleLoaded set before the replayed onTrackChanged below,
            // which would otherwise return early.
            controller.style = s;
            controller.styleLoaded = true;
            controller.loadMarkerImages(s);
            controller.addLayers(s);
            controller.updateZoomLimits(controller.mapType);
            // Controls are added only on the first style load, so switching map type does not add
            // duplicate buttons.
            controller.addMapControls();
            // The ad view is shown only if the layout has one and the app is not unlocked.
            if(!AppUtils.isAppUnlocked(controller.activity) && controller.activity.findViewById(R.id.adView) != null) {
                controller.activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            controller.onTrackChanged(controller.activity.trackPoints);
            controller.activity.loadingIndicator.hide();
            // The fit runs on the current thread's looper 1000 ms later, after the track has been
            // pushed into its source.
            new Handler().postDelayed(new FitTrackTask(this), 1000);
            if (controller.listener != null) controller.listener.onMapLoaded();
        }

        @Override
        public void onMapReady(MapLibreMap m) {
            // Stored first, because updateZoomLimits, addMapControls and the zoom handlers return
            // early or fail while map is null.
            controller.map = m;
            m.E().l0(false);
            m.E().D0(false);
            m.E().q0(true);
            m.E().s0(Gravity.START | Gravity.TOP);
            // 10 dp converted to pixels and used on all four sides.
            int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, controller.activity.getResources().getDisplayMetrics());
            m.E().u0(p, p, p, p);
            m.E().I0(true);

            // The saved type is read before the label and the style, so both match the persisted
            // choice.
            controller.loadMapType();
            controller.updateInfoText();
            controller.setMapStyle(controller.mapType, (Style s) -> onStyleLoaded(s));
        }

        /**
         * Runnable for the delayed fit, so the fit uses whatever trackPoints the activity holds
         * when it runs.
         */
        static class FitTrackTask implements Runnable {
            final MapReadyCallback callback;
            FitTrackTask(MapReadyCallback callback) {
                this.callback = callback;
            }
            @Override
            public void run() {
                callback.controller.fitTrack();
            }
        }
    }
}
