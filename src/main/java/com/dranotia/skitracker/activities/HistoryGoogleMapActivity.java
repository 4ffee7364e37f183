/*
 * Shows a recorded ski track on a Google map inside the shared history map screen, with a live
 * position marker, map-type switching and a scale view. initMapView waits for the container's
 * first layout, then after a short delay builds a MapView whose type and starting camera come from
 * preferences and the track, and requests the map asynchronously. onMapReady then stores the map,
 * applies style and type, draws the track once tiles load, adds the scale view and rearranges the
 * zoom and center controls. The methods that use the map return early while googleMap is null, and
 * mapView stays null until the delayed creation, so each lifecycle forward is wrapped in a catch.
 */
package com.dranotia.skitracker.activities;

import app.geo.GeoPoint;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dranotia.skitracker.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import app.config.AppUtils;

import com.dranotia.skitracker.enums.ColorTheme;

import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.MapUtils;
import app.session.TrackPoint;
import app.session.RoutePoint;

public class HistoryGoogleMapActivity extends HistoryMapActivity implements OnMapReadyCallback {

    /**
     * Created only by the delayed runnable in initMapView; null before that, which is why the
     * lifecycle forwards below catch exceptions.
     */
    private MapView mapView;
    /**
     * Set in onMapReady; stays null until the asynchronous map request completes.
     */
    private GoogleMap googleMap;

    /**
     * Created on the first position update and moved afterwards, so this code adds at most one
     * position marker.
     */
    private Marker positionMarker;
    /**
     * Inflated in initMapView but attached to the map's control container only in onMapReady, next
     * to the zoom controls.
     */
    private RelativeLayout centerButton;

    /**
     * Draws the track as two polylines over the same points: a 14-pixel outline under an 8-pixel
     * line, so 3 pixels of outline color show on each side. Returns without drawing when the track
     * is empty or the map is not ready; it is called from the map-loaded callback with the track
     * field.
     */
    private void drawTrack(ArrayList<RoutePoint> track, GoogleMap mMap ) {
        if (track == null || track.size() == 0 || mMap == null) {
            return;
        }

        // Converted to GeoPoints, the type MapUtils.toLatLngList takes, and shared by both
        // polylines.
        final ArrayList<GeoPoint> latLngs = new ArrayList<>();
        for (RoutePoint location : track) {
            latLngs.add(new GeoPoint(location.getLatitude(), location.getLongitude()));
        }


        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(MapUtils.toLatLngList(latLngs));
        polylineOptions.width(8);
        polylineOptions.geodesic(true);
        polylineOptions.jointType(2);
        PolylineOptions outlinePolylineOptions = new PolylineOptions();

        outlinePolylineOptions.addAll(MapUtils.toLatLngList(latLngs));
        outlinePolylineOptions.width(14);
        outlinePolylineOptions.geodesic(true);
        outlinePolylineOptions.jointType(2);

        // The color pair follows the stored theme index (default 0); GOLD uses the dark-theme
        // stroke and border colors and the other three themes use the standard pair.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final int themeId = preferences.getInt("theme", 0);
        ColorTheme theme = ColorTheme.fromIndex(themeId);
        switch (theme) {
            case NORMAL:
                polylineOptions.color(getResources().getColor(R.color.ChartColorStroke));
                outlinePolylineOptions.color(getResources().getColor(R.color.BorderColor));
                break;
            case DARK:
                polylineOptions.color(getResources().getColor(R.color.ChartColorStroke));
                outlinePolylineOptions.color(getResources().getColor(R.color.BorderColor));
                break;

            case GOLD:
                polylineOptions.color(getResources().getColor(R.color.ChartColorStrokeDarkTheme));
                outlinePolylineOptions.color(getResources().getColor(R.color.BorderColorDark));
                break;

            case BLACK:
                polylineOptions.color(getResources().getColor(R.color.ChartColorStroke));
                outlinePolylineOptions.color(getResources().getColor(R.color.BorderColor));
                break;
        }


        // Order matters: the outline is added first so the narrower colored line is drawn on top
        // of it.
        mMap.addPolyline(outlinePolylineOptions);
        mMap.addPolyline(polylineOptions);
    }

    @Override
    protected void initMapView() {
        // Inflated without a parent so it can later be added to the map's own control container in
        // onMapReady.
        centerButton = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.map_center_button_layout, null, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Waits for the container's first layout pass so its width and height are known when the
        // starting camera is computed; the listener removes itself so this setup runs once.
        mapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoogleMapOptions options = new GoogleMapOptions();

                        // Preference index 0 to 3 maps to terrain, normal, satellite and hybrid,
                        // the same encoding onMapTypeChanged writes; default 1 gives a normal map,
                        // and any other value leaves the options' default type.
                        int mapType = prefs.getInt("history_map_type", 1);
                        switch (mapType) {
                            case 0:
                                options.mapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case 1:
                                options.mapType(GoogleMap.MAP_TYPE_NORMAL);
                                break;
                            case 2:
                                options.mapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 3:
                                options.mapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                        }

                        // The starting camera frames the track within the area above the chart
                        // panel: the usable height is the layout height minus the panel height,
                        // e.g. 1600 px minus 500 px gives 1100 px. A null result leaves the camera
                        // to the options' default.
                        final CameraPosition position = MapUtils.buildCameraPosition(trackLocations, mapLayout.getWidth(), mapLayout.getHeight() - getResources().getDimensionPixelSize(R.dimen.map_chart_layout_height_whole));
                        if (position != null) {
                            options.camera(position);
                        }

                        // Inserted at index 0 so it sits beneath the other children of mapLayout,
                        // such as the scale view added later.
                        mapView = new MapView(HistoryGoogleMapActivity.this, options);
                        mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        mapLayout.addView(mapView, 0);
                        // The MapView needs onCreate before getMapAsync; no saved state is passed,
                        // so the map always starts from the options above. getMapAsync later calls
                        // onMapReady on this activity.
                        mapView.onCreate(null);
                        mapView.getMapAsync(HistoryGoogleMapActivity.this);

                        // Resumed right away, and again 1.5 s later with errors caught;
                        // trackController is told the map view exists before onMapReady has run,
                        // so googleMap may still be null at that point.
                        mapView.onResume();
                        trackController.onMapCreated();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mapView.onResume();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 1500);
                    }
                }, 500);

            }
        });
    }

    /**
     * Animates to the bounds MapUtils builds from the track; nothing moves if the map is not ready
     * or no bounds are returned.
     */
    @Override
    public void fitCameraToTrack() {
        if (googleMap == null) {
            return ;
        }
        final int morePadding;
        morePadding = mapLayout.getHeight() - getResources().getDimensionPixelSize(R.dimen.map_chart_layout_height_whole);
        final CameraUpdate update = MapUtils.buildBoundsUpdate(trackLocations);
        if (update != null) {
            googleMap.animateCamera(update);
        }
    }

    /**
     * Shows the current position as a flat marker centered on the point. When followPosition is
     * set, the camera also jumps to the point at the current zoom. Updates that arrive before the
     * map is ready are dropped, and no marker is drawn for them later.
     */
    @Override
    protected void onPositionUpdate(final TrackPoint point) {
        if (googleMap == null) {
            return;
        }
        if (positionMarker == null) {
            final MarkerOptions markerOptions = new MarkerOptions().position(MapUtils.toLatLng(point.getLocation())).flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_position));
            positionMarker = googleMap.addMarker(markerOptions);
        } else {
            positionMarker.setPosition(MapUtils.toLatLng(point.getLocation()));
        }
        if (followPosition) {
            centerOnPoint(point.getLocation());
        }
    }

    @Override
    public void onTrackReset() {
    }

    /**
     * Applies the chosen type and stores its index under the same key and 0 to 3 encoding that
     * initMapView and onMapReady read, so the choice survives restarts. If the map is not ready
     * the choice is neither applied nor saved; commit writes synchronously.
     */
    @Override
    public void onMapTypeChanged(MapType mapType) {
        if (googleMap == null) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        switch (mapType) {
            case TERRAIN:
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                editor.putInt("history_map_type", 0);
                break;
            case NORMAL:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                editor.putInt("history_map_type", 1);
                break;
            case SATELLITE:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                editor.putInt("history_map_type", 2);
                break;
            case HYBRID:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                editor.putInt("history_map_type", 3);
                break;
        }
        editor.commit();
    }

    @Override
    protected void onHistoryReady() {

    }

    /**
     * Moves without animation and keeps the current zoom, so repeated position updates only pan
     * the map. Does nothing before onMapReady.
     */
    public void centerOnPoint(GeoPoint point) {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(MapUtils.toLatLng(point), googleMap.getCameraPosition().zoom)));
        }
    }

    /**
     * The theme is set before super.onCreate so it is in place before any views are inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.NoActionBar);
        super.onCreate(savedInstanceState);
    }

    /**
     * mapView is null until the delayed creation in initMapView, so a destroy before then throws
     * inside the try and is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mapView.onLowMemory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs once the map requested in initMapView is available and finishes all map setup, so
     * style, track, scale view and controls appear only after this.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        Log.d("SkiTrackerTheme", "onMapReady");
        googleMap = map;
        // Any nonzero theme index gets the night map style, and index 0 keeps the default style.
        // The stored map type is applied again with the same encoding as in initMapView.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int themeId = prefs.getInt("theme", 0);
        if (themeId != 0) {
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this,R.raw.map_style_night );
            googleMap.setMapStyle(style);
        }
        int mapType = prefs.getInt("history_map_type", 1);
        switch (mapType) {
            case 0:
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 1:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 2:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

        // A value of 0.0 means no initial zoom is stored yet, so it is filled once with four
        // levels below the map's maximum, e.g. a maximum of 21 stores 17. Later runs keep the
        // stored value.
        if (prefs.getFloat("map_initial_zoom", 0.0f) == 0.0f) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("map_initial_zoom", googleMap.getMaxZoomLevel() - 4.0f);
            editor.commit();
        }

        // The track is drawn only after the map finishes loading, using the map passed in rather
        // than the field.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                drawTrack(trackLocations, map);
            }
        });
        // The scale view is given the map and redrawn on every camera change; the null check
        // covers changes that arrive before it is created below.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (scaleView != null) {
                    scaleView.invalidate();
                }
            }
        });
        // Full-size params aligned to the bottom right of mapLayout; the view is added after the
        // MapView, so it draws above it.
        final RelativeLayout.LayoutParams chartParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chartParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleView = new views.MapScaleView(this, googleMap);
        scaleView.setLayoutParams(chartParams);
        mapLayout.addView(scaleView);
        // Units preference 1 switches the scale to imperial; other values leave the scale view's
        // default.
        final int units = prefs.getInt("units", 0);
        if (units == 1) {
            scaleView.setImperial(true);
        }
        // If framing the track throws, one retry is posted 500 ms later, and a failure there is
        // only logged.
        try {
            fitCameraToTrack();
        } catch (Exception ex) {
            ex.printStackTrace();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        fitCameraToTrack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
        final UiSettings settings = googleMap.getUiSettings();
        settings.setZoomControlsEnabled(true);

        // The view found by this id inside the MapView is treated as the zoom control block and
        // moved to the bottom right, inset by the controls padding. Any failure in this block,
        // such as the view not being found or having other layout params, skips the rest of it,
        // including the center button and the upgrade view.
        try {
            final View zoomControls = mapView.findViewById(Integer.parseInt("1"));
            RelativeLayout.LayoutParams zoomControlsParams = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
            zoomControlsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            zoomControlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            zoomControlsParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.map_controlls_padding), (int) getResources().getDimension(R.dimen.map_controlls_padding));
            zoomControls.setLayoutParams(zoomControlsParams);
            // The center button is a 39 dp square, e.g. 117 px at density 3.0, added to the same
            // parent as the zoom controls so the RelativeLayout rules below can refer to them.
            final int pixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pixelSize, pixelSize);
            ((ViewGroup) zoomControls.getParent()).addView(centerButton, layoutParams);
            centerButton.setOnClickListener(HistoryGoogleMapActivity.this);
            centerButton.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams centerButtonParams = (RelativeLayout.LayoutParams) centerButton.getLayoutParams();
            centerButtonParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            centerButtonParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            // Clears the top and bottom anchors and places the button directly above the zoom
            // controls, matching their left and right edges, with the controls padding below it.
            centerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            centerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            centerButtonParams.addRule(RelativeLayout.ABOVE, Integer.parseInt("1"));
            centerButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, Integer.parseInt("1"));
            centerButtonParams.addRule(RelativeLayout.ALIGN_LEFT, Integer.parseInt("1"));
            centerButtonParams.setMargins((int) getResources().getDimension(R.dimen.one_pixel), 0, (int) getResources().getDimension(R.dimen.one_pixel), (int) getResources().getDimension(R.dimen.map_controlls_padding));
            centerButton.setLayoutParams(centerButtonParams);
            // This code only ever makes the upgrade view visible, for non-premium users; it never
            // hides it.
            if (!AppUtils.isPremium(this)) {
                if (upgradeView != null) {
                    upgradeView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mapView.onPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Can run before mapView exists, since creation waits for the first layout plus 500 ms; the
     * catch covers that case, and initMapView resumes the view itself once it is built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            mapView.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            mapView.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
