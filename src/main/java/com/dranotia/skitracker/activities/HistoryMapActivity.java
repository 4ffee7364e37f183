package com.dranotia.skitracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.SettingsPrefs;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.session.RoutePoint;
import app.session.TrackPoint;
import storage.SkiDatabase;

/**
 * The map of one saved session ("session_id"). Started as HistoryMapActivity by the history list, it opens
 * the Google map or the OpenStreetMap one after the map setting; those subclasses draw the track that this
 * base loads.
 */
public class HistoryMapActivity extends BaseActivity implements View.OnClickListener {

    protected RelativeLayout mapLayout;
    protected RelativeLayout mapContainer;
    protected View offlineBanner;
    protected View upgradeView;
    protected views.MapScaleView scaleView;
    protected boolean followPosition;
    protected boolean followElevation;
    protected ArrayList<RoutePoint> trackLocations;

    protected final SessionTrack trackController = new SessionTrack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getClass() == HistoryMapActivity.class) {
            Class<?> map = SettingsPrefs.getMapType(this) == 0 ? HistoryGoogleMapActivity.class : HistoryOSMMapActivity.class;
            startActivity(new Intent(getIntent()).setClass(this, map).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
            return;
        }
        setContentView(R.layout.activity_history_map);
        mapLayout = mapContainer = findViewById(R.id.history_map_container);
        offlineBanner = findViewById(R.id.map_no_connection_tv);
        upgradeView = findViewById(R.id.history_upgrade_view);
        trackLocations = SkiDatabase.getInstance(this).getRoutesForSessionAsc(getIntent().getLongExtra("session_id", -1));
        initMap();
        initMapView();
    }

    @Override
    public void onClick(View v) {
        fitCameraToTrack();
    }

    /** Builds the OpenStreetMap view. */
    protected void initMap() {
    }

    /** Builds the Google map view. */
    protected void initMapView() {
    }

    protected void onTrackLoaded() {
    }

    protected void onHistoryReady() {
    }

    public void zoomToLoadedTrack() {
    }

    public void fitCameraToTrack() {
    }

    protected void onPositionChanged(TrackPoint trackPoint) {
    }

    protected void onPositionUpdate(TrackPoint trackPoint) {
    }

    public void clearTrackOverlays() {
    }

    public void onTrackReset() {
    }

    public void onMapTypeChanged(MapType mapType) {
    }

    /** The loaded track of the session, handed to the map that shows it. */
    protected static class SessionTrack {
        private HistoryMapActivity callbacks;

        public void setCallbacks(HistoryMapActivity callbacks) {
            this.callbacks = callbacks;
        }

        /** The OpenStreetMap view is ready: its track is drawn. */
        public void load() {
            if (callbacks != null) callbacks.onTrackLoaded();
        }

        /** The Google map view is made: the history is ready to be shown on it. */
        public void onMapCreated() {
            if (callbacks != null) callbacks.onHistoryReady();
        }
    }
}
