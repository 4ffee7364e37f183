/*
 * Shows the recorded route, a movable position marker and the user's location on a Google map,
 * inside a fragment built on BaseMapFragment. After the bottom panel's first layout, a child
 * SupportMapFragment is created from saved preferences. Its asynchronous onMapReady callback
 * stores the map, applies the colour scheme, draws the route through setLiveMode, and installs the
 * camera, location and button listeners plus a scale bar. Preferences are shared state: map_type,
 * map_zoom, theme and units are read when the map is built, and the type and zoom are written back
 * when the user changes them. The userMoving, hasTrackLoaded and two pending-centre flags decide
 * whether a location fix moves the camera, and pause, resume, stop, low-memory and destroy-view
 * callbacks are forwarded to the child map fragment.
 */
package map;

import com.dranotia.skitracker.views.ScaleBar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.config.AppUtils;
import app.session.TrackPoint;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.MapUtils;
import com.dranotia.skitracker.utils.ScreenTracker;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import listeners.PositionListener;

import java.util.LinkedList;
import java.util.List;

public class GoogleMapFragment extends BaseMapFragment implements OnMapReadyCallback, View.OnClickListener, PositionListener {
    /**
     * Requests one re-centre on the next location fix; the location listeners clear it once they
     * have acted on it.
     */
    private boolean centerPending;
    /**
     * Like centerPending but for the first centring; in onMapReady's listener it is checked before
     * centerPending.
     */
    private boolean initialCenterPending;
    /**
     * Marker for the point picked in the chart; it is nulled whenever map.clear() removes all
     * overlays, so onPointSelected adds a fresh one instead of moving a removed marker.
     */
    private Marker positionMarker;
    private ScaleBar scaleView;
    /**
     * True while the user is touching or panning the map; it blocks auto-rotation and stops the
     * camera from following location fixes.
     */
    private boolean userMoving;
    /**
     * Whether setLiveMode fitted the camera to the route; while true, the onMapReady location
     * listener leaves the camera alone.
     */
    private boolean hasTrackLoaded;
    /**
     * Null until onMapReady runs; methods that can run earlier check it.
     */
    private GoogleMap map;

    /**
     * Builds the new position from the current one, so zoom, tilt and bearing stay and only the
     * target changes; moveCamera jumps without animation, and nothing happens before the map is
     * ready.
     */
    private void centerCamera(LatLng coordinate) {
        if (this.map != null) {
            this.map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(com.google.android.gms.maps.model.CameraPosition.builder(this.map.getCameraPosition()).target(coordinate).build()));
        }
    }

    /**
     * Fits the camera to the route with animation and reports whether it did; it gives false
     * before the map exists, for zero or one point, or when no bounds update could be built.
     */
    private boolean animateToBounds(List<LatLng> locations) {
        if (this.map == null) {
            return false;
        }
        if (locations.size() <= 1) {
            return false;
        }
        CameraUpdate bounds = buildBoundsUpdate(locations);
        if (bounds == null) {
            return false;
        }
        this.map.animateCamera(bounds);
        return true;
    }

    /**
     * Returns true only when fine location is already granted (checkSelfPermission returns 0,
     * PERMISSION_GRANTED); otherwise it starts the system request and returns false, and the grant
     * result arrives later through the activity, not here. The context is cast to Activity, so the
     * fragment must be hosted by one.
     */
    private boolean ensureLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 112);
        return false;
    }

    /**
     * Builds the options for the child map fragment before it exists, because the initial type,
     * camera and minimum zoom are passed in through these options.
     */
    private GoogleMapOptions createMapOptions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        GoogleMapOptions opts = new GoogleMapOptions();
        // The stored index differs from the GoogleMap type constants: 0 terrain gives 3, 1 normal
        // gives 1, 2 satellite gives 2, 3 hybrid gives 4, matching what onMapTypeSelected writes;
        // any other value leaves the library default, and a missing key gives a normal map.
        int type = prefs.getInt("map_type", 1);
        if (type == 0) {
            opts.mapType(3);
        } else if (type == 1) {
            opts.mapType(1);
        } else if (type != 2) {
            if (type == 3) {
                opts.mapType(4);
            }
        } else {
            opts.mapType(2);
        }
        // Starts on the activity's last known location at the saved zoom (16 if none is saved);
        // without a location or an attached activity it opens on a fixed wide view at zoom 4.
        Location loc = (getActivity() == null || !isAdded()) ? null : ((MainActivity) getActivity()).getLastLocation();
        float zoom = prefs.getFloat("map_zoom", 16.0f);
        if (loc != null) {
            opts.camera(new com.google.android.gms.maps.model.CameraPosition.Builder().target(new LatLng(loc.getLatitude(), loc.getLongitude())).zoom(zoom).build());
        } else {
            opts.camera(CameraPosition.fromLatLngZoom(new LatLng(51.0d, 0.0d), 4.0f));
        }
        // Stops the user from zooming out past level 4.
        opts.minZoomPreference(4.0f);
        return opts;
    }

    /**
     * Returns null for a null or empty list, otherwise an update covering every point with 10 px
     * of padding; each point is copied into a new LatLng before being added to the builder.
     */
    private CameraUpdate buildBoundsUpdate(List<LatLng> locations) {
        if (locations == null || locations.size() == 0) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng position : locations) {
            builder.include(new LatLng(position.latitude, position.longitude));
        }
        LatLngBounds bounds = builder.build();
        return CameraUpdateFactory.newLatLngBounds(bounds, 10);
    }

    /**
     * Clears every overlay, including the position marker, then draws the track as two polylines:
     * a 12 px outline and the 8 px line over it, leaving a 2 px border on each side. A null or
     * empty track only clears the map, and map must already be set.
     */
    private void drawRoute(List<LatLng> track) {
        if (track != null && track.size() > 0) {
            this.map.clear();
            this.positionMarker = null;
            PolylineOptions line = new PolylineOptions();
            line.addAll(track);
            line.width(8.0f);
            line.jointType(2);
            PolylineOptions outline = new PolylineOptions();
            outline.addAll(track);
            outline.width(12.0f);
            outline.jointType(2);
            // The colour pair comes from the saved theme: only GOLD has its own colours, and the
            // other three themes share the path colours.
            ColorTheme colorTheme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
            switch (colorTheme) {
                case GOLD:
                    line.color(getResources().getColor(R.color.route_gold));
                    outline.color(getResources().getColor(R.color.route_gold_outline));
                    break;
                case DARK:
                    line.color(getResources().getColor(R.color.map_path));
                    outline.color(getResources().getColor(R.color.map_path_outline));
                    break;
                case BLACK:
                    line.color(getResources().getColor(R.color.map_path));
                    outline.color(getResources().getColor(R.color.map_path_outline));
                    break;
                case NORMAL:
                    line.color(getResources().getColor(R.color.map_path));
                    outline.color(getResources().getColor(R.color.map_path_outline));
                    break;
            }
            // The polyline added later draws on top, so the wider outline must be added before the
            // line.
            this.map.addPolyline(outline);
            this.map.addPolyline(line);
            return;
        }
        this.map.clear();
        this.positionMarker = null;
    }

    @Override
    public void useMetricUnits() {
        if (!isAdded()) {
            return;
        }
        if (this.chartView != null) {
            this.chartView.setUnit(0);
        }
        if (this.scaleView != null) {
            this.scaleView.setImperial(false);
        }
    }

    @Override
    public void updateMapPosition() {
        // Only with location permission does this turn on the my-location layer and zoom controls
        // and move the built-in buttons. The map holds one my-location listener, so when
        // onMapReady installs its own right after calling this, that one replaces the listener set
        // here.
        if (ensureLocationPermission()) {
            this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Either pending flag centres on the fix and zooms to four levels under the
                    // map's maximum (for example 21 gives 17), then clears itself so it happens
                    // only once.
                    if (location != null) {
                        if (GoogleMapFragment.this.initialCenterPending) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapFragment.this.map.getMaxZoomLevel() - 4.0f));
                            GoogleMapFragment.this.initialCenterPending = false;
                        }
                        if (GoogleMapFragment.this.centerPending) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapFragment.this.map.getMaxZoomLevel() - 4.0f));
                            GoogleMapFragment.this.centerPending = false;
                        }
                    }
                }
            });
            this.map.getUiSettings().setZoomControlsEnabled(true);
            this.map.setMyLocationEnabled(true);
            // Move the built-in location button to the bottom and put the zoom controls above it.
            try {
                // The views are looked up by numeric ids inside the map fragment's view; a missing
                // view or a different layout-params class throws, is logged, and leaves the
                // default placement.
                View locationButton = this.mapFragment.getView().findViewById(Integer.parseInt("1"));
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // Passing 0 to addRule removes the top alignment so the bottom rule can take
                // effect.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.setMargins(0, 0, (int) getResources().getDimension(R.dimen._15sdp), (int) getResources().getDimension(R.dimen._15sdp));
                locationButton.setLayoutParams(rlp);
                View zoomControls = ((View) this.mapFragment.getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
                rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                // Places the zoom controls directly above the location button, with the same
                // margins.
                rlp2.addRule(RelativeLayout.ABOVE, Integer.parseInt("1"));
                rlp2.setMargins(0, 0, (int) getResources().getDimension(R.dimen._15sdp), (int) getResources().getDimension(R.dimen._15sdp));
                zoomControls.setLayoutParams(rlp2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public TextView getStatusText() {
        // Exposes the summary text view that onMapReady makes visible.
        return this.summaryText;
    }

    @Override
    protected void bindViews(View view) {
        // After the superclass binds the views, the map is created only after the bottom panel's
        // first layout plus a further 500 ms.
        super.bindViews(view);
        this.bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener right away means the map fragment is created once, not on
                // every later layout pass.
                GoogleMapFragment.this.bottomPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task can run after the fragment was detached, in which case
                        // it does nothing.
                        if (GoogleMapFragment.this.isAdded()) {
                            try {
                                FragmentManager fm = GoogleMapFragment.this.getChildFragmentManager();
                                GoogleMapFragment.this.mapFragment = SupportMapFragment.newInstance(GoogleMapFragment.this.createMapOptions());
                                fm.beginTransaction().replace(R.id.mapContainer, GoogleMapFragment.this.mapFragment).commit();
                                // getMapAsync calls onMapReady later on the main thread; until
                                // then map stays null.
                                GoogleMapFragment.this.mapFragment.getMapAsync(GoogleMapFragment.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The loading indicator is hidden even when creating the map failed.
                            GoogleMapFragment.this.loadingIndicator.hide();
                        }
                    }
                }, 500);
            }
        });
        // When true, selecting a chart point also centres the camera on it.
        this.followElevation = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("follow_elevation", false);
        this.chartView.setCallbacks(this);
    }

    @Override
    protected boolean canAutoRotate() {
        return !this.userMoving;
    }

    @Override
    public void refreshSlopeLayer() {
    }

    @Override
    public void onMapTouched(boolean moving) {
        // Called with true while a touch moves the map; the my-location button also resets it to
        // false.
        this.userMoving = moving;
    }

    @Override
    public void onMapTypeSelected(MapType mapType) {
        if (this.map == null) {
            return;
        }
        // Changes the live map type and saves the matching index that createMapOptions reads next
        // time; nothing is saved if the map is not ready, and commit writes synchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        switch (mapType) {
            case TERRAIN:
                this.map.setMapType(3);
                editor.putInt("map_type", 0);
                break;
            case NORMAL:
                this.map.setMapType(1);
                editor.putInt("map_type", 1);
                break;
            case SATELLITE:
                this.map.setMapType(2);
                editor.putInt("map_type", 2);
                break;
            case HYBRID:
                this.map.setMapType(4);
                editor.putInt("map_type", 3);
                break;
        }
        editor.commit();
    }

    @Override
    public boolean setLiveMode(boolean active) {
        if (!isAdded()) {
            return false;
        }
        // Redraws the activity's route, refreshes the chart with the track points and, only when
        // active, fits the camera to the route. It returns true only when the camera was fitted,
        // and any exception is logged and gives false.
        List<LatLng> latLngs = MapUtils.toLatLngList(((MainActivity) getActivity()).getRouteLocations());
        LinkedList<TrackPoint> points = ((MainActivity) getActivity()).getTrackPoints();
        try {
            drawRoute(latLngs);
            updateChart(points);
            if (active) {
                return animateToBounds(latLngs);
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPointSelected(TrackPoint p) {
        if (this.map != null) {
            // Creates the flat, centre-anchored marker once and moves it afterwards; after a
            // clear, positionMarker is null, so a new marker is added.
            if (this.positionMarker == null) {
                MarkerOptions opts = new MarkerOptions().position(MapUtils.toLatLng(p.getLocation())).flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_transparent));
                this.positionMarker = this.map.addMarker(opts);
            } else {
                this.positionMarker.setPosition(MapUtils.toLatLng(p.getLocation()));
            }
            // Follows the selected point without changing zoom when follow-elevation is on.
            if (this.followElevation) {
                centerCamera(MapUtils.toLatLng(p.getLocation()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkGpsStatusType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_map_google, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Forwards destroy to the child map fragment and drops the overlays; errors are logged
            // so super.onDestroyView still runs.
            if (this.mapFragment != null) {
                this.mapFragment.onDestroyView();
            }
            if (this.map != null) {
                this.map.clear();
                this.positionMarker = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (this.mapFragment != null) {
                this.mapFragment.onLowMemory();
            }
            // Frees the map overlays; the route is drawn again the next time setLiveMode runs.
            // System.gc is only a request to the runtime.
            if (this.map != null) {
                this.map.clear();
                this.positionMarker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Wires everything that needs the map. Order matters here: setLiveMode's result is stored
        // in hasTrackLoaded before the location listener that reads it is installed.
        this.map = googleMap;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Map style 1 follows the system night mode, 2 forces light and 3 forces dark; any other
        // value follows the app theme, where NORMAL gives light and the other themes give dark.
        switch (SettingsPrefs.getMapStyle(getContext())) {
            case 1:
                applyColorScheme(2);
                break;
            case 2:
                applyColorScheme(0);
                break;
            case 3:
                applyColorScheme(1);
                break;
            default:
                ColorTheme theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0));
                switch (theme) {
                    case GOLD:
                    case DARK:
                    case BLACK:
                        applyColorScheme(1);
                        break;
                    case NORMAL:
                        applyColorScheme(0);
                        break;
                }
        }
        if (ensureLocationPermission()) {
            updateMapPosition();
        }
        // -1 marks that no zoom is saved; the first run stores four levels under the maximum (for
        // example 21 gives 17), which the location listener then reuses.
        if (prefs.getFloat("map_zoom", -1.0f) == -1.0f) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat("map_zoom", this.map.getMaxZoomLevel() - 4.0f);
            editor.commit();
        }
        // With manual zoom the route is drawn but the camera is not fitted, so hasTrackLoaded
        // becomes false and location fixes may move the camera.
        if (!this.zoomManual) {
            this.hasTrackLoaded = setLiveMode(true);
        } else {
            this.hasTrackLoaded = setLiveMode(false);
        }
        this.map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // The scale bar is built from the map, so it is redrawn on every camera move.
                if (GoogleMapFragment.this.scaleView != null) {
                    GoogleMapFragment.this.scaleView.invalidate();
                }
            }
        });
        this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (GoogleMapFragment.this.map != null && GoogleMapFragment.this.isAdded()) {
                    CameraPosition camera = GoogleMapFragment.this.map.getCameraPosition();
                    // Zoom levels of 6 or less are never saved: 5.5 leaves the stored value
                    // unchanged, while 12 replaces it; apply writes in the background.
                    if (camera != null && camera.zoom > 6.0f) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GoogleMapFragment.this.getContext()).edit();
                        editor.putFloat("map_zoom", camera.zoom);
                        editor.apply();
                    }
                }
            }
        });
        // Decides for each fix whether to move the camera, and replaces the listener set in
        // updateMapPosition. Nothing moves while hasTrackLoaded is true.
        this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                try {
                    if (GoogleMapFragment.this.map.getMyLocation() != null) {
                        if (!GoogleMapFragment.this.hasTrackLoaded) {
                            // On the first fix this centres on the user and applies the saved
                            // zoom, or the maximum minus four, when there is no route, zoom is
                            // manual, or the route has at most one point. With a longer route and
                            // automatic zoom, the camera stays on the route but the flag is still
                            // cleared.
                            if (GoogleMapFragment.this.initialCenterPending) {
                                LatLng latLng = new LatLng(GoogleMapFragment.this.map.getMyLocation().getLatitude(), GoogleMapFragment.this.map.getMyLocation().getLongitude());
                                List<LatLng> route = MapUtils.toLatLngList(((MainActivity) GoogleMapFragment.this.getActivity()).getRouteLocations());
                                try {
                                    if (route == null) {
                                        GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                        float zoom = prefs.getFloat("map_zoom", -1.0f);
                                        if (zoom != -1.0f) {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                        } else {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapFragment.this.map.getMaxZoomLevel() - 4.0f));
                                        }
                                    } else if (GoogleMapFragment.this.zoomManual || route.size() <= 1) {
                                        GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                        float zoom = prefs.getFloat("map_zoom", -1.0f);
                                        if (zoom != -1.0f) {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                        } else {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapFragment.this.map.getMaxZoomLevel() - 4.0f));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GoogleMapFragment.this.initialCenterPending = false;
                            } else if (GoogleMapFragment.this.centerPending) {
                                LatLng latLng = new LatLng(GoogleMapFragment.this.map.getMyLocation().getLatitude(), GoogleMapFragment.this.map.getMyLocation().getLongitude());
                                List<LatLng> route = MapUtils.toLatLngList(((MainActivity) GoogleMapFragment.this.getActivity()).getRouteLocations());
                                try {
                                    if (route == null) {
                                        GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                        float zoom = prefs.getFloat("map_zoom", -1.0f);
                                        if (zoom != -1.0f) {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                        } else {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapFragment.this.map.getMaxZoomLevel() - 4.0f));
                                        }
                                    } else if (GoogleMapFragment.this.zoomManual || route.size() <= 1) {
                                        GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                        float zoom = prefs.getFloat("map_zoom", -1.0f);
                                        if (zoom != -1.0f) {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                        } else {
                                            GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapFragment.this.map.getMaxZoomLevel() - 4.0f));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GoogleMapFragment.this.centerPending = false;
                            } else if (!GoogleMapFragment.this.userMoving) {
                                GoogleMapFragment.this.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, for example getActivity() returning null after the fragment is
                    // detached, is logged and that fix is ignored.
                    e.printStackTrace();
                }
            }
        });
        this.map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Tapping the button resumes following. Returning false lets the map run its
                // default centring; with keepNorthUp and a known location, the fragment animates
                // there itself with bearing 0 and returns true to consume the click.
                GoogleMapFragment.this.userMoving = false;
                if (!GoogleMapFragment.this.keepNorthUp || GoogleMapFragment.this.map.getMyLocation() == null) {
                    return false;
                }
                GoogleMapFragment.this.map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(GoogleMapFragment.this.map.getCameraPosition()).target(new LatLng(GoogleMapFragment.this.map.getMyLocation().getLatitude(), GoogleMapFragment.this.map.getMyLocation().getLongitude())).bearing(0.0f).build()));
                return true;
            }
        });
        // The scale bar fills the bottom panel, aligned to the bottom and centred; it takes the
        // map in its constructor, so it is built here rather than in bindViews.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.scaleView = new ScaleBar(getContext(), this.map);
        this.scaleView.setLayoutParams(params);
        // A units value of 1 means imperial, matching useImperialUnits; any other value keeps
        // metric.
        if (prefs.getInt("units", 0) == 1) {
            this.scaleView.setImperial(true);
        }
        this.bottomPanel.addView(this.scaleView);
        if (!AppUtils.isSummaryHidden(getContext())) {
            this.summaryText.setVisibility(View.VISIBLE);
        }
    }

    // The map's colour scheme (0 light, 1 dark, 2 as the system): the dark one through a map style.
    private void applyColorScheme(int scheme) {
        // Reads the night bit of the current configuration, which only matters for scheme 2.
        boolean night = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        // A null style restores the default look, so scheme 0, or scheme 2 in day mode, undoes an
        // earlier dark style.
        this.map.setMapStyle(scheme == 1 || (scheme == 2 && night) ? com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_dark) : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the child map fragment; a failure there is logged and does not stop
        // the fragment from pausing.
        try {
            if (this.mapFragment != null) {
                this.mapFragment.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs a screen view and re-applies the saved theme before resuming the child
        // map.
        ScreenTracker.logScreenView(getContext(), "MapGoogleAndroid", "GoogleMapFragment");
        applyTheme(ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0)));
        try {
            if (this.mapFragment != null) {
                this.mapFragment.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwards stop to the child map fragment after the superclass, logging any failure.
        try {
            if (this.mapFragment != null) {
                this.mapFragment.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rotates the map to the given bearing unless it is already within one degree of it.
    @Override
    protected void rotateMap(float degrees) {
        if (this.map != null) {
            CameraPosition position = this.map.getCameraPosition();
            // The target is normalised to 0 to 360 before comparing: -90 becomes 270, so a current
            // bearing of 270.5 counts as already there and no animation starts.
            if (Math.abs(position.bearing - ((degrees + 360.0f) % 360.0f)) < 1.0f) {
                return;
            }
            // Animates over 200 ms to the given bearing, keeping target, zoom and tilt, with no
            // completion callback.
            this.map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(position).bearing(degrees).build()), 200, null);
        }
    }

    @Override
    public void useImperialUnits() {
        // The mirror of useMetricUnits: chart unit 1 and an imperial scale bar, ignored when the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (this.chartView != null) {
            this.chartView.setUnit(1);
        }
        if (this.scaleView != null) {
            this.scaleView.setImperial(true);
        }
    }
}
