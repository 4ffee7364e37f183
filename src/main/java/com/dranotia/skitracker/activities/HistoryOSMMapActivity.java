/*
 * Shows a recorded track on an osmdroid map inside the history screen. initMap builds the MapView,
 * its overlays and the custom zoom and centre buttons, and then asks the inherited trackController
 * to load. When loading finishes, onTrackLoaded draws the track as an outline polyline with a
 * narrower polyline on top, adds start and finish markers, and zooms to the track's bounding box a
 * second later. The overlay fields are shared state: whenever the overlay list is cleared,
 * addOverlays rebuilds it from them in a fixed order. Position updates move a single marker, and
 * the pause and resume callbacks turn the compass and location sensors off and on.
 */
package com.dranotia.skitracker.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranotia.skitracker.R;

import org.osmdroid.config.Configuration;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;

import org.osmdroid.views.overlay.compass.CompassOverlay;
import maps.TrackOverlay;
import maps.TrackRefresher;

import app.session.RoutePoint;
import app.session.TrackPoint;

import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import settings.MapSettings;

import org.osmdroid.tileprovider.MapTileProviderBasic;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.MapType;

import app.config.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

/**
 * mapContainer, trackController, trackLocations, followElevation and offlineBanner are not
 * declared here, so they come from HistoryMapActivity; this class fills the container and reacts
 * to the controller's callbacks.
 */
public class HistoryOSMMapActivity extends HistoryMapActivity {

    /**
     * Assigned to this at the start of initMap and null before that, so every method that
     * dereferences it, including configureOsmdroid, must run after that assignment.
     */
    private HistoryOSMMapActivity activity = null;
    /**
     * Replaced by refreshMapOverlays each time its refresher fires; addOverlays always adds
     * whichever instance is current.
     */
    private TrackOverlay trackOverlay;
    private MyLocationNewOverlay locationOverlay;
    private CompassOverlay compassOverlay;
    /**
     * Created lazily on the first position update and re-added by addOverlays after each clear.
     */
    private Marker positionMarker;
    /**
     * Wider stroke drawn beneath trackPolyline as an outline; both polylines are created once and
     * afterwards only receive new points.
     */
    private Polyline borderPolyline;
    private Polyline trackPolyline;
    private ScaleBarOverlay scaleBarOverlay;
    private MapView mapView = null;
    private MapTileProviderBasic tileProvider;
    private TilesOverlay tileOverlay;
    private CopyrightOverlay copyrightOverlay;
    private final boolean mapEnabled = true;
    private Marker startMarker;
    private Marker finishMarker;
    /**
     * Scrolling the map resets its icon, and clicking it zooms back to the loaded track.
     */
    private ImageView centerButton;

    /**
     * Puts osmdroid's base and tile cache folders under the app cache dir, loads osmdroid's
     * settings from the default SharedPreferences and sets the HTTP user agent to the package
     * name. It uses the activity field, so it must run after initMap sets that field and before
     * any MapView is created, which is the order initMap follows.
     */
    private void configureOsmdroid(Context context) {
        Configuration.getInstance().setOsmdroidBasePath(new File(context.getCacheDir(), "maps"));
        Configuration.getInstance().setOsmdroidTileCache(new File(context.getCacheDir(), "mapsCache"));
        Configuration.getInstance().load(activity, PreferenceManager.getDefaultSharedPreferences(activity));
        Configuration.getInstance().setUserAgentValue(activity.getPackageName());
    }

    /**
     * Non-empty input creates the border polyline first and the track polyline second, or just
     * updates their points, and then places markers on the first and last point. Empty input
     * clears the overlay list and rebuilds it through addOverlays, which re-adds whatever
     * polylines and markers the fields still hold.
     */
    private void drawTrack(List trackLocations) {
        if (mapView == null) {
            return;
        }

        // Conversion runs before the size check, so an empty list produces an empty point list.
        List geoPoints = toGeoPoints(trackLocations);
        if (trackLocations.size() > 0) {
            if (borderPolyline == null) {
                borderPolyline = new Polyline(mapView);
                borderPolyline.getPaint().setColor(activity.getResources().getColor(R.color.BorderColor));
                // The theme is stored as an int under "theme", default 0, and mapped through
                // ColorTheme.fromIndex; only GOLD gets the darker border colour.
                ColorTheme themeMode = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
                switch (themeMode) {
                    case NORMAL:
                        borderPolyline.getPaint().setColor(getResources().getColor(R.color.BorderColor));
                        break;
                    case DARK:
                        borderPolyline.getPaint().setColor(getResources().getColor(R.color.BorderColor));
                        break;
                    case BLACK:
                        borderPolyline.getPaint().setColor(getResources().getColor(R.color.BorderColor));
                        break;
                    case GOLD:
                        borderPolyline.getPaint().setColor(getResources().getColor(R.color.BorderColorDark));
                        break;
                }
                // A 12 px border under an 8 px track leaves 2 px of border visible on each side of
                // the line.
                borderPolyline.getPaint().setStrokeWidth(12);
                borderPolyline.setPoints(geoPoints);
                // Round joins and caps keep the outline continuous around sharp corners and at
                // both ends of the track.
                borderPolyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                borderPolyline.getPaint().setStrokeCap(Paint.Cap.ROUND);
                mapView.getOverlayManager().add(borderPolyline);
            } else {
                borderPolyline.setPoints(geoPoints);
            }

            // Added to the overlay manager after the border, so it is drawn on top of it.
            if (trackPolyline == null) {
                trackPolyline = new Polyline(mapView);
                ColorTheme themeMode = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
                switch (themeMode) {
                    case NORMAL:
                        trackPolyline.getPaint().setColor(getResources().getColor(R.color.ChartColorStroke));
                        break;
                    case DARK:
                        trackPolyline.getPaint().setColor(getResources().getColor(R.color.ChartColorStroke));
                        break;
                    case BLACK:
                        trackPolyline.getPaint().setColor(getResources().getColor(R.color.ChartColorStroke));
                        break;
                    case GOLD:
                        trackPolyline.getPaint().setColor(getResources().getColor(R.color.ChartColorStrokeDarkTheme));
                        break;
                }

                trackPolyline.getPaint().setStrokeWidth(8);
                trackPolyline.setPoints(geoPoints);
                trackPolyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                trackPolyline.getPaint().setStrokeCap(Paint.Cap.ROUND);
                mapView.getOverlayManager().add(trackPolyline);
            } else {
                trackPolyline.setPoints(geoPoints);
            }

            // Markers are anchored at their centre (0.5, 0.5), so the icon's middle sits on the
            // point. get(0) cannot fail here because the size was checked above. For a one-point
            // track, the start and finish markers land on the same spot.
            startMarker = new Marker(mapView);
            startMarker.setIcon(activity.getResources().getDrawable(R.drawable.track_start));
            startMarker.setPosition((GeoPoint) geoPoints.get(0));
            startMarker.setAnchor(0.5f, 0.5f);
            mapView.getOverlays().add(startMarker);

            finishMarker = new Marker(mapView);
            finishMarker.setIcon(activity.getResources().getDrawable(R.drawable.track_finish));
            finishMarker.setPosition((GeoPoint) geoPoints.get(geoPoints.size() - 1));
            finishMarker.setAnchor(0.5f, 0.5f);
            mapView.getOverlays().add(finishMarker);

        } else {
            // With no points, wipe everything and put back the base overlays.
            mapView.getOverlays().clear();
            addOverlays();
        }
    }

    /**
     * Invoked from the TrackRefresher listener. It swaps in a new TrackOverlay whose refresher
     * calls this method again, enables it, and then clears and rebuilds the list. The new instance
     * must be assigned before addOverlays runs so that the list picks it up.
     */
    private void refreshMapOverlays() {
        trackOverlay = new TrackOverlay(activity, new TrackRefresher(mapView, new TrackRefresher.Listener() {
            @Override
            public void onRefresh() {
                refreshMapOverlays();
            }
        }), mapView);
        trackOverlay.enable();
        mapView.getOverlays().clear();
        addOverlays();
    }

    private void addOverlays() {
        // The slope tile layer appears over the base map only when MapSettings enables it.
        if (MapSettings.isTileOverlayEnabled(activity)) {
            mapView.getOverlays().add(tileOverlay);
        }
        if (borderPolyline != null) {
            mapView.getOverlayManager().add(borderPolyline);
        }
        if (trackPolyline != null) {
            mapView.getOverlayManager().add(trackPolyline);
        }
        if (this.positionMarker != null) {
            mapView.getOverlays().add(this.positionMarker);
        }

        if (startMarker != null) {
            mapView.getOverlays().add(startMarker);
        }

        if (finishMarker != null) {
            mapView.getOverlays().add(finishMarker);
        }

        mapView.getOverlays().add(copyrightOverlay);
        mapView.getOverlays().add(scaleBarOverlay);
        mapView.getOverlays().add(trackOverlay);
        mapView.getOverlays().add(compassOverlay);
        mapView.getOverlays().add(locationOverlay);
    }

    /**
     * Order matters here: set activity, configure osmdroid, create the MapView, then the overlays
     * and buttons, and only then start the track load that triggers drawing.
     */
    @Override
    protected void initMap() {

        activity = this;
        configureOsmdroid(getApplicationContext());
        mapView = new MapView(activity.getApplicationContext());

        mapView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Index 0 puts the map at the bottom of the container, so the buttons added later sit
        // above it.
        mapContainer.addView(mapView, 0);
        mapView.setVisibility(View.VISIBLE);

        // The built-in zoom buttons are hidden; the custom plus and minus buttons below replace
        // them.
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);
        mapView.setFlingEnabled(true);
        mapView.setUseDataConnection(true);

        // Zoom is limited to 2..19; the plus and minus handlers clamp to these same bounds.
        mapView.setMaxZoomLevel(19.0);
        mapView.setMinZoomLevel(2.0);

        // map view configuration
        copyrightOverlay = new CopyrightOverlay(activity);
        copyrightOverlay.setAlignBottom(false);
        copyrightOverlay.setAlignRight(true);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        scaleBarOverlay = new ScaleBarOverlay(mapView);
        scaleBarOverlay.setEnabled(true);
        // The scale bar starts at half the screen width and 10 px from the top; on a 1080 px wide
        // screen it begins at x = 540.
        scaleBarOverlay.setScaleBarOffset(metrics.widthPixels / 2, 10);


        // Its refresher callback rebuilds the whole overlay list through refreshMapOverlays.
        trackOverlay = new TrackOverlay(activity, new TrackRefresher(mapView, new TrackRefresher.Listener() {
            @Override
            public void onRefresh() {
                refreshMapOverlays();
            }
        }), mapView);
        trackOverlay.enable();
        // Tiles from the online slope source are wrapped in a TilesOverlay that addOverlays layers
        // over whichever base map is active.
        tileProvider = new MapTileProviderBasic(activity.getApplicationContext(), createWaymarkedTrailsSource());
        tileOverlay = new TilesOverlay(tileProvider, activity.getApplicationContext());


        // overlays configuration
        compassOverlay = new CompassOverlay(activity, mapView);
        compassOverlay.enableCompass();
        mapView.setMultiTouchControls(true);

        locationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(activity), mapView);
        locationOverlay.enableMyLocation();
        // The drawable is cast to BitmapDrawable, and the same bitmap is used for both the
        // direction-arrow and the person icon.
        Bitmap locationIcon = ((BitmapDrawable) activity.getResources().getDrawable(
                R.drawable.ic_google_icon)).getBitmap();


        locationOverlay.setDirectionArrow(locationIcon, locationIcon);
        // The hotspot is the bitmap centre: for a 48 px icon it is 24 − 0.5 = 23.5 on each axis,
        // so the icon's middle marks the location.
        float locationHotspotLeft = (locationIcon.getWidth() / 2f) - 0.5f;
        float locationHotspotTop = (locationIcon.getHeight() / 2f) - 0.5f;
        locationOverlay.setPersonHotspot(locationHotspotLeft, locationHotspotTop);

        // listeners configuration
        mapView.addMapListener(new MapListener() {

            @Override
            public boolean onZoom(ZoomEvent event) {
                MapSettings.saveZoomLevel(activity.getApplicationContext(), (float) event.getZoomLevel());
                return false;
            }

            @Override
            public boolean onScroll(ScrollEvent event) {
                centerButton.setImageResource(R.drawable.ic_map_center);

                return false;
            }
        });
        // Button construction is wrapped in a try block; an exception is printed and
        // initialisation carries on, possibly without some of the buttons.
        try {
            // All three buttons are 39 dp squares; at a density of 2.0 that is 78 px per side.
            RelativeLayout.LayoutParams centerButtonLayoutParams = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()));

            centerButton = new ImageView(activity);
            centerButton.setImageResource(R.drawable.ic_map_center);
            centerButton.setBackgroundResource(R.drawable.mapbutton_background);
            centerButtonLayoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.map_button_padding), 0, (int) activity.getResources().getDimension(R.dimen.map_button_padding), (int) activity.getResources().getDimension(R.dimen.map_controlls_padding));
            centerButtonLayoutParams.addRule(RelativeLayout.ABOVE, 3);
            centerButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
            centerButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
            // A bottom margin of two paddings plus two button heights stacks the centre button
            // above plus and minus; with an 8 px padding and 78 px buttons that is 16 + 156 = 172
            // px.
            centerButtonLayoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.map_button_padding), 0, (int) activity.getResources().getDimension(R.dimen.premium_button_padding), ((int) activity.getResources().getDimension(R.dimen.premium_button_padding) * 2) + ((int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()) * 2)));
            centerButton.setLayoutParams(centerButtonLayoutParams);
            centerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            centerButton.setClickable(true);
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the track has loaded, trackLocations may be null, and a click then
                    // does nothing.
                    if (trackLocations != null) {
                        zoomToTrack(trackLocations);
                    }
                }
            });

            // create buttons
            RelativeLayout.LayoutParams layoutParamsPlusButton = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()));

            layoutParamsPlusButton.addRule(RelativeLayout.ABOVE, 3);
            layoutParamsPlusButton
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
            layoutParamsPlusButton
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
            // A bottom margin of one padding plus one button height places the plus button
            // directly above the minus button, for example 8 + 78 = 86 px.
            layoutParamsPlusButton.setMargins((int) activity.getResources().getDimension(R.dimen.map_button_padding), 0, (int) activity.getResources().getDimension(R.dimen.premium_button_padding), ((int) activity.getResources().getDimension(R.dimen.premium_button_padding)) + ((int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()) * 1)));

            ImageView plusButton = new ImageView(activity);
            // Ids 3 and 4 are the ids the ABOVE rules point at: the plus button's params refer to
            // 4 (minus), and the centre button's params refer to 3 (plus).
            plusButton.setId(3);
            layoutParamsPlusButton.addRule(RelativeLayout.ABOVE, 4);
            plusButton.setImageResource(R.drawable.ic_zoom_plus);
            plusButton.setBackgroundResource(R.drawable.mapbutton_background);
            plusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Zooms in one level, capped at the maximum: from 18.6 the target is 19.0, not
                    // 19.6. The zoom animates over 500 ms around the current centre, and the level
                    // is saved just as the zoom listener would save it.
                    double zoomLevel = Math.min(mapView.getMaxZoomLevel(), mapView.getZoomLevelDouble() + 1.0);
                    mapView.getController().animateTo(
                            mapView.getMapCenter(), zoomLevel, 500L);
                    if (activity != null) {
                        MapSettings.saveZoomLevel(activity, (float) zoomLevel);
                    }
                }
            });
            plusButton.setLayoutParams(layoutParamsPlusButton);


            // minus button
            RelativeLayout.LayoutParams layoutParamsMinusButton = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 39, activity.getResources().getDisplayMetrics()));

            layoutParamsMinusButton
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, Integer.parseInt("1"));
            layoutParamsMinusButton
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, Integer.parseInt("1"));
            // Only the padding separates it from the bottom edge, so minus is the lowest of the
            // three buttons.
            layoutParamsMinusButton
                    .setMargins((int) activity.getResources().getDimension(R.dimen.map_button_padding), 0, (int) activity.getResources().getDimension(R.dimen.premium_button_padding),
                            (int) activity.getResources().getDimension(R.dimen.premium_button_padding));

            ImageView minusButton = new ImageView(activity);
            minusButton.setId(4);
            minusButton.setImageResource(R.drawable.ic_zoom_minus);
            minusButton.setBackgroundResource(R.drawable.mapbutton_background);
            minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Zooms out one level, with a floor at the minimum: from 2.4 the target is
                    // 2.0.
                    double zoomLevel = Math.max(mapView.getMinZoomLevel(), mapView.getZoomLevelDouble() - 1.0);
                    mapView.getController().animateTo(
                            mapView.getMapCenter(), zoomLevel, 500L);
                    if (activity != null) {
                        MapSettings.saveZoomLevel(activity, (float) zoomLevel);
                    }
                }
            });
            minusButton.setLayoutParams(layoutParamsMinusButton);

            // Added after the MapView at index 0, so they are drawn above the map.
            mapContainer.addView(minusButton);
            mapContainer.addView(plusButton);
            mapContainer.addView(centerButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When offline, this reveals the no-connection text only if the current layout contains
        // that view.
        if (activity != null) {
            if (!AppUtils.isOnline(activity)) {
                if(activity.findViewById(R.id.map_no_connection_tv) != null) {
                    activity.findViewById(R.id.map_no_connection_tv).setVisibility(View.VISIBLE);
                }
            }
        }
        // First fill of the overlay list; the polylines and markers are still null at this point,
        // so only the base overlays go in.
        addOverlays();

        // Read from "follow_elevation" with a default of false; onPositionChanged uses it to
        // decide whether to pan the map.
        followElevation = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("follow_elevation", false);
        // create listener for drawing
        trackController.setCallbacks(this);
        RelativeLayout.LayoutParams _layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        _layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (!AppUtils.isOnline(this)) {
            offlineBanner.setVisibility(View.VISIBLE);
        }
        // Loading comes last, after mapView exists, so drawTrack and onPositionChanged don't
        // return early.
        trackController.load();

    }

    /**
     * Restarts the sensors that onPause stopped; the null checks cover a resume before initMap has
     * created the overlays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (compassOverlay != null) {
            compassOverlay.enableCompass();
        }
        if (locationOverlay != null) {
            locationOverlay.enableMyLocation();
        }
    }

    /**
     * Stops compass and GPS updates while the screen is not visible, before the superclass pauses.
     */
    @Override
    protected void onPause() {
        if (compassOverlay != null) {
            compassOverlay.disableCompass();
        }
        if (locationOverlay != null) {
            locationOverlay.disableMyLocation();
        }
        super.onPause();
    }

    /**
     * Delegates to zoomToTrack using the current trackLocations and ignores its result.
     */
    @Override
    public void zoomToLoadedTrack() {
        zoomToTrack(trackLocations);
    }

    /**
     * The first update creates a centre-anchored marker and adds it directly; later updates only
     * move it. When followElevation is set, the map animates its centre to the point and keeps the
     * zoom.
     */
    @Override
    protected void onPositionChanged(TrackPoint trackPoint) {
        if (mapView == null) {
            return;
        }

        if (positionMarker == null) {
            positionMarker = new Marker(mapView);
            positionMarker.setIcon(activity.getResources().getDrawable(
                    R.drawable.marker_position));
            positionMarker.setPosition(new GeoPoint(trackPoint.getLocation().latitude,
                    trackPoint.getLocation().longitude));
            positionMarker.setAnchor(0.5f, 0.5f);
            mapView.getOverlays().add(positionMarker);

        } else {
            positionMarker.setPosition(new GeoPoint(trackPoint.getLocation().latitude, trackPoint
                    .getLocation().longitude));
        }
        if (followElevation){
            mapView.getController().animateTo(new GeoPoint(trackPoint.getLocation().latitude,
                    trackPoint.getLocation().longitude));
        }
    }

    /**
     * addOverlays re-adds every overlay field still set, so the polylines and markers reappear as
     * long as their fields are not null.
     */
    @Override
    public void clearTrackOverlays() {
        if(mapView != null) {
            mapView.getOverlays().clear();
            addOverlays();
        }
    }

    /**
     * Switches the base tiles and stores the choice under "history_map_type": TERRAIN 0, NORMAL 1,
     * SATELLITE 2, HYBRID 3.
     */
    @Override
    public void onMapTypeChanged(MapType mapType) {
        if (mapView == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        switch (mapType) {
            case TERRAIN:
                mapView.setTileSource(TileSourceFactory.OpenTopo);
                editor.putInt("history_map_type", 0);
                break;
            case NORMAL:
                mapView.setTileSource(TileSourceFactory.MAPNIK);
                editor.putInt("history_map_type", 1);
                break;
            case SATELLITE:
                mapView.setTileSource(TileSourceFactory.USGS_SAT);
                editor.putInt("history_map_type", 2);
                break;
            case HYBRID:
                // HYBRID uses the same tile source as SATELLITE; only the stored index differs.
                mapView.setTileSource(TileSourceFactory.USGS_SAT);
                editor.putInt("history_map_type", 3);
                break;
        }
        // commit writes the preference synchronously before the overlays are added again.
        editor.commit();
        addOverlays();
    }

    /**
     * Draws the track at once, then posts the zoom 1000 ms later on a Handler bound to the calling
     * thread's Looper.
     */
    @Override
    protected void onTrackLoaded() {
        drawTrack(trackLocations);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomToLoadedTrack();
            }
        }, 1000);
    }

    /**
     * Returns false if building the box throws or returns null; a null list, for instance, throws
     * inside computeBoundingBox and ends up here as false. It returns true only when
     * zoomToBoundingBox completes without an exception.
     */
    public boolean zoomToTrack(List trackLocations) {
        BoundingBox boundingBox;
        try {
            boundingBox = computeBoundingBox(trackLocations);
            if (boundingBox == null) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        // 55 dp of padding keeps the track clear of the map edges; at a density of 2.0 that is 110
        // px.
        float side = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, activity
                .getResources().getDisplayMetrics());

        try {
            // The false argument makes the map jump to the box without animation.
            mapView.zoomToBoundingBox(boundingBox, false, (int) side);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }


    /**
     * Every element must be a RoutePoint, or the cast throws ClassCastException. Unlike
     * computeBoundingBox, this method does not skip null elements.
     */
    public List toGeoPoints(List trackLocations) {
        List geoPoints = new ArrayList();
        for (Object value : trackLocations) {
            RoutePoint trackLocation = (RoutePoint) value;
            geoPoints.add(new GeoPoint(trackLocation.getLatitude(), trackLocation.getLongitude()));
        }
        return geoPoints;
    }

    /**
     * One pass tracks the extremes, and index 0 seeds all four values. For points (46.1, 7.2) and
     * (46.3, 7.0) the result is north 46.3, east 7.2, south 46.1, west 7.0, passed in osmdroid's
     * north, east, south, west order. An empty list yields a zero-size box at 0,0 rather than
     * null.
     */
    public BoundingBox computeBoundingBox(List trackLocations) {
        double maxLatitude = 0;
        double maxLongitude = 0;
        double minLatitude = 0;
        double minLongitude = 0;
        for (int i = 0; i < trackLocations.size(); i++) {
            if (trackLocations.get(i) == null) {
                continue;
            }
            double latitude = ((RoutePoint) trackLocations.get(i)).getLatitude();
            double longitude = ((RoutePoint) trackLocations.get(i)).getLongitude();
            if (i == 0 || latitude > maxLatitude) {
                maxLatitude = latitude;
            }
            if (i == 0 || latitude < minLatitude) {
                minLatitude = latitude;
            }
            if (i == 0 || longitude < minLongitude) {
                minLongitude = longitude;
            }
            if (i == 0 || longitude > maxLongitude) {
                maxLongitude = longitude;
            }
        }
        return new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);
    }

    /**
     * Describes an XYZ tile source with zoom levels 1..20, 256 px PNG tiles and a single host, for
     * the overlay created in initMap.
     */
    public OnlineTileSourceBase createWaymarkedTrailsSource() {
        String host = "https://tile.waymarkedtrails.org/slopes/";
        String mapName = "waymarkedtrails";
        String extension = ".png";
        int minZoom = 1;
        int maxZoom = 20;
        int tileSize = 256;
        String copyright = "\u00a9 waymarkedtrails";
        String[] hosts = new String[]{host};

        return new XYTileSource(mapName,
                minZoom, maxZoom, tileSize, extension, hosts, copyright);
    }
}
