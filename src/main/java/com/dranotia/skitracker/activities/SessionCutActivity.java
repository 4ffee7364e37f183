/*
 * Lets the user trim a stored ski session to a chosen range of route points, or split it in two at
 * one point, and previews the choice on a Google map and an elevation chart. Loading starts once
 * the map reports it has loaded. A background task reads the route points and the session from the
 * database using the "session_id" extra, builds the chart points, and then on the UI thread draws
 * the polylines, places the markers and fills in the name. The slider control reports start and
 * finish indexes, which move the markers and redraw the highlight, while the mode buttons switch
 * which polylines are shown. The cut button slices the points, re-analyses the pieces, stores the
 * original and the results in the shared TripSelection, then opens a save screen and finishes.
 */
package com.dranotia.skitracker.activities;

import app.base.BaseActivity;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.session.ActivityData;
import app.session.RoutePoint;
import app.session.SkiSession;
import app.session.TrackPoint;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.SkiType;
import com.dranotia.skitracker.utils.MapUtils;
import com.dranotia.skitracker.utils.SessionUtils;
import com.dranotia.skitracker.utils.TintUtils;
import com.dranotia.skitracker.utils.TripSelection;
import com.dranotia.skitracker.views.ExaV2ChartView;
import com.dranotia.skitracker.views.SessionCutControl;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wang.avi.AVLoadingIndicatorView;

import dialogs.RenameDialog;

import app.geo.GeoPoint;

import storage.SkiDatabase;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Acts as its own map-ready callback, as the click listener for the mode, cut, name and icon
 * views, and as the slider's CutListener, so every user action is routed back into this class's
 * shared fields.
 */
public class SessionCutActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, SessionCutControl.CutListener {

    /**
     * Result code set on the activity when loading succeeds; the load task uses -1 when the
     * session has no route points.
     */
    private static final Integer SUCCESS_RESULT = 0;

    private Toolbar toolbar;
    private Button cutModeButton, divideModeButton, cutButton;
    private RelativeLayout mapContainer;
    private View overlay;
    private AVLoadingIndicatorView progressView, loadingView;
    private GoogleMap map;
    /**
     * fullTrackPolyline draws the whole route and the cutPreview pair draws the start..end
     * highlight, both shown in cut mode; the wideSelected/detail pair draws the whole route as an
     * outlined line and is shown in divide mode.
     */
    private Polyline fullTrackPolyline, detailPolyline, cutPreviewOutline, cutPreviewPolyline, wideSelectedPolyline;

    private RenameDialog renameDialog;
    private ActivityData activityData;
    private TextView nameText;
    private ImageView sportIcon, editIcon;
    private RelativeLayout rootLayout;
    private RelativeLayout editButtonLayout;

    /**
     * Set to true once the rename dialog is confirmed.
     */
    private boolean sessionEdited;

    private Marker startMarker, endMarker;
    /**
     * Route points read from the database in ascending order; a raw list, so each use casts
     * elements to RoutePoint.
     */
    private ArrayList points;
    private SkiSession session;
    /**
     * One TrackPoint per route point, in the same order, fed to the slider's elevation chart.
     */
    private LinkedList elevationPoints;

    private SessionCutControl cutControl;
    private int primaryColor, secondaryColor;
    private Drawable cutButtonBackground, cutModeBackground, divideModeActiveBackground, divideModeBackground, cutModeInactiveBackground;
    private int thinLineColor, wideLineColor, trackColor;

    /**
     * Starts as CUT in initViews and is changed only by the two mode buttons; it decides which
     * save path runs and whether the end marker and the highlight follow the slider.
     */
    private SessionUtils.SplitMode cutMode;

    /**
     * Inclusive index range into points that the cut highlight covers; reset to 0 and
     * points.size() - 1 on load and whenever cut mode is re-entered.
     */
    private int startIndex, endIndex;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The layout must be set before initViews, because initViews looks up every view by id and
        // requests the map.
        setContentView(R.layout.activity_cut_session_v5);

        initViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Loading waits until the map has loaded, so that drawing and the bounds-based camera
        // moves act on a map that has been laid out.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // A missing extra yields -1, and the load task only queries the database for ids
                // above zero.
                Long sessionId = getIntent().getLongExtra("session_id", -1);
                new SessionLoadTask().execute(sessionId);
            }
        });
        map.getUiSettings().setZoomControlsEnabled(true);
        // Any stored theme index other than 0 gets the night map style.
        int theme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("theme", 0);
        if (theme != 0) {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(
                    SessionCutActivity.this, R.raw.map_style_night);

            map.setMapStyle(style);
        }

        // Moves the map fragment's child view with id 1 to the bottom edge and stacks the edit
        // button directly above it; any exception is printed and the default layout stays.
        try {
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.cut_map));
            View locationButton = mapFragment.getView().findViewById(Integer.parseInt("1"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // Passing 0 as the anchor removes the ALIGN_PARENT_TOP rule, so the view can sit at
            // the bottom instead.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, (int) getResources().getDimension(R.dimen.fromedgeoffset), (int) getResources().getDimension(R.dimen.fromedgeoffset));
            locationButton.setLayoutParams(rlp);

            //Edit button
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics()));

            ViewGroup rl = (ViewGroup) locationButton.getParent();
            // The edit button was inflated without a parent in initViews. Adding it to the same
            // RelativeLayout as view 1 is what allows the rules that refer to id 1 below to take
            // effect.
            rl.addView(editButtonLayout, lp);
            editButtonLayout.setOnClickListener(this);
            editButtonLayout.setVisibility(View.VISIBLE);
            rlp = (RelativeLayout.LayoutParams) editButtonLayout.getLayoutParams();
            rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 39, getResources().getDisplayMetrics());
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // ABOVE together with ALIGN_LEFT and ALIGN_RIGHT on id 1 places the edit button just
            // above that view, spanning the same horizontal extent minus the side margins.
            rlp.addRule(RelativeLayout.ABOVE, Integer.parseInt("1"));
            rlp.addRule(RelativeLayout.ALIGN_LEFT, Integer.parseInt("1"));
            rlp.addRule(RelativeLayout.ALIGN_RIGHT, Integer.parseInt("1"));
            rlp.setMargins((int) getResources().getDimension(R.dimen.edit_button_side_margin), 0, (int) getResources().getDimension(R.dimen.edit_button_side_margin), (int) getResources().getDimension(R.dimen.fromedgeoffset));
            editButtonLayout.setLayoutParams(rlp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes over the route points. The first pass finds the index with the highest average
     * speed; because it uses a strict greater-than, the first of several equal maxima wins. The
     * second pass builds one TrackPoint per route point. Exceptions are printed, and in that case
     * the chart is not refreshed.
     */
    private void buildElevationPoints() {
        try {
        if (points != null && !points.isEmpty()) {
            elevationPoints = new LinkedList();
            float distance = 0;
            float maxspeed = 0;
            int maxSpeedIndex = 0;
            // Example: average speeds 3, 7 and 5 give maxSpeedIndex 1; speeds of zero or below
            // never change it, so such a list leaves the index at 0.
            for (int i = 0; i < points.size(); i++) {
                RoutePoint tp = (RoutePoint) points.get(i);
                if (tp.getAverageSpeed() > maxspeed) {
                    maxspeed = tp.getAverageSpeed();
                    maxSpeedIndex = i;
                }
            }
            for (int i = 0; i < points.size(); i++) {
                RoutePoint t = (RoutePoint) points.get(i);
                float speed;
                // Distance accumulates along the track, so each TrackPoint carries its distance
                // from the first point and the chart can plot against distance.
                if (i > 0) {
                    RoutePoint lt = (RoutePoint) points.get(i - 1);
                    float d = (float) MapUtils.distanceMeters(lt.getLatitude(), lt.getLongitude(), t.getLatitude(), t.getLongitude());
                    distance += d;
                }
                // When a point has no max-speed time, its average speed is used, clamped at 0. At
                // the fastest point the session's overall max speed is substituted, so the chart's
                // peak matches the session's stored maximum.
                if (t.getMaxSpeedTime() == 0) {
                    speed = t.getAverageSpeed() < 0 ? 0 : t.getAverageSpeed();
                    if (maxSpeedIndex == i && session !=null) {
                        speed = session.getMaxSpeed();
                    }
                } else {
                    speed = t.getMaxSpeed() < 0 ? 0 : t.getMaxSpeed();
                }
                // The duration is the time since the previously added TrackPoint, and 0 for the
                // first point; for example, times 1000 and 4000 give durations 0 and 3000.
                long duration = 0;
                if (elevationPoints.size() > 0) {
                    TrackPoint ltp = (TrackPoint) elevationPoints.getLast();
                    duration = t.getTime() - ltp.getTime();
                }
                // A negative elevation is stored as 0 on the chart.
                TrackPoint tp = new TrackPoint((float) t.getElevation() < 0 ? 0 : (float) t.getElevation(), distance, speed,
                        new GeoPoint(t.getLatitude(), t.getLongitude()), t.getTime(), 0, duration);
                elevationPoints.addLast(tp);
            }
            refreshElevationChart();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartChanged(int pointIndex, TrackPoint nearest) {
        if (points != null && points.size() > 1 && pointIndex < points.size()) {
            this.updateStartMarker(new GeoPoint(((RoutePoint) points.get(pointIndex)).getLatitude(), ((RoutePoint) points.get(pointIndex)).getLongitude()));
            if (cutMode == SessionUtils.SplitMode.CUT) {
                startIndex = pointIndex;
                updateNameForPoint(pointIndex);
                drawCutHighlight(SessionCutActivity.this, points, map, pointIndex, endIndex);
            }
        }
    }

    @Override
    public void onFinishChanged(int pointIndex, TrackPoint nearest) {
        if (points != null && points.size() > 1 && pointIndex < points.size()) {
            this.updateEndMarker(new GeoPoint(((RoutePoint) points.get(pointIndex)).getLatitude(), ((RoutePoint) points.get(pointIndex)).getLongitude()));
            if (cutMode == SessionUtils.SplitMode.CUT) {
                endIndex = pointIndex;
                drawCutHighlight(SessionCutActivity.this, points, map, startIndex, endIndex);
            }
        }
    }

    /**
     * Draws the whole route once, 12 px wide in the theme's track colour, and keeps the polyline
     * so the mode buttons can toggle it; with no points or no map it returns and the field stays
     * null.
     */
    public void drawFullTrack(Context cnt, ArrayList points, GoogleMap map) {
        if (points == null || points.size() == 0 || map == null) {
            return;
        }
        ArrayList<GeoPoint> gpoints = new ArrayList<GeoPoint>();
        for (RoutePoint p : (ArrayList<RoutePoint>) points) {
            gpoints.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
        }
        PolylineOptions line = new PolylineOptions();
        line.addAll(MapUtils.toLatLngList(gpoints));
        line.width(12f);
        line.color(trackColor);
        fullTrackPolyline = map.addPolyline(line);
    }

    /**
     * Adds two polylines over the whole route: a 12 px line in the wide colour and an 8 px line in
     * the thin colour, which together give an outlined look. The camera is then fitted using the
     * container's current size in pixels.
     */
    public void drawSelectedTrack(Context cnt, ArrayList points, GoogleMap map, View container) {
        if (points == null || points.size() == 0 || map == null) {
            return;
        }
        ArrayList<GeoPoint> gpoints = new ArrayList<GeoPoint>();
        for (RoutePoint p : (ArrayList<RoutePoint>) points) {
            gpoints.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
        }
        PolylineOptions detailsOptions = new PolylineOptions();
        detailsOptions.addAll(MapUtils.toLatLngList(gpoints));
        detailsOptions.width(8);
        PolylineOptions wideOptions = new PolylineOptions();
        wideOptions.addAll(MapUtils.toLatLngList(gpoints));
        wideOptions.width(12f);
        detailsOptions.color(thinLineColor);
        wideOptions.color(wideLineColor);
        wideSelectedPolyline = map.addPolyline(wideOptions);
        detailPolyline = map.addPolyline(detailsOptions);
        GoogleMapOptions options = new GoogleMapOptions();
        CameraPosition cp = MapUtils.buildCameraPosition(points, container.getWidth(), container.getHeight());
        // buildCameraPosition may return null, and in that case the camera is left where it was.
        if (cp != null) {
            options.camera(cp);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    /**
     * Collects the points whose index lies in the inclusive range start..end; for example, start 2
     * and end 4 on ten points keeps points 2, 3 and 4, and start greater than end keeps none.
     */
    public void drawCutHighlight(Context context, ArrayList points, GoogleMap map, int start, int end) {
        if (points == null || points.size() == 0 || map == null) {
            return;
        }
        ArrayList<GeoPoint> gpoints = new ArrayList<GeoPoint>();
        for (int i = 0; i < points.size(); i++) {
            if (i >= start && i <= end) {
                gpoints.add(new GeoPoint(((RoutePoint) points.get(i)).getLatitude(), ((RoutePoint) points.get(i)).getLongitude()));
            }
        }
        PolylineOptions detailsOptions = new PolylineOptions();
        detailsOptions.addAll(MapUtils.toLatLngList(gpoints));
        detailsOptions.width(8);
        PolylineOptions wideOptions = new PolylineOptions();
        wideOptions.addAll(MapUtils.toLatLngList(gpoints));
        wideOptions.width(12f);
        detailsOptions.color(thinLineColor);
        wideOptions.color(wideLineColor);
        // The pair is added on the first call and then only given new points, so repeated slider
        // moves reuse the same two lines instead of stacking new ones.
        if (cutPreviewOutline == null) {
            cutPreviewOutline = map.addPolyline(wideOptions);
        } else {
            cutPreviewOutline.setPoints(MapUtils.toLatLngList(gpoints));
        }
        if (cutPreviewPolyline == null) {
            cutPreviewPolyline = map.addPolyline(detailsOptions);
        } else {
            cutPreviewPolyline.setPoints(MapUtils.toLatLngList(gpoints));

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.location) {
            // buildBoundsUpdate may return null, and then the camera stays put.
            CameraUpdate cu = MapUtils.buildBoundsUpdate(points);
            if (cu != null) {
                map.animateCamera(cu);
            }
        } else if (id == R.id.cutButton) {
            if (cutMode == SessionUtils.SplitMode.CUT) {
                saveCutSession();
            } else if (cutMode == SessionUtils.SplitMode.DIVIDE) {
                saveDivideSessions();
            }
        } else if (id == R.id.cutModeBtn) {
            if (cutMode != SessionUtils.SplitMode.CUT) {
                cutMode = SessionUtils.SplitMode.CUT;
                cutControl.setSessionCutType(cutMode);
                cutModeButton.setBackground(cutModeBackground);
                cutModeButton.setTextColor(secondaryColor);
                divideModeButton.setBackground(cutModeInactiveBackground);
                divideModeButton.setTextColor(primaryColor);
                // These polylines are created by the load task, so this branch relies on loading
                // having finished.
                cutPreviewOutline.setVisible(true);
                cutPreviewPolyline.setVisible(true);
                fullTrackPolyline.setVisible(true);
                wideSelectedPolyline.setVisible(false);
                detailPolyline.setVisible(false);
                // Entering cut mode resets the highlight to the full track, from 0 to the last
                // index, and shows the name for the first point.
                startIndex = 0;
                endIndex = points.size() - 1;
                drawCutHighlight(SessionCutActivity.this, points, map, startIndex, endIndex);
                updateNameForPoint(0);
            }
        } else if (id == R.id.divideModeBtn) {
            if (cutMode != SessionUtils.SplitMode.DIVIDE) {
                cutMode = SessionUtils.SplitMode.DIVIDE;
                cutControl.setSessionCutType(cutMode);
                divideModeButton.setBackground(divideModeBackground);
                divideModeButton.setTextColor(secondaryColor);
                cutModeButton.setBackground(divideModeActiveBackground);
                cutModeButton.setTextColor(primaryColor);
                cutPreviewOutline.setVisible(false);
                cutPreviewPolyline.setVisible(false);
                fullTrackPolyline.setVisible(false);
                // The selected pair is null-checked here, unlike the cut-mode branch, so a missing
                // pair is simply not shown.
                if (wideSelectedPolyline != null) {
                    wideSelectedPolyline.setVisible(true);
                }
                if (detailPolyline != null) {
                    detailPolyline.setVisible(true);
                }
                // Divide mode jumps the camera without animation to fit the whole track, then
                // resets the date name to the first point.
                CameraUpdate cu = MapUtils.buildBoundsUpdate(points);
                if (cu != null) {
                    map.moveCamera(cu);
                }
                updateNameForPoint(0);
            }
        } else if (id == R.id.activity_btn || id == R.id.edit_btn || id == R.id.name_view) {
            showRenameDialog();
        }
    }

    /**
     * Formats the point's time as a medium date, a space and a medium time in the default locale.
     * The result is always stored as the date name, but it only replaces the shown text when the
     * name type is DATE_AND_TIME.
     */
    private void updateNameForPoint(int startIndex) {
        if (activityData != null && points != null && points.get(startIndex) != null) {
            //Update name
            Date date = new Date(((RoutePoint) points.get(startIndex)).getTime());
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            DateFormat timeForamt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            String dateStr = dateFormat.format(date);
            String timeStr = timeForamt.format(date);
            activityData.setDateName(dateStr + " " + timeStr);
            if (activityData.getNameType() == ActivityData.NameType.DATE_AND_TIME) {
                nameText.setText(dateStr + " " + timeStr);
            }
        }
    }

    /**
     * Reads the slider's last handle positions; a missing start means 0 and a missing finish means
     * the last index. Equal positions are refused with a toast and the screen stays open.
     */
    private void saveCutSession() {
        if (cutControl != null && points != null) {
            int startCut = cutControl.getLastStartPos() != null ? cutControl.getLastStartPos().index : 0;
            int endCut = cutControl.getLastFinishPos() != null ? cutControl.getLastFinishPos().index : points.size() - 1;
            if (startCut == endCut) {
                showCannotCutToast();
                return;
            }
            // Example: 100 points with start 10 and finish 59 keep indexes 10 through 59, which is
            // 50 points.
            ArrayList finalPoints = new ArrayList();
            for (int i = 0; i < points.size(); i++) {
                if (i >= startCut && i <= endCut) {
                    finalPoints.add((RoutePoint) points.get(i));
                }
            }

            //Passing points to SaveSessionActivity
            Intent intent = new Intent(this, SaveSessionActivity.class);
            // The copy is renamed from its first kept point's time when the name is date-based,
            // otherwise from the shown text. It is re-analysed only when the range is not the
            // whole track, so a full-range save keeps the original's figures.
            SkiSession sesisonToPass = new SkiSession(session);
            if (activityData.getNameType() == ActivityData.NameType.DATE_AND_TIME) {
                sesisonToPass.setSessionName(formatDateAndTime(((RoutePoint) finalPoints.get(0)).getTime()));
            } else {
                sesisonToPass.setSessionName(nameText.getText().toString());
            }
            if (startCut != 0 || endCut != points.size() - 1) {
                sesisonToPass = SessionUtils.analyzeSession(this, sesisonToPass, finalPoints).session;
            }
            // The shared selection is cleared and then filled with the original before the result,
            // for sessions and for point lists, along with the cut indexes and whether the date
            // name is used. The save screen is started and this activity finishes, so Back does
            // not return here.
            TripSelection selection = TripSelection.getInstance(this);
            selection.clear();
            selection.addSession(session);
            selection.addSession(sesisonToPass);
            selection.addPoints(points);
            selection.addPoints(finalPoints);
            selection.setStartIndex(startCut);
            selection.setEndIndex(endCut);
            selection.setDateNameUsed(activityData.getNameType() == ActivityData.NameType.DATE_AND_TIME);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Produces the same medium date plus medium time text as updateNameForPoint, for any
     * epoch-millisecond time.
     */
    private String formatDateAndTime(long sessionStartTime) {
        Date date = new Date(sessionStartTime);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat timeForamt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        String dateStr = dateFormat.format(date);
        String timeStr = timeForamt.format(date);
        return dateStr + " " + timeStr;
    }

    /**
     * The split index comes from the start handle. If that handle has no position, the middle
     * index is used, for example 9 points give 4.
     */
    private void saveDivideSessions() {
        int divIndex = 0;
        if (cutControl.getLastStartPos() != null) {
            divIndex = cutControl.getLastStartPos().index;
        } else if (cutMode == SessionUtils.SplitMode.DIVIDE){
            divIndex = points.size() / 2;
        }
        // A split at the first or last index is refused with a toast, because one half would then
        // hold only that single point.
        if (divIndex == 0 || divIndex == points.size() - 1) {
            showCannotDivideToast();
            return;
        }
        ArrayList finalPoints = new ArrayList();
        ArrayList finalPoints2 = new ArrayList();
        // The split point goes into both halves. For example, 10 points divided at 4 give indexes
        // 0 to 4 (5 points) and 4 to 9 (6 points), so the two tracks join without a gap.
        for (int i = 0; i < points.size(); i++) {
            if (i < divIndex) {
                finalPoints.add((RoutePoint) points.get(i));
            } else if (i == divIndex) {
                finalPoints.add((RoutePoint) points.get(i));
                finalPoints2.add((RoutePoint) points.get(i));
            } else {
                finalPoints2.add((RoutePoint) points.get(i));
            }
        }

        //Passing points to SaveDoubleSessionActivity
        Intent intent = new Intent(this, SaveDoubleSessionActivity.class);
        SkiSession sesisonToPass1 =new SkiSession(session);
        SkiSession sesisonToPass2 =new SkiSession(session);
        // With date-based naming each half is named from its own first point's time. Otherwise the
        // shown name gets " 1" or " 2", which also serves as the fallback for an empty half.
        if (activityData.getNameType() == ActivityData.NameType.DATE_AND_TIME) {
            if (finalPoints.size() > 0) {
                sesisonToPass1.setSessionName(formatDateAndTime(((RoutePoint) finalPoints.get(0)).getTime()));
            } else {
                sesisonToPass1.setSessionName(nameText.getText().toString() + " 1");
            }
            if (finalPoints2.size() > 0) {
                sesisonToPass2.setSessionName(formatDateAndTime(((RoutePoint) finalPoints2.get(0)).getTime()));
            } else {
                sesisonToPass2.setSessionName(nameText.getText().toString() + " 2");
            }
        } else {
            sesisonToPass1.setSessionName(nameText.getText().toString() + " 1");
            sesisonToPass2.setSessionName(nameText.getText().toString() + " 2");
        }

        // Both halves are always re-analysed from their own points, unlike the cut path, which
        // skips re-analysis for the full range.
        sesisonToPass1 = SessionUtils.analyzeSession(this, sesisonToPass1, finalPoints).session;
        sesisonToPass2 = SessionUtils.analyzeSession(this, sesisonToPass2, finalPoints2).session;
        // Fills the selection in the order original, first half, second half for both sessions and
        // point lists. Only the start index is set, to the split point, and then the screen hands
        // over to the two-session save screen and finishes.
        TripSelection selection = TripSelection.getInstance(this);
        selection.clear();
        selection.addSession(session);
        selection.addSession(sesisonToPass1);
        selection.addSession(sesisonToPass2);
        selection.addPoints(points);
        selection.addPoints(finalPoints);
        selection.addPoints(finalPoints2);
        selection.setDateNameUsed(activityData.getNameType() == ActivityData.NameType.DATE_AND_TIME);
        selection.setStartIndex(divIndex);
        startActivity(intent);
        finish();
    }

    private void showCannotCutToast() {
        Toast toast = Toast.makeText(this, getString(R.string.cannot_cut), Toast.LENGTH_LONG);
        toast.show();
    }

    private void showCannotDivideToast() {
        Toast toast = Toast.makeText(this, getString(R.string.cannot_divide), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * doInBackground runs on a worker thread and fills the shared points, session and
     * elevationPoints fields. Map and view work is posted to the UI thread, and onPostExecute
     * hides the loading indicator, fades the overlay, sets the activity result, and finishes when
     * no points were found.
     */
    private class SessionLoadTask extends AsyncTask<Long, Void, Integer> {
        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Long... ids) {
            Long sessionId = ids[0];
            Integer result = SUCCESS_RESULT;
            // Ids of zero or below skip the database entirely, and the result stays
            // SUCCESS_RESULT.
            if (sessionId > 0) {
                SkiDatabase db = SkiDatabase.getInstance(SessionCutActivity.this);
                points = db.getRoutesForSessionAsc(sessionId);
                session = db.loadSkiSession(sessionId);
                if (points != null && points.size() > 0) {
                    buildElevationPoints();
                    // Polylines, markers and views must be touched on the UI thread. The three
                    // draw calls come before the visibility calls because those calls need every
                    // polyline to exist; the visibility settings then match the starting cut mode.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startIndex = 0;
                            endIndex = points.size() - 1;
                            drawFullTrack(SessionCutActivity.this, points, map);
                            drawCutHighlight(SessionCutActivity.this, points, map, startIndex, endIndex);
                            drawSelectedTrack(SessionCutActivity.this, points, map, mapContainer);
                            cutPreviewOutline.setVisible(true);
                            cutPreviewPolyline.setVisible(true);
                            fullTrackPolyline.setVisible(true);
                            wideSelectedPolyline.setVisible(false);
                            detailPolyline.setVisible(false);
                            //zoom to fit
                            CameraUpdate cu = MapUtils.buildBoundsUpdate(points);
                            if (cu != null) {
                                map.moveCamera(cu);
                            }
                            // createSessionName must run before updateSportIcon, because
                            // updateSportIcon reads the activityData that createSessionName
                            // builds.
                            placeStartEndMarkers();
                            createSessionName(session);
                            updateSportIcon();
                        }
                    });
                } else {
                    result = -1;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            hideProgress();
            super.onPostExecute(result);
            SessionCutActivity.this.setResult(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideOverlay();
                }
            });

            if (result != SUCCESS_RESULT) {
                finish();
            }
        }
    }

    /**
     * Needs at least two points; it puts the start marker on the first point and the end marker on
     * the last.
     */
    private void placeStartEndMarkers() {
        if (points != null && points.size() > 1) {
            this.updateStartMarker(new GeoPoint(((RoutePoint) points.get(0)).getLatitude(), ((RoutePoint) points.get(0)).getLongitude()));
            this.updateEndMarker(new GeoPoint(((RoutePoint) points.get(points.size() - 1)).getLatitude(), ((RoutePoint) points.get(points.size() - 1)).getLongitude()));
        }
    }

    private void updateStartMarker(GeoPoint gp) {
        // The marker is created once, as a flat icon centred on the point, and afterwards only
        // moved.
        if (startMarker == null) {
            MarkerOptions mo = new MarkerOptions().position(MapUtils.toLatLng(gp))
                    .flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
            startMarker = map.addMarker(mo);
        } else {
            startMarker.setPosition(MapUtils.toLatLng(gp));
        }
    }

    private void showRenameDialog() {
        // A new dialog is built each time around the current activityData. On OK the edited data
        // replaces it, the name and icon are refreshed, and the edit flag is set.
        renameDialog = new RenameDialog(this, activityData);
        renameDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activityData = renameDialog.getActivityData();
                refreshSessionName();
                sessionEdited = true;
            }
        });
        renameDialog.show();
    }

    private void refreshSessionName() {
        // Name types other than the three listed here leave the shown text as it is. The shown
        // text is then written into the session, so later saves copy it through the SkiSession
        // copy constructor.
        updateSportIcon();
        switch (activityData.getNameType()) {
            case MY_NAME:
                nameText.setText(activityData.getMyName());
                break;
            case DATE_AND_TIME:
                nameText.setText(activityData.getDateName());
                break;
            case LOCATION_NAME:
                nameText.setText(activityData.getLocationName());
                break;
        }
        session.setSessionName(nameText.getText().toString());
    }

    private void updateEndMarker(GeoPoint gp) {
        // The end marker is created only in cut mode; in divide mode the field stays null. An
        // existing marker is hidden outside cut mode and moved only in cut mode. The 0.1/0.8
        // anchor places the icon's lower-left area on the point.
        if (endMarker == null) {
            MarkerOptions mo = new MarkerOptions().position(MapUtils.toLatLng(gp))
                    .flat(true).anchor(0.1f, 0.8f).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
            if (endMarker != null) {
                endMarker.setVisible(cutMode == SessionUtils.SplitMode.CUT);
            }
            endMarker = cutMode == SessionUtils.SplitMode.CUT ? map.addMarker(mo) : null;
        } else {
            endMarker.setVisible(cutMode == SessionUtils.SplitMode.CUT);
            if (cutMode == SessionUtils.SplitMode.CUT) {
                endMarker.setPosition(MapUtils.toLatLng(gp));
            }
        }
    }

    private void hideOverlay() {
        // The overlay's own spinner stops at once. The overlay then fades to alpha 0 over 200 ms
        // and is set to GONE when the fade ends, after which it no longer takes part in layout or
        // touch handling.
        this.progressView.hide();
        this.progressView.setVisibility(View.GONE);
        overlay.animate().setDuration(200).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initViews() {
        // Finds and wires the views, sets the slider to an elevation chart over distance, and
        // shows the opaque overlay with its spinner until loading finishes.
        rootLayout = findViewById(R.id.rootLayout);
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.cuttrip_title));
        }
        mapContainer = findViewById(R.id.map_container);
        loadingView = findViewById(R.id.loading_view);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress_bar);
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(getString(R.string.cuttrip_title));
        cutButton = findViewById(R.id.cutButton);
        cutButton.setOnClickListener(this);
        cutModeButton = findViewById(R.id.cutModeBtn);
        divideModeButton = findViewById(R.id.divideModeBtn);
        cutModeButton.setOnClickListener(this);
        divideModeButton.setOnClickListener(this);
        cutControl = findViewById(R.id.slider);
        cutControl.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
        cutControl.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
        cutControl.setVisibility(View.VISIBLE);
        cutControl.setListener(this);
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(1f);
        progressView.setVisibility(View.VISIBLE);
        nameText = findViewById(R.id.name_view);
        sportIcon = findViewById(R.id.activity_btn);
        editIcon = findViewById(R.id.edit_btn);
        nameText.setOnClickListener(this);
        sportIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        // Inflated without a parent; onMapReady attaches it beside the map's view with id 1.
        editButtonLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.edit_translucent_button, null, false);
        showProgress();
        sessionEdited = false;
        // Cut mode is the starting mode, matching the button colours that applyTheme sets below.
        cutMode = SessionUtils.SplitMode.CUT;
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        applyTheme();
        // The map is requested last, so that onMapReady and the loading it starts find every view
        // and colour already set up.
        try {
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.cut_map));
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTheme() {
        // Reads the same "theme" preference index that onMapReady uses to pick the map style. Each
        // case sets the button drawables, the polyline colours and the bar and text colours for
        // that theme.
        ColorTheme theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        switch (theme) {
            case NORMAL:
                primaryColor = ContextCompat.getColor(this, R.color.theme_primary);
                secondaryColor = ContextCompat.getColor(this, R.color.theme_light);
                cutButtonBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton);
                cutModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_active);
                divideModeActiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right_active);
                divideModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right);
                cutModeInactiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_leftinactive);
                thinLineColor = ContextCompat.getColor(this, R.color.thin_line_light);
                wideLineColor = ContextCompat.getColor(this, R.color.wide_line_light);
                trackColor = ContextCompat.getColor(this, R.color.track_light);

                toolbar.setBackgroundColor(getResources().getColor(R.color.theme_light_cl));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.theme_light_title_txt));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_light));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.phone_window_bg_dark));

                nameText.setTextColor(ContextCompat.getColor(this, R.color.theme_light_name_txt));
                break;
            case BLACK:
                primaryColor = ContextCompat.getColor(this, R.color.theme_primary);
                secondaryColor = ContextCompat.getColor(this, R.color.theme_light);
                cutButtonBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton);
                cutModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_active);
                divideModeActiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right_active);
                divideModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right);
                cutModeInactiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_leftinactive);
                thinLineColor = ContextCompat.getColor(this, R.color.thin_line_light);
                wideLineColor = ContextCompat.getColor(this, R.color.wide_line_black);
                trackColor = ContextCompat.getColor(this, R.color.track_light);

                toolbar.setBackgroundColor(getResources().getColor(R.color.theme_black_cl));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.theme_light_txt));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_cl));
                TintUtils.findNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.theme_light_txt));
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.phone_window_bg_dark));

                nameText.setTextColor(ContextCompat.getColor(this, R.color.theme_light));
                break;
            case DARK:
                primaryColor = ContextCompat.getColor(this, R.color.theme_primary);
                secondaryColor = ContextCompat.getColor(this, R.color.theme_light);
                cutButtonBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton);
                cutModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_active);
                divideModeActiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right_active);
                divideModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right);
                cutModeInactiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_leftinactive);
                thinLineColor = ContextCompat.getColor(this, R.color.thin_line_light);
                wideLineColor = ContextCompat.getColor(this, R.color.wide_line_black);
                trackColor = ContextCompat.getColor(this, R.color.track_light);

                toolbar.setBackgroundColor(getResources().getColor(R.color.theme_dark_cl));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.theme_light_txt));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_dark));
                TintUtils.findNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.theme_light_txt));
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.phone_window_bg_dark));

                nameText.setTextColor(ContextCompat.getColor(this, R.color.theme_light));
                break;
            case GOLD:
                primaryColor = ContextCompat.getColor(this, R.color.theme_primary_gold);
                secondaryColor = ContextCompat.getColor(this, R.color.theme_dark);
                cutButtonBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_gold);
                cutModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_active_gold);
                divideModeActiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right_active_gold);
                divideModeBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_right_gold);
                cutModeInactiveBackground = ContextCompat.getDrawable(this, R.drawable.roundbutton_leftinactive_gold);
                thinLineColor = ContextCompat.getColor(this, R.color.thin_line_light_gold);
                wideLineColor = ContextCompat.getColor(this, R.color.wide_line_gold);
                trackColor = ContextCompat.getColor(this, R.color.track_gold);

                // The whole toolbar is tinted black first, and then its background, title and
                // navigation icon get the gold colours.
                TintUtils.tintToolbar(toolbar, Color.BLACK);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_dark));
                toolbar.setBackgroundColor(getResources().getColor(R.color.theme_primary_gold));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.theme_primary_txt_gold));
                TintUtils.findNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.theme_primary_icon_gold));
                window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_primary_dark_gold));

                nameText.setTextColor(ContextCompat.getColor(this, R.color.theme_light));
                break;
        }
        // Shared by every theme: the icons take the primary colour, and the buttons start in the
        // cut-mode look, with the cut mode button active and the divide mode button inactive.
        int iconTint = primaryColor;
        TintUtils.tintImageViews(sportIcon, iconTint, false);
        TintUtils.tintImageViews(editIcon, iconTint, false);
        cutButton.setBackground(cutButtonBackground);
        cutButton.setTextColor(secondaryColor);
        cutModeButton.setBackground(cutModeBackground);
        cutModeButton.setTextColor(secondaryColor);
        divideModeButton.setBackground(cutModeInactiveBackground);
        divideModeButton.setTextColor(primaryColor);

    }

    /**
     * The name data starts from the session's stored name with type MY_NAME. Its date name is the
     * current time, not the session's time, and it has an empty location name. The ski type is
     * looked up by position in SkiType.values(), so the stored type must be a valid position.
     */
    private void createSessionName(SkiSession session) {
        String activityName = session.getSessionName();
        long startTime = System.currentTimeMillis();
        Date  date = new Date(startTime);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat timeForamt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        String dateStr = dateFormat.format(date);
        String timeStr = timeForamt.format(date);
        String descr = session.getSessionDescription();
        activityData = new ActivityData(activityName, dateStr + " " + timeStr, "", descr,
                ActivityData.NameType.MY_NAME, SkiType.values()[session.getSkiType()]);
        nameText.setText(session.getSessionName());
    }

    private void updateSportIcon() {
        // Shows the icon for the chosen type and writes that type's id back into the session, so a
        // saved copy keeps it. Types not listed here change nothing.
        switch (activityData.getSkiType()) {
            case SKI:
                sportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ski_type));
                session.setSkiType(activityData.getSkiType().getId());
                break;
            case SNOWBOARD:
                sportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_snowboard_type));
                session.setSkiType(activityData.getSkiType().getId());
                break;
            case CROSS_COUNTRY:
                sportIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cc_type));
                session.setSkiType(activityData.getSkiType().getId());
                break;
        }
    }

    private void refreshElevationChart() {
        // Posted to the UI thread because buildElevationPoints runs inside the load task's
        // background work. Without points the slider is reset; with points it also receives the
        // current mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (elevationPoints != null && elevationPoints.size() > 0) {
                    cutControl.setElevationValues(elevationPoints);
                    cutControl.setSessionCutType(cutMode);
                    cutControl.invalidate();
                } else {
                    cutControl.reset();
                }
            }
        });
    }

    /**
     * Controls loadingView, which is separate from the overlay's progressView; it is shown in
     * initViews and again before loading, and hidden only when loading ends.
     */
    protected void showProgress() {
        this.loadingView.show();
        this.loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        this.loadingView.hide();
        loadingView.setVisibility(View.GONE);
    }

}
