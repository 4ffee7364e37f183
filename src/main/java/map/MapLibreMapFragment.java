/*
 * Draws a recorded track, a marker for a selected point and the device position on a MapLibre map,
 * with zoom and recenter buttons and an optional slope raster overlay. bindViews creates the
 * MapView, adds the buttons and starts loading the map asynchronously. Sources, layers and the
 * location component exist only once the style is ready, and styleLoaded turns true at that point,
 * so track and marker updates that arrive earlier return early. The track comes from MainActivity
 * through setLiveMode, is cached in trackPoints and is redrawn after each style reload that a
 * map-type change triggers. Follow mode is state shared by the recenter button, user camera
 * gestures, the location camera mode and auto-rotation, and onDestroyView clears every map
 * reference so that late callbacks see nulls.
 */
package map;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.config.AppUtils;
import app.map.MapStyles;
import app.session.TrackPoint;

import com.dranotia.exalocation.managers.ServiceGpsManager;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.MapTypeLabels;
import com.dranotia.skitracker.utils.ScreenTracker;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.views.ExaV2ChartView;
import com.dranotia.skitracker.views.ScaleBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.geo.GeoPoint;

import listeners.PositionListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.maplibre.android.MapLibre;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.location.LocationComponentActivationOptions;
import org.maplibre.android.location.LocationComponentOptions;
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
 * Fragment showing the track and the current position on a MapLibre MapView.
 */
public class MapLibreMapFragment extends BaseMapFragment implements View.OnClickListener, PositionListener {

    /**
     * Built in code and inserted into bottomPanel by bindViews; it is null before that and after
     * onDestroyView, which is why each lifecycle forwarder checks it.
     */
    private MapView mapView;
    /**
     * Set in onMapReady and cleared in onDestroyView; the camera-moving methods return early while
     * it is null.
     */
    private MapLibreMap mapLibreMap;
    /**
     * Replaced on each style load, because sources and layers belong to one style and are gone
     * after setStyle.
     */
    private Style mapStyle;
    private LocationComponent locationComponent;
    /**
     * Becomes true in onStyleReady; setTrack and onPointSelected do nothing until then.
     */
    private boolean styleLoaded = false;

    /**
     * Raw list whose elements are GeoPoint, cached so redrawTrack can draw it again on a freshly
     * loaded style.
     */
    private List trackPoints;
    private int trackSize = 0;
    /**
     * Starts true; camera-move reason code 1 turns it off and the recenter button turns it back
     * on.
     */
    private boolean followPosition = true;
    /**
     * Point last passed to onPointSelected; the marker and the optional camera move use it.
     */
    private GeoPoint lastPosition;

    private TextView mapTypeLabel;
    private FloatingActionButton recenterButton;
    private ScaleBar scaleBar;

    /**
     * Overwritten from preferences in bindViews before the first style is chosen.
     */
    private MapType mapType = MapType.NORMAL;
    private boolean fitPending;

    /**
     * Hosting MainActivity, assigned in bindViews; the helpers that need a context or resources
     * use it.
     */
    private MainActivity activity;

    /**
     * Returns whether fine location is granted. When it isn't, it also asks the system for it with
     * request code 678, so each call without permission can raise a request. A null activity
     * yields false without asking.
     */
    private boolean hasLocationPermission() {
        if (activity == null) return false;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 678);
            return false;
        }
        return true;
    }

    /**
     * Empties the GeoJSON source instead of removing it, so the layers bound to that id keep
     * working and can be refilled later; it does nothing when there is no style or no such source.
     */
    private void clearSource(String id) {
        if (mapStyle == null) return;
        GeoJsonSource source = (GeoJsonSource) mapStyle.getSource(id);
        if (source != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{}));
        }
    }

    /**
     * Drops the alpha byte and formats the RGB part as six hex digits, because the line color is
     * passed as a string: 0xFF3366CC becomes "#3366CC".
     */
    private String colorToHex(int colorRes) {
        return String.format("#%06X", (0xFFFFFF & getResources().getColor(colorRes)));
    }

    /**
     * Reads the "theme" preference (default 0): GOLD gets the gold line color and every other
     * theme gets the default one. trackBorderColorRes picks the border color the same way.
     */
    private int trackColorRes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int themeCode = prefs.getInt("theme", 0);
        ColorTheme theme = ColorTheme.fromIndex(themeCode);
        switch (theme) {
            case GOLD:
                return R.color.map_line_side_gold;
            default:
                return R.color.map_line_side_default;
        }
    }

    private int trackBorderColorRes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int themeCode = prefs.getInt("theme", 0);
        ColorTheme theme = ColorTheme.fromIndex(themeCode);
        switch (theme) {
            case GOLD:
                return R.color.map_line_border_gold;
            default:
                return R.color.map_line_border;
        }
    }

    /**
     * A null list leaves the current track untouched, an empty list clears both the drawn line and
     * the cache, and any other list is cached and drawn. Nothing happens before the style is
     * loaded.
     */
    private void setTrack(List newTrack) {
        if (!styleLoaded) return;
        if (newTrack != null) {
            if (newTrack.isEmpty()) {
                clearSource("source-track");
                trackPoints = null;
                trackSize = 0;
            } else {
                trackPoints = newTrack;
                trackSize = newTrack.size();
                setTrackSource("source-track", newTrack);
            }
        }
    }

    /**
     * Activates the location component without its default location engine, so it gets positions
     * from forceLocationUpdate in updateLocation. It is drawn only when permission is held, and
     * its camera mode follows followPosition using the same two values as setFollowPosition.
     */
    private void setupLocationComponent(MapLibreMap map, Style style) {
        LocationComponentOptions options = LocationComponentOptions.builder(activity)
                .pulseEnabled(false)
                .build();

        LocationComponentActivationOptions locationComponentActivationOptions = LocationComponentActivationOptions
                .builder(activity, style)
                .locationComponentOptions(options)
                .useDefaultLocationEngine(false)
                .build();

        locationComponent = map.getLocationComponent();
        locationComponent.activateLocationComponent(locationComponentActivationOptions);
        if (hasLocationPermission()) {
            locationComponent.setLocationComponentEnabled(true);
        }
        locationComponent.setRenderMode(18);
        locationComponent.setCameraMode(followPosition ? 24 : 8);

        // Lets a user gesture end follow mode through onCameraMoveStarted.
        map.addOnCameraMoveStartedListener(this::onCameraMoveStarted);
    }

    /**
     * Only reason code 1 turns following off; camera moves started for any other reason leave it
     * unchanged.
     */
    private void onCameraMoveStarted(int reason) {
        if (reason == 1) {
            setFollowPosition(false);
        }
    }

    private void onRecenterClick(View v) {
        setFollowPosition(true);
    }

    /**
     * Adds one zoom level, capped at 19, and keeps the target, bearing and tilt; for example, 18.6
     * becomes 19, not 19.6. The new zoom is saved and reused at startup and by onPointSelected.
     */
    private void onZoomInClick(View v) {
        if (mapLibreMap != null) {
            double newZoom = Math.min(19, mapLibreMap.getCameraPosition().zoom + 1);
            mapLibreMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder(mapLibreMap.getCameraPosition()).zoom(newZoom).build()), 500);
            SettingsPrefs.setMapZoom(activity, (float) newZoom);
        }
    }

    /**
     * Mirror of zoom-in with a floor of 2: 2.4 becomes 2, not 1.4.
     */
    private void onZoomOutClick(View v) {
        if (mapLibreMap != null) {
            double newZoom = Math.max(2, mapLibreMap.getCameraPosition().zoom - 1);
            mapLibreMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder(mapLibreMap.getCameraPosition()).zoom(newZoom).build()), 500);
            SettingsPrefs.setMapZoom(activity, (float) newZoom);
        }
    }

    /**
     * Posted from onResume; redraws the track from the activity and fits the camera to it.
     */
    private void refreshTrackOnMapReady() {
        setLiveMode(true);
    }

    /**
     * Runs after a map-type switch: the new style has none of the custom image, sources or layers,
     * so they are added again and the cached track is redrawn.
     */
    private void onStyleLoaded(Style style) {
        mapStyle = style;
        addPositionMarkerImage(style);
        addStyleSources(style);
        redrawTrack();
    }

    /**
     * Builds three 39 dp buttons stacked at the bottom right of bottomPanel. Zoom-out is lowest,
     * zoom-in sits above it (ABOVE view id 4) and recenter sits above that (ABOVE view id 3).
     * Those ids are the ones set on the zoom buttons below.
     */
    private void addMapButtons() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics())
        );

        recenterButton = new FloatingActionButton(activity);
        recenterButton.setCustomSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 39,
                activity.getResources().getDisplayMetrics()));
        recenterButton.setImageResource(R.drawable.ic_crosshair);
        ViewCompat.setBackgroundTintList(recenterButton,
                ColorStateList.valueOf(activity.getResources().getColor(R.color.crosshair_color)));

        // Hidden until permission exists, and updateMapPosition shows it later; this check can
        // itself trigger the permission request.
        if (!hasLocationPermission()) {
            recenterButton.hide();
        }

        params.addRule(RelativeLayout.ABOVE, 3);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // The bottom margin lifts recenter over both zoom buttons: two side margins plus two
        // button heights. For example, at density 2 with a 16 px margin that is 32 + 156 = 188 px.
        params.setMargins(
                (int) activity.getResources().getDimension(R.dimen.button_margin_right),
                0,
                (int) activity.getResources().getDimension(R.dimen.button_margin_right_land),
                (int) activity.getResources().getDimension(R.dimen.button_margin_right_land) * 2
                        + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics()) * 2));
        recenterButton.setLayoutParams(params);
        recenterButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        recenterButton.setClickable(true);
        recenterButton.setOnClickListener(this::onRecenterClick);

        RelativeLayout.LayoutParams paramsZoom = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics())
        );

        paramsZoom.addRule(RelativeLayout.ABOVE, 4);
        paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        // One side margin plus one button height places zoom-in just above zoom-out.
        paramsZoom.setMargins(
                (int) activity.getResources().getDimension(R.dimen.button_margin_right),
                0,
                (int) activity.getResources().getDimension(R.dimen.button_margin_right_land),
                (int) activity.getResources().getDimension(R.dimen.button_margin_right_land)
                        + (int) (TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics()) * 1));

        ImageView zoomInButton = new ImageView(activity);
        zoomInButton.setId(3);
        zoomInButton.setImageResource(R.drawable.ic_plus);
        zoomInButton.setBackgroundResource(R.drawable.button_main);
        zoomInButton.setLayoutParams(paramsZoom);
        zoomInButton.setOnClickListener(v -> onZoomInClick(v));

        RelativeLayout.LayoutParams paramsZoom2 = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 39,
                        activity.getResources().getDisplayMetrics())
        );

        paramsZoom2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        paramsZoom2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        paramsZoom2.setMargins(
                (int) activity.getResources().getDimension(R.dimen.button_margin_right),
                0,
                (int) activity.getResources().getDimension(R.dimen.button_margin_right_land),
                (int) activity.getResources().getDimension(R.dimen.button_margin_right_land));

        ImageView zoomOutButton = new ImageView(activity);
        zoomOutButton.setId(4);
        zoomOutButton.setImageResource(R.drawable.ic_minus);
        zoomOutButton.setBackgroundResource(R.drawable.button_main);
        zoomOutButton.setLayoutParams(paramsZoom2);
        zoomOutButton.setOnClickListener(v -> onZoomOutClick(v));

        // Added after the map view, which sits at index 0, so the buttons draw on top of it.
        bottomPanel.addView(zoomOutButton);
        bottomPanel.addView(zoomInButton);
        bottomPanel.addView(recenterButton);
    }

    /**
     * When the cache was cleared (empty track, low memory or destroyed view), the source keeps
     * whatever it already holds.
     */
    private void redrawTrack() {
        if (trackPoints != null) {
            setTrackSource("source-track", trackPoints);
        }
    }

    /**
     * Registers the bitmap under the id that onPointSelected writes into each marker feature's
     * icon property.
     */
    private void addPositionMarkerImage(Style style) {
        addImage(style, "img-position-marker",
                R.drawable.position_marker);
    }

    /**
     * A decoding failure is logged and skipped, so the style still loads, just without that icon.
     */
    private void addImage(Style style, String id, int resourceId) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceId);
            if (bmp != null) style.addImage(id, bmp);
        } catch (Exception e) {
            Log.w("MapLibreMapFragment", "Could not load image " + id, e);
        }
    }

    /**
     * The single place that changes follow mode. It sets the flag read by canAutoRotate, swaps the
     * crosshair icon, switches the location camera mode and notifies the base class. The button
     * and the component may not exist yet, so each is checked.
     */
    private void setFollowPosition(boolean follow) {
        followPosition = follow;
        if (recenterButton != null) {
            recenterButton.setImageResource(follow ?
                    R.drawable.ic_crosshair : R.drawable.ic_crosshair_off);
        }
        if (locationComponent != null) {
            locationComponent.setCameraMode(follow ? 24 : 8);
        }
        onFollowPositionChanged(follow);
    }


    private void updateSlopeLayer() {
        if (mapStyle == null) return;
        setSlopeVisibility(mapStyle, SettingsPrefs.isSlopes(getContext()));
    }

    /**
     * The label depends on both the map type and the slopes setting, so it is refreshed when
     * either changes; it is skipped before the label is bound or after the fragment is detached.
     */
    private void updateLabel() {
        if (mapTypeLabel == null || getContext() == null) return;
        mapTypeLabel.setText(MapTypeLabels.getMapTypeLabel(getContext(), mapType,
                SettingsPrefs.isSlopes(getContext())));
    }

    /**
     * Converts the points into one LineString, longitude first as GeoJSON requires, and replaces
     * the source content. Every element must be a GeoPoint or the cast fails, and a source id
     * missing from the style makes this a no-op.
     */
    private void setTrackSource(String id, List points) {
        if (mapStyle == null || points == null || points.isEmpty()) return;
        GeoJsonSource source = (GeoJsonSource) mapStyle.getSource(id);
        if (source == null) return;

        List<Point> coords = new ArrayList<>();
        for (GeoPoint pt : (List<GeoPoint>) points) {
            coords.add(Point.fromLngLat(pt.longitude, pt.latitude));
        }
        LineString line = LineString.fromLngLats(coords);
        source.setGeoJson(Feature.fromGeometry(line));
    }

    /**
     * Toggles the layout visibility instead of removing the layer, so the raster source stays
     * attached.
     */
    private void setSlopeVisibility(Style style, boolean visible) {
        Layer layer = style.getLayer("layer-slopes");
        if (layer != null) {
            layer.setProperties(PropertyFactory
                    .visibility(visible ? "visible" : "none"));
        }
    }

    private interface StyleCallback {
        void onStyleLoaded(Style style);
    }

    /**
     * Builds a raster style from the tile URL for the given type and replaces the whole current
     * style. The callback runs once loading finishes, and custom sources and layers must then be
     * added again.
     */
    private void loadStyleForType(MapType type, StyleCallback callback) {
        String styleUrl = MapStyles.tileUrl(type);
        mapLibreMap.setStyle(new Style.Builder()
                        .fromJson(MapStyles.rasterStyleJson(styleUrl)),
                callback::onStyleLoaded);
    }

    /**
     * Reads the stored ordinal, defaulting to 1. A value outside the enum's range, such as -1,
     * falls back to NORMAL instead of throwing.
     */
    private void loadMapType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int typeOrdinal = prefs.getInt("map_type", 1);
        MapType[] values = MapType.values();
        mapType = (typeOrdinal >= 0 && typeOrdinal < values.length)
                ? values[typeOrdinal] : MapType.NORMAL;
    }

    /**
     * Layers draw in the order they are added. The slope raster is at the bottom, the 6 px border
     * line sits under the 4 px track line so 1 px of border shows on each side, and the position
     * symbol is on top. Both line layers read the same source.
     */
    private void addStyleSources(Style style) {
        RasterSource slopeSource = new RasterSource(
                "source-slopes",
                new TileSet("tileset",
                        "https://tile.waymarkedtrails.org/slopes/{z}/{x}/{y}.png"),
                256
        );
        style.addSource(slopeSource);

        RasterLayer slopeLayer = new RasterLayer("layer-slopes", "source-slopes")
                .withProperties(PropertyFactory.rasterOpacity(0.85f));
        style.addLayer(slopeLayer);
        // Shows or hides the new slope layer right away according to the current preference.
        setSlopeVisibility(style, SettingsPrefs.isSlopes(getContext()));

        GeoJsonSource trackSource = new GeoJsonSource("source-track",
                FeatureCollection.fromFeatures(new Feature[]{}));
        style.addSource(trackSource);

        GeoJsonSource posSource = new GeoJsonSource("source-position",
                FeatureCollection.fromFeatures(new Feature[]{}));
        style.addSource(posSource);

        LineLayer borderLayer = new LineLayer("layer-track-border", "source-track")
                .withProperties(
                        PropertyFactory.lineColor(colorToHex(trackBorderColorRes())),
                        PropertyFactory.lineWidth(6.0f),
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round")
                );
        style.addLayer(borderLayer);

        LineLayer trackLayer = new LineLayer("layer-track", "source-track")
                .withProperties(
                        PropertyFactory.lineColor(colorToHex(trackColorRes())),
                        PropertyFactory.lineWidth(4.0f),
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round")
                );
        style.addLayer(trackLayer);

        // "{icon}" takes the image id from each feature's icon property, and overlap and placement
        // are ignored so other symbols can't suppress the marker.
        SymbolLayer posLayer = new SymbolLayer("layer-position", "source-position")
                .withProperties(
                        PropertyFactory.iconImage("{icon}"),
                        PropertyFactory.iconAllowOverlap(Boolean.TRUE),
                        PropertyFactory.iconIgnorePlacement(Boolean.TRUE),
                        PropertyFactory.iconAnchor("center")
                );
        style.addLayer(posLayer);
    }

    /**
     * TERRAIN and HYBRID are limited to zoom 16 and other types to 19; a camera at 17.5 on TERRAIN
     * is animated down to 16.
     */
    private void applyMapTypeZoom(MapType type) {
        if (mapLibreMap == null) return;
        double maxZoom = type == MapType.TERRAIN || type == MapType.HYBRID ? 16.0 : 19.0;
        mapLibreMap.setMaxZoomPreference(maxZoom);
        if (mapLibreMap.getCameraPosition().zoom > maxZoom) {
            mapLibreMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition.Builder(mapLibreMap.getCameraPosition())
                            .zoom(maxZoom).build()));
        }
    }

    /**
     * All four edges start from the element at index 0 and then widen. For example, (46.1, 7.2)
     * and (45.9, 7.5) give north 46.1, south 45.9, west 7.2 and east 7.5, returned as the NE and
     * SW corners. Null elements are skipped.
     */
    private LatLngBounds computeBounds(List listTrack) {

        double bestWaypointN = 0;
        double bestWaypointS = 0;
        double bestWaypointW = 0;
        double bestWaypointE = 0;

        for (int i = 0; i < listTrack.size(); i++) {
            if (listTrack.get(i) != null) {

                double lat = ((GeoPoint) listTrack.get(i)).latitude;
                double lon = ((GeoPoint) listTrack.get(i)).longitude;

                if (i == 0 || lat > bestWaypointN) bestWaypointN = lat;
                if (i == 0 || lat < bestWaypointS) bestWaypointS = lat;
                if (i == 0 || lon < bestWaypointW) bestWaypointW = lon;
                if (i == 0 || lon > bestWaypointE) bestWaypointE = lon;

            }
        }

        return new
                LatLngBounds.Builder()
                .include(new LatLng(bestWaypointN, bestWaypointE))
                .include(new LatLng(bestWaypointS, bestWaypointW))
                .build();
    }

    /**
     * Chart unit 0 here pairs with 1 in useImperialUnits; nothing changes once the fragment is
     * detached.
     */
    @Override
    public void useMetricUnits() {
        if (!isAdded()) return;
        if (chartView != null) chartView.setUnit(0);
        if (scaleBar != null) scaleBar.setImperial(false);
    }

    /**
     * Returns true only when the camera animation to the track's bounds has started, with 55 dp
     * padding (110 px at density 2). No map, a null or empty track, or any exception gives false.
     */
    public boolean fitBoundsToTrack(List listTrack) {
        if (mapLibreMap == null || listTrack == null || listTrack.isEmpty()) return false;
        try {
            LatLngBounds boundBox = computeBounds(listTrack);
            if (boundBox == null) return false;
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    55, activity.getResources().getDisplayMetrics());
            mapLibreMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundBox, dp));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Turns on the location component's drawing and shows the recenter button once permission
     * holds; each check can trigger a permission request.
     */
    @Override
    public void updateMapPosition() {
        if (locationComponent != null && hasLocationPermission()) {
            locationComponent.setLocationComponentEnabled(true);
        }
        if (recenterButton != null && hasLocationPermission()) {
            recenterButton.show();
        }
    }

    @Override
    public TextView getStatusText() {
        return summaryText;
    }

    /**
     * Runs from onCreateView; super.bindViews comes first so that bottomPanel, summaryText and
     * chartView are bound before they are used here.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        activity = (MainActivity) getActivity();
        // The MapLibre instance must exist before a MapView is constructed.
        MapLibre.getInstance(activity.getApplicationContext());

        mapView = new MapView(activity);
        RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        mapView.setLayoutParams(mapViewParams);
        // Index 0 puts the map beneath every other child of the panel.
        bottomPanel.addView(mapView, 0);
        mapView.onCreate(null);

        mapTypeLabel = bottomPanel.findViewById(R.id.unit_map);

        // mapType must be read before getMapAsync so the first style uses the stored type.
        loadMapType();
        updateLabel();

        // The callback arrives later; until then mapLibreMap is null, so the zoom buttons,
        // moveCameraTo and rotateMap do nothing.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapLibreMap map) {
                mapLibreMap = map;
                mapLibreMap.getUiSettings().setAttributionEnabled(false);
                mapLibreMap.getUiSettings().setLogoEnabled(false);
                mapLibreMap.getUiSettings().setCompassEnabled(true);
                mapLibreMap.getUiSettings().setCompassGravity(Gravity.TOP | Gravity.START);

                int paddingDp = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10,
                        activity.getResources().getDisplayMetrics());
                mapLibreMap.getUiSettings().setCompassMargins(paddingDp, paddingDp, paddingDp, paddingDp);
                mapLibreMap.getUiSettings().setRotateGesturesEnabled(true);

                loadStyleForType(mapType, style -> onStyleReady(map, style));
            }

            // Order matters: the style field and flag are set first, then the marker image and the
            // sources and layers, then the zoom limits and the location component, which needs the
            // loaded style.
            private void onStyleReady(MapLibreMap map, Style style) {
                mapStyle = style;
                styleLoaded = true;
                addPositionMarkerImage(style);
                addStyleSources(style);
                applyMapTypeZoom(mapType);
                setupLocationComponent(map, style);

                if (activity != null && !AppUtils.isTablet(activity)
                        && activity.findViewById(R.id.ranking_fragment_container) != null)
                    activity.findViewById(R.id.ranking_fragment_container)
                            .setVisibility(View.VISIBLE);

                // Opens at the last recorded GPS fix with the saved zoom, or at a fixed overview
                // point at zoom 4 when there is none.
                float zoom = SettingsPrefs.getMapZoom(activity);
                com.google.android.gms.maps.model.LatLng lastPos = ServiceGpsManager.getInstance().getLastRecordedLocation();
                if (lastPos != null) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(lastPos.latitude, lastPos.longitude))
                            .zoom(zoom).build()));
                } else {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(50.0, 0.0))
                            .zoom(4).build()));
                }

                if (followElevation) setLiveMode(true);
                updateSlopeLayer();

                // onPointSelected moves the camera to selected points only while this preference
                // value is true.
                followElevation = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean("follow_elevation", false);

                loadingIndicator.hide();
            }
        });
        // Runs right after the map is requested, without waiting for it; the click handlers check
        // mapLibreMap.
        addMapButtons();
        if (activity != null && !AppUtils.isTablet(activity)
                && summaryText != null)
            summaryText.setVisibility(View.VISIBLE);
        chartView.setCallbacks(this);
    }

    /**
     * Auto-rotation is allowed only while the camera follows the position.
     */
    @Override
    protected boolean canAutoRotate() {
        return followPosition;
    }

    /**
     * Pushes a fix into the location component, which has no engine of its own; it is ignored
     * before the component exists.
     */
    public void updateLocation(Location location) {
        if (location != null && locationComponent != null) {
            locationComponent.forceLocationUpdate(location);
        }
    }

    /**
     * Re-applies the slopes preference to the loaded style and updates the label to match.
     */
    @Override
    public void refreshSlopeLayer() {
        if (!styleLoaded || mapStyle == null) return;
        setSlopeVisibility(mapStyle, SettingsPrefs.isSlopes(getContext()));
        updateLabel();
    }

    @Override
    public void onMapTouched(boolean value) {
        fitPending = value;
    }

    /**
     * Saves the type's ordinal under map_type with a synchronous commit so that loadMapType
     * restores it, which means reordering MapType would change what a stored value means. Zoom
     * limits are applied before the new style loads, and onStyleLoaded re-adds the custom content.
     */
    @Override
    public void onMapTypeSelected(MapType type) {
        if (mapLibreMap == null) return;
        mapType = type;

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("map_type", type.ordinal());
        editor.commit();

        applyMapTypeZoom(type);
        updateLabel();

        loadStyleForType(type, this::onStyleLoaded);
    }

    /**
     * Pulls the track and the point list from MainActivity, draws the track and refreshes the
     * chart. In live mode it also fits the camera to the track and returns whether that fit
     * started. Exceptions are printed and give false, and a detached fragment returns false at
     * once.
     */
    @Override
    public boolean setLiveMode(boolean liveMode) {
        if (!isAdded()) return false;

        List listTrack = ((MainActivity) getActivity()).getTrackLocations();
        LinkedList listPt = ((MainActivity) getActivity()).getTrackPoints();

        try {
            setTrack(listTrack);
            updateChart(listPt);
            if (liveMode) {
                return fitBoundsToTrack(listTrack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces any previous marker with a single feature at the point, tagged with the image id
     * the position layer reads. With followElevation on, the camera also moves there at the saved
     * zoom.
     */
    @Override
    public void onPointSelected(TrackPoint point) {
        if (!styleLoaded) return;
        lastPosition = point.getLocation();

        if (mapStyle != null) {
            GeoJsonSource posSource = (GeoJsonSource)
                    mapStyle.getSource("source-position");
            if (posSource != null) {
                Feature f = Feature.fromGeometry(
                        Point.fromLngLat(lastPosition.longitude, lastPosition.latitude));
                f.addStringProperty("icon", "img-position-marker");
                posSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{f}));
            }
        }
        if (followElevation) {
            moveCameraTo(lastPosition.latitude, lastPosition.longitude,
                    SettingsPrefs.getMapZoom(getContext()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkGpsStatusType();
    }

    /**
     * bindViews runs here, so the map starts loading before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_libre, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mapView != null) mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every map reference and the style flag before destroying the MapView, so callbacks
     * arriving afterwards hit the null and flag checks and return. mapView is set to null so
     * onDestroy doesn't forward a second time.
     */
    @Override
    public void onDestroyView() {
        try {
            trackPoints = null;
            trackSize = 0;
            styleLoaded = false;
            mapStyle = null;
            locationComponent = null;
            mapLibreMap = null;
            if (mapView != null) mapView.onDestroy();
            mapView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Drops the cached track; redrawTrack draws nothing until a new track is set.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapView != null) mapView.onLowMemory();
            trackPoints = null;
            trackSize = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the stored theme and resumes the map, then posts the track refresh to run after
     * the view's pending work. If the style isn't loaded yet, setTrack ignores the refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.logScreenView(getContext(), "MapOSMAndroid", "MapLibreMapFragment");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int themeCode = prefs.getInt("theme", 0);
        applyTheme(ColorTheme.fromIndex(themeCode));
        try {
            if (mapView != null) {
                mapView.onResume();
                mapView.post(this::refreshTrackOnMapReady);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (mapView != null) mapView.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mapView != null) mapView.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the bearing and tilt, changes the target and zoom over 1000 ms, and stores the zoom so
     * that startup and later selections reuse it.
     */
    public void moveCameraTo(double lat, double lng, float zoom) {
        if (mapLibreMap == null) return;
        mapLibreMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder(mapLibreMap.getCameraPosition())
                        .target(new LatLng(lat, lng))
                        .zoom(zoom).build()), 1000);
        if (activity != null) SettingsPrefs.setMapZoom(activity, zoom);
    }

    /**
     * Brings angles above -360 into [0, 360): -90 becomes 270 and 450 becomes 90. A change under 1
     * degree returns early instead of starting another 200 ms ease.
     */
    @Override
    protected void rotateMap(float angle) {
        if (mapLibreMap == null) return;
        double currentBearing = mapLibreMap.getCameraPosition().bearing;
        double newBearing = (angle + 360) % 360;
        if (Math.abs(currentBearing - newBearing) < 1) return;
        mapLibreMap.easeCamera(CameraUpdateFactory.bearingTo(newBearing), 200);
    }

    @Override
    public void useImperialUnits() {
        if (!isAdded()) return;
        if (chartView != null) chartView.setUnit(1);
        if (scaleBar != null) scaleBar.setImperial(true);
    }

}
