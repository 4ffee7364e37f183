/*
 * Abstract base for a map screen that pairs a map with a collapsible elevation or speed chart
 * panel, a GPS status bar and compass-driven map rotation. bindViews must run on the inflated
 * layout before the other view-touching methods: it looks up the views, restores the chart mode
 * from the default shared preferences and attaches the touch, click and spinner listeners. Several
 * preferences (follow_elevation, hide_elevation_chart, map_zoom_manual, chart_type, timeline_type)
 * are written with commit and mirrored in fields. The status bar slides in and out under the
 * statusVisible, statusAnimating and statusPending flags. Subclasses supply the map operations,
 * such as rotateMap and canAutoRotate, that this class calls.
 */
package map;

import com.dranotia.skitracker.R;
import android.animation.Animator;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.session.TrackPoint;
import com.dranotia.skitracker.adapters.ChartTypeAdapter;

import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.ConnectionState;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.OrientationListener;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.views.ExaV2ChartView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wang.avi.AVLoadingIndicatorView;

import dialogs.MapTypeDialog;

import listeners.HeadingListener;

import app.subscription.FeatureFlags;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseMapFragment extends Fragment implements View.OnClickListener, HeadingListener {

    public final int requestCode = 112;
    protected View contentBackground;
    protected RelativeLayout rootLayout;
    protected RelativeLayout bottomPanel;
    protected AVLoadingIndicatorView loadingIndicator;
    protected View placeholderView;
    protected SupportMapFragment mapFragment;
    protected LinearLayout elevationPanel;
    protected ExaV2ChartView chartView;
    protected TextView summaryText;
    protected AppCompatSpinner chartSpinner;
    protected ChartTypeAdapter spinnerAdapter;
    protected Button toggleButton;
    protected ImageView toggleIcon;
    /**
     * True while the chart panel is shown; togglePanel flips it at the start of its animation, not
     * at the end.
     */
    protected boolean panelExpanded;
    protected RelativeLayout statusBar;
    protected TextView statusText;
    /**
     * Whether the status bar is logically shown; updateStatusBar reads it to choose between its
     * show path and its hide path.
     */
    protected boolean statusVisible;
    /**
     * Set while a status bar slide runs, so a new show or hide request first snaps the bar to
     * statusTranslationY before sliding the other way.
     */
    protected boolean statusAnimating;
    /**
     * Stays false until the first show request, which only makes the bar visible without sliding
     * it; every later show slides it.
     */
    protected boolean statusPending;
    protected boolean scrollEnabled;
    protected Timer statusTimer;
    /**
     * Target translationY of the most recent status bar slide, recorded before the slide starts so
     * a cancelled slide can be jumped straight to its end.
     */
    protected float statusTranslationY;
    /**
     * Latched to true by the first map touch and persisted as map_zoom_manual; bindViews reloads
     * it from that preference.
     */
    protected boolean zoomManual;
    protected boolean followElevation;
    protected boolean keepNorthUp;
    /**
     * Gate for togglePanel; false until bindViews runs and false again while a panel slide is in
     * progress, so taps during a slide are ignored.
     */
    protected boolean panelReady;
    protected boolean initialized;
    private OrientationListener orientationListener;
    private AdapterView.OnItemSelectedListener chartModeListener;
    /**
     * Time of the last heading-driven rotation, used by onHeadingChanged to allow at most one
     * rotation per 100 ms.
     */
    private long lastRotationTime;
    /**
     * Callbacks from MapTypeDialog; each one checks for an attached activity or context first and
     * does nothing without one.
     */
    private final MapTypeDialog.MapTypeListener mapTypeListener = new MapTypeDialog.MapTypeListener() {
        @Override
        public void onMapTypeSelected(int mapTypeId, MapType mapType) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) return;

            // When the picked id differs from the stored map type, the activity handles the
            // switch; re-picking the current type only reaches this fragment's own
            // onMapTypeSelected.
            if (mapTypeId != SettingsPrefs.getMapType(activity)) {
                activity.setMapType(mapTypeId, mapType);
            } else {
                BaseMapFragment.this.onMapTypeSelected(mapType);
            }
        }

        @Override
        public void onNorthUpChanged(boolean enabled) {
            // invalidateOptionsMenu makes the activity rebuild its options menu, so any menu item
            // showing this setting picks up the new value.
            setKeepNorthUp(enabled);
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onFollowElevationChanged(boolean enabled) {
            setFollowElevation(enabled);
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onSimpleModeChanged(boolean simpleMode) {
            if (getContext() == null) return;
            // The new mode is saved first so that refreshSlopeLayer, which the subclass
            // implements, redraws using the updated setting.
            SettingsPrefs.setSlopes(getContext(), simpleMode);
            refreshSlopeLayer();
        }

        @Override
        public void onUpgradeClicked() {
            if (getContext() != null) {
                startActivity(FeatureFlags.createUpgradeIntent(getContext()));
            }
        }
    };

    /**
     * Wraps a single altitude in a one-point list so the chart has something to draw before any
     * track data exists; updateChart uses it while measuring. The altitude is cast to float for
     * the TrackPoint.
     */
    protected LinkedList buildAltitudeList(double altitude){
        TrackPoint point = new TrackPoint((float)(altitude), 0, 0, null,0,0,0);
        List<TrackPoint> list = Arrays.asList(new TrackPoint[]{point});
        return new LinkedList<>(list);
    }

    /**
     * Flips the stored follow_elevation flag, commits it synchronously, mirrors it in
     * followElevation and returns the new value. For example, a stored true becomes false and
     * false is returned. Without a context it returns false and changes neither the preference nor
     * the field.
     */
    public boolean toggleFollowElevation() {
        if (getContext() == null) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean("follow_elevation", false)) {
            editor.putBoolean("follow_elevation", false);
            editor.commit();
            followElevation = false;
            return false;
        }
        editor.putBoolean("follow_elevation", true);
        editor.commit();
        followElevation = true;
        return true;
    }

    /**
     * Writes the given value to follow_elevation and followElevation and returns it. A false
     * return therefore means either that following was turned off or that there was no context, in
     * which case nothing was changed.
     */
    public boolean setFollowElevation(boolean follow) {
        if (getContext() == null) return false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        if (!follow) {
            editor.putBoolean("follow_elevation", false);
            editor.commit();
            followElevation = false;
            return false;
        }
        editor.putBoolean("follow_elevation", true);
        editor.commit();
        followElevation = true;
        return true;
    }

    /**
     * Expects a layout that contains all the looked-up ids. After this call togglePanel is allowed
     * and the loading indicator is showing. The spinner adapter is told whether all modes are
     * available, either through the unlocked full version or the free full version.
     */
    protected void bindViews(View view) {
        panelReady = true;
        scrollEnabled = true;
        initialized = true;
        rootLayout = view.findViewById(R.id.map_root);
        placeholderView = view.findViewById(R.id.map_chart_placeholder);
        statusBar = view.findViewById(R.id.map_status_bar);
        statusText = view.findViewById(R.id.map_status_text);
        loadingIndicator = view.findViewById(R.id.map_loading);
        loadingIndicator.show();
        elevationPanel = view.findViewById(R.id.map_elevation_panel);
        panelExpanded = true;
        chartView = view.findViewById(R.id.map_chart);
        chartSpinner = view.findViewById(R.id.map_chart_spinner);
        summaryText = view.findViewById(R.id.map_summary);
        contentBackground = view.findViewById(R.id.map_chart_background);

        boolean fullVersionUnlocked = SettingsPrefs.isFullVersionUnlocked(getContext());
        boolean showAllModes = fullVersionUnlocked || SettingsPrefs.isFreeFullVersion(getContext());
        spinnerAdapter = new ChartTypeAdapter(
                getContext(),
                R.id.spinner_item_tv,
                getResources().getStringArray(R.array.chart_type_names),
                getResources().getStringArray(R.array.chart_type_short_names),
                showAllModes
        );
        chartSpinner.setAdapter(spinnerAdapter);

        // Maps the stored pair (chart_type, timeline_type) to a spinner position: (0,0) gives 0
        // with elevation over distance, (0,1) gives 1 with elevation over time, (1,0) gives 2 with
        // speed over distance, and (1,1) gives 3 with speed over time. Any other pair leaves both
        // the spinner and the chart as they are.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_type", 0) == 0 && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("timeline_type", 0) == 0 )   {
            chartSpinner.setSelection(0);
            chartView.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
            chartView.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_type", 0) == 0 && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("timeline_type", 0) == 1 ){
            chartSpinner.setSelection(1);
            chartView.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
            chartView.setRangeMode(ExaV2ChartView.RangeMode.TIME);
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_type", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("timeline_type", 0) == 0 ){
            // The speed modes are restored only when fullVersionUnlocked is true. Otherwise the
            // elevation chart with the same range is shown, for example (1,1) becomes position 1.
            if (fullVersionUnlocked) {
                chartSpinner.setSelection(2);
                chartView.setChartMode(ExaV2ChartView.ChartMode.SPEED);
                chartView.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
            } else {
                chartSpinner.setSelection(0);
                chartView.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
                chartView.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
            }
        } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("chart_type", 0) == 1 && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("timeline_type", 0) == 1 ){
            if (fullVersionUnlocked) {
                chartSpinner.setSelection(3);
                chartView.setChartMode(ExaV2ChartView.ChartMode.SPEED);
                chartView.setRangeMode(ExaV2ChartView.RangeMode.TIME);
            } else {
                chartSpinner.setSelection(1);
                chartView.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
                chartView.setRangeMode(ExaV2ChartView.RangeMode.TIME);
            }
        }
        // Installed only after the restored selection is set. It persists each choice so the next
        // bindViews restores it through the mapping above.
        chartModeListener = new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                boolean fullVersionUnlocked = SettingsPrefs.isFullVersionUnlocked(getContext());
                boolean isPaid = fullVersionUnlocked || SettingsPrefs.isFreeFullVersion(getContext());
                // Positions 2 and 3 are the speed charts. Without either full-version flag the
                // user is sent to the upgrade screen and the chart mode and preferences are left
                // unchanged.
                if (((position == 2) || (position == 3)) && !isPaid) {
                    // Speed charts are locked: offer the upgrade and fall back to the elevation chart silently
                    startActivity(FeatureFlags.createUpgradeIntent(getContext()));
                    int timelineType = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("timeline_type", 0);
                    // The listener is removed while the spinner is moved back to the elevation
                    // entry that matches the stored timeline: timeline_type 1 gives position 1,
                    // anything else gives 0. It is then attached again.
                    chartSpinner.setOnItemSelectedListener(null);
                    chartSpinner.setSelection(timelineType == 1 ? 1 : 0);
                    chartSpinner.setOnItemSelectedListener(chartModeListener);
                } else if (position == 0) {
                    chartView.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
                    chartView.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putInt("chart_type", 0);
                    editor.putInt("timeline_type", 0);
                    editor.commit();
                } else if (position == 1) {
                    chartView.setChartMode(ExaV2ChartView.ChartMode.ELEVATION);
                    chartView.setRangeMode(ExaV2ChartView.RangeMode.TIME);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putInt("chart_type", 0);
                    editor.putInt("timeline_type", 1);
                    editor.commit();
                } else if (position == 2) {
                    chartView.setChartMode(ExaV2ChartView.ChartMode.SPEED);
                    chartView.setRangeMode(ExaV2ChartView.RangeMode.DISTANCE);
                    SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putInt("chart_type", 1);
                    editor.putInt("timeline_type", 0);
                    editor.commit();
                } else if (position == 3) {
                    chartView.setChartMode(ExaV2ChartView.ChartMode.SPEED);
                    chartView.setRangeMode(ExaV2ChartView.RangeMode.TIME);
                    SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putInt("chart_type", 1);
                    editor.putInt("timeline_type", 1);
                    editor.commit();
                }
            }

            public void onNothingSelected(AdapterView parent) {
            }
        };
        chartSpinner.setOnItemSelectedListener(chartModeListener);
        toggleButton = view.findViewById(R.id.map_chart_toggle);
        toggleButton.setOnClickListener(this);
        toggleIcon = view.findViewById(R.id.map_chart_toggle_icon);
        bottomPanel = view.findViewById(R.id.settings_map_type_row);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // A units value of 0 gives chart unit 0, and any other stored value, for example 2, gives
        // unit 1.
        if(prefs.getInt("units",0)==0) {
            chartView.setUnit(0);
        } else {
            chartView.setUnit(1);
        }

        // Collapses the panel at once, without the 300 ms slide, when the user hid it last time.
        // The preference is already true here, so it is not written again.
        if(prefs.getBoolean("hide_elevation_chart", false)){
            hideElevationPanel();
        }

        View mapContainer = view.findViewById(R.id.mapContainer);
        // Every touch tells the subclass through onMapTouched(true). Only the first touch writes
        // map_zoom_manual, because later touches find zoomManual already true.
        mapContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("SkiTrackerMap", "onMapTouch");
                onMapTouched(true);
                if(!zoomManual) {
                    zoomManual = true;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putBoolean("map_zoom_manual", true);
                    editor.commit();
                }
                // Returning false leaves the touch unconsumed, so the container's own touch
                // handling still receives the gesture.
                return false;
            }
        });
        // Loaded after the touch listener is attached; the listener reads the field only when a
        // touch happens, so it always sees this stored value or a later one.
        zoomManual=prefs.getBoolean("map_zoom_manual",false);
        FloatingActionButton fab = view.findViewById(R.id.map_type_fab);
        // findViewById returns null when the layout has no such button, so the map type dialog is
        // then only reachable through openMapTypeDialog.
        if (fab != null) {
            fab.setOnClickListener(this::onFabClicked);
        }
    }

    /**
     * Instant form of togglePanel's collapse. It sets the bottom panel margin straight to the
     * collapsed value, moves the chart panel down by its own height over 1 ms relative to its
     * current translation, and shows the expand icon.
     */
    private void hideElevationPanel() {
        int elevationHeight = getResources().getDimensionPixelSize(R.dimen.map_elevation_panel_height);
        int collapsedBottomMargin = getResources().getDimensionPixelSize(R.dimen.map_bottom_panel_margin_collapsed);
        RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        panelLayoutParams.bottomMargin = collapsedBottomMargin;
        bottomPanel.setLayoutParams(panelLayoutParams);
        RelativeLayout.LayoutParams chartLayoutParams = (RelativeLayout.LayoutParams) elevationPanel.getLayoutParams();
        elevationPanel.animate()
                .setDuration(1)
                .translationYBy(elevationHeight);
        toggleIcon.setImageResource(R.drawable.ic_chart_expand);
        panelExpanded = false;
    }

    private void onFabClicked(View v) {
        openMapTypeDialog();
    }

    /**
     * Creating the listener at most once keeps repeated calls, from onResume or setKeepNorthUp,
     * from registering a second sensor listener.
     */
    private void startOrientationUpdates() {
        if (orientationListener == null && getContext() != null) {
            orientationListener = new OrientationListener(getContext(), this);
            orientationListener.start();
        }
    }

    /**
     * Clearing the reference after stopping lets startOrientationUpdates create a new listener the
     * next time.
     */
    private void stopOrientationUpdates() {
        if (orientationListener != null) {
            orientationListener.stop();
            orientationListener = null;
        }
    }

    /**
     * Needs bindViews to have run, because every branch touches the bound views; placeholderView
     * must be a TextView for the casts. GOLD uses the same colours as DARK. Only NORMAL sets the
     * root background and only the dark themes recolour the bottom panel.
     */
    public void applyTheme(ColorTheme theme) {
        if (!isAdded()) return;
        spinnerAdapter.setColorTheme(theme);
        switch (theme) {
            case BLACK:
                chartView.setTheme(ColorTheme.BLACK);
                contentBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_bar_black));
                bottomPanel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_bar_black));
                ((TextView)placeholderView).setTextColor(Color.WHITE);
                toggleIcon.setColorFilter(Color.WHITE);
                // The collapse icon is shown only while the chart is not hidden, so a collapsed
                // panel keeps the expand icon set by hideElevationPanel or togglePanel.
                if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("hide_elevation_chart",false)) {
                    toggleIcon.setImageResource(R.drawable.ic_chart_collapse);
                }
                chartSpinner.setSupportBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                break;
            case GOLD: case DARK:
                chartView.setTheme(ColorTheme.DARK);
                contentBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_background_dark));
                bottomPanel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_background_dark));
                ((TextView)placeholderView).setTextColor(Color.WHITE);
                toggleIcon.setColorFilter(Color.WHITE);
                if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("hide_elevation_chart",false)) {
                    toggleIcon.setImageResource(R.drawable.ic_chart_collapse);
                }
                chartSpinner.setSupportBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                break;
            case NORMAL:
            default:
                chartView.setTheme(ColorTheme.NORMAL);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.map_background_light));
                contentBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_background_light));
                ((TextView)placeholderView).setTextColor(Color.BLACK);
                toggleIcon.setColorFilter(Color.BLACK);
                if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("hide_elevation_chart",false)) {
                    toggleIcon.setImageResource(R.drawable.ic_chart_collapse);
                }
                chartSpinner.setSupportBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                break;
        }
    }

    /**
     * Both branches run two animations at once for 300 ms: a custom Animation that sets the bottom
     * panel's margin and a ViewPropertyAnimator that slides the chart panel by its height.
     * panelExpanded and the hide_elevation_chart preference change right away, but the icon
     * changes only when the slide ends.
     */
    protected void togglePanel() {
        if (!panelReady) return;
        int elevationHeight = getResources().getDimensionPixelSize(R.dimen.map_elevation_panel_height);
        int expandedBottomMargin = getResources().getDimensionPixelSize(R.dimen.map_bottom_panel_margin_expanded);
        int collapsedBottomMargin = getResources().getDimensionPixelSize(R.dimen.map_bottom_panel_margin_collapsed);
        if (panelExpanded) {
            Animation collapseAnimation = new Animation() {
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                    // interpolatedTime goes from 0 to 1, so the margin grows from 0 to the
                    // collapsed value; with a collapsed margin of 40 px it is 20 px halfway
                    // through.
                    layoutParams.bottomMargin = (int) (collapsedBottomMargin * interpolatedTime);
                    bottomPanel.setLayoutParams(layoutParams);
                }
            };
            collapseAnimation.setDuration(300);
            bottomPanel.startAnimation(collapseAnimation);
            // The slide is relative to the current translation, so each collapse must be followed
            // by an expand to bring the panel back to its resting place.
            elevationPanel.animate()
                    .setDuration(300)
                    .translationYBy(elevationHeight)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Cleared at the start and set again on end or cancel, which makes
                            // togglePanel ignore taps until this slide is over.
                            panelReady = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            panelReady = true;
                            toggleIcon.setImageResource(R.drawable.ic_chart_expand);
                            Log.d("SkiTrackerTracker", "Should set collapse");
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            panelReady = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
            // Flipped before the animation finishes, so a theme change during the slide already
            // treats the panel as collapsed.
            panelExpanded = false;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putBoolean("hide_elevation_chart", true);
            editor.commit();
        } else {
                    Animation expandAnimation = new Animation() {
                        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                            // Same interpolation as the collapse, but aiming at the expanded
                            // margin, so the margin still starts from 0 rather than from its
                            // current value.
                            layoutParams.bottomMargin = (int) (expandedBottomMargin * interpolatedTime);
                            bottomPanel.setLayoutParams(layoutParams);
                        }
                    };
                    expandAnimation.setDuration(300);
                    bottomPanel.startAnimation(expandAnimation);
                    elevationPanel.animate()
                            .setDuration(300)
                            .translationYBy(-getResources().getDimensionPixelSize(R.dimen.map_elevation_panel_height))
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    panelReady = false;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    panelReady = true;
                                    toggleIcon.setImageResource(R.drawable.ic_chart_collapse);
                                    Log.d("SkiTrackerTracker", "Should set expand");
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    panelReady = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                    panelExpanded = true;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putBoolean("hide_elevation_chart", false);
                    editor.commit();
                }
    }

    /**
     * When following the position turns on while north-up is kept, the map bearing is reset to 0.
     * Turning following off does nothing here.
     */
    protected void onFollowPositionChanged(final boolean following) {
        if (following && keepNorthUp) {
            rotateMap(0);
        }
    }

    /**
     * The show path runs only when show is true and the activity is measuring, or when the state
     * is weak, disabled or paused; a CONNECTING state while not measuring goes to the hide check
     * instead. The hide path runs only if the bar is currently shown.
     */
    public void updateStatusBar(boolean show, ConnectionState state) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && isAdded()) {
            if (show && (activity.isMeasuring() || state == ConnectionState.WEAK_SIGNAL || state == ConnectionState.DISABLED || state == ConnectionState.PAUSED)) {
                switch (state) {
                    case CONNECTING:
                        statusBar.setBackgroundColor(getResources().getColor(R.color.status_connecting));
                        statusText.setText(getString(R.string.map_gps_connecting));
                        break;
                    case WEAK_SIGNAL:
                        statusBar.setBackgroundColor(getResources().getColor(R.color.status_connecting));
                        statusText.setText(getString(R.string.map_gps_weak));
                        break;
                    case DISABLED:
                        statusBar.setBackgroundColor(getResources().getColor(R.color.status_disabled));
                        statusText.setText(getString(R.string.map_gps_disabled));
                        break;
                    // PAUSED returns before any view change, so a show request for PAUSED leaves
                    // the bar exactly as it was.
                    case PAUSED:
                        return;
                }
                // An already shown bar is only kept visible with its new colour and text; the
                // slide runs only on a change from hidden to shown.
                if (statusVisible) {
                    statusBar.setVisibility(View.VISIBLE);
                } else {
                    Log.d("SkiTrackerStatus", "Should show status bar, not yet visible");
                    statusVisible = true;
                    statusBar.setVisibility(View.VISIBLE);
                    // The first show only marks statusPending and makes the bar visible with no
                    // slide. Every later show slides the bar by its height.
                    if (!statusPending) {
                        statusPending = true;
                    } else if (statusAnimating) {
                        if (statusBar.animate() != null) {
                            statusBar.animate().cancel();
                            Log.d("SkiTrackerStatus", "Should stop animation");
                            statusBar.animate()
                                    .setDuration(0)
                                    .translationY(statusTranslationY)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            statusAnimating = true;
                                            Log.d("SkiTrackerStatus", "onAnimationStart");
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            statusAnimating = false;
                                            Log.d("SkiTrackerStatus", "onAnimationEnd");
                                            animateStatusBar(false);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            Log.d("SkiTrackerStatus", "onAnimationCancel");
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                        } else {
                            animateStatusBar(false);
                        }
                    } else {
                        animateStatusBar(false);
                    }
                }
            } else if (statusVisible) {
                // A good signal while the bar is shown turns it green with the good text and
                // leaves it up for 3000 ms. The TimerTask runs on the Timer's own thread, so the
                // hide is posted back to the UI thread, and only while the fragment is still
                // added.
                if (state == ConnectionState.GOOD_SIGNAL) {
                    statusBar.setBackgroundColor(getResources().getColor(R.color.status_connected));
                    statusText.setText(getString(R.string.map_gps_good));
                    statusTimer = new Timer();
                    statusTimer.schedule(new TimerTask() {
                        public void run() {
                            if (isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Calling with show false and PAUSED goes down the hide
                                        // path below, because statusVisible is still true and the
                                        // state is not GOOD_SIGNAL.
                                        updateStatusBar(false, ConnectionState.PAUSED);
                                    }
                                });
                            }
                        }
                    }, 3000);
                    return;
                }
                Log.d("SkiTrackerStatus", "Should show status bar, not yet visible");
                // Marked hidden before the slide starts, so a show request that arrives during the
                // slide takes the snap-then-slide route.
                statusVisible = false;
                if (statusAnimating) {
                    if (statusBar.animate() != null) {
                        statusBar.animate().cancel();
                        Log.d("SkiTrackerStatus", "Should stop animation");
                        statusBar.animate()
                                .setDuration(0)
                                .translationY(statusTranslationY)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        statusAnimating = true;
                                        Log.d("SkiTrackerStatus", "onAnimationStart");
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        statusAnimating = false;
                                        Log.d("SkiTrackerStatus", "onAnimationEnd");
                                        // After the jump to the cancelled slide's end, the hide
                                        // slide moves the bar by minus its height; with height 48
                                        // and translationY 0 the bar ends at -48.
                                        animateStatusBar(true);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        Log.d("SkiTrackerStatus", "onAnimationCancel");
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                    } else {
                        animateStatusBar(true);
                    }
                } else {
                    animateStatusBar(true);
                }
            }
        }
    }

    /**
     * With track data the full series is drawn and the placeholder hidden. Without data while
     * measuring, a one-point chart is built from the current altitude unless it is 0.0 or -9999.0,
     * in which case only the placeholder is shown and the chart keeps what it had. When not
     * measuring the chart is cleared.
     */
    protected void updateChart(LinkedList elevationData) {
        if (elevationData != null && elevationData.size() > 0) {
            chartView.setData(elevationData, true);
            if (placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }
        } else if (((MainActivity) getActivity()).isMeasuring()) {
            double currentElevation = ((MainActivity) getActivity()).getCurrentAltitude();
            if (currentElevation != 0.0 && currentElevation != -9999.0) {
                if (placeholderView != null) {
                    placeholderView.setVisibility(View.GONE);
                }
                chartView.setData(buildAltitudeList(currentElevation), false);
            } else {
                if (placeholderView != null) {
                    placeholderView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            chartView.clearData();
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converts a GPS state into a status bar request: disabled, connecting and weak ask for the
     * bar, good signal starts the three-second good message, and any other state hides it.
     */
    public void updateGpsStatus(ConnectionState state){
        if(!isAdded()) return;
        if(!((MainActivity)getActivity()).isServicePaused()){
            if (state == ConnectionState.DISABLED) {
                updateStatusBar(true, ConnectionState.DISABLED);
            } else if (state == ConnectionState.CONNECTING) {
                Log.d("SkiTrackerGps", "updateGpsStatus CONNECTING");
                updateStatusBar(true, ConnectionState.CONNECTING);
            } else if (state == ConnectionState.WEAK_SIGNAL) {
                Log.d("SkiTrackerGps", "updateGpsStatus WEAK_SIGNAL");
                updateStatusBar(true, ConnectionState.WEAK_SIGNAL);
            } else if (state == ConnectionState.GOOD_SIGNAL){
                updateStatusBar(false, ConnectionState.GOOD_SIGNAL);
            } else {
                Log.d("SkiTrackerGps", "updateGpsStatus PAUSED");
                updateStatusBar(false, ConnectionState.PAUSED);
            }
        } else {
            // While the service is paused the request is (true, PAUSED), which updateStatusBar
            // returns from before touching any view, so the bar keeps its current state.
            updateStatusBar(true, ConnectionState.PAUSED);
        }
    }

    @Override
    public void onHeadingChanged(final float degreesDelta) {
        // With north-up kept the map must not turn, so compass changes are dropped before the
        // throttle check.
        if (keepNorthUp) return;
        // Throttled to at most one rotation every 100 ms
        if (isAdded() && canAutoRotate() && System.currentTimeMillis() - lastRotationTime > 100) {
            // The delta is truncated to whole degrees and negated: 12.7 becomes rotateMap(-12).
            // The comparison is strict, so a call exactly 100 ms after the last rotation is still
            // skipped.
            rotateMap(-((int)degreesDelta));
            lastRotationTime = System.currentTimeMillis();
        }
    }

    /**
     * Only the chart toggle button is registered with this listener in bindViews; other ids are
     * ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.map_chart_toggle) {
            togglePanel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the compass listener while the fragment is not in the foreground; onResume decides
        // whether to start it again.
        stopOrientationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the north-up setting each time, since the dialog or another screen may have
        // changed it. Without a context the previous field value is kept.
        if (getContext() != null) {
            keepNorthUp = SettingsPrefs.isKeepMapNorthUp(getContext());
        }
        if (!keepNorthUp) {
            startOrientationUpdates();
        } else {
            stopOrientationUpdates();
        }
    }

    /**
     * Gates both heading-driven rotation and the reset to bearing 0 when north-up is turned on.
     */
    protected abstract boolean canAutoRotate();

    /**
     * Called with 0 to point the map north and with a negated, truncated compass delta from
     * onHeadingChanged.
     */
    protected abstract void rotateMap(float bearing);

    public abstract void refreshSlopeLayer();

    public abstract void onMapTouched(boolean touched);

    public abstract void onMapTypeSelected(MapType mapType);

    public abstract void updateMapPosition();

    public abstract boolean setLiveMode(boolean on);

    public abstract TextView getStatusText();

    public abstract void useMetricUnits();

    public abstract void useImperialUnits();

    /**
     * Reads the stored preference rather than the followElevation field, so it reflects the last
     * commit even before bindViews or a toggle runs.
     */
    public boolean isFollowElevation() {
        if(getContext()==null) return false;
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("follow_elevation",false);
    }

    /**
     * Reads the stored setting, not the keepNorthUp field, which is only refreshed in onResume and
     * setKeepNorthUp.
     */
    public boolean isKeepNorthUp() {
        if(getContext()==null) return false;
        return SettingsPrefs.isKeepMapNorthUp(getContext());
    }

    protected void openMapTypeDialog() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        // The dialog treats the extra options as unlocked when either full-version flag is set,
        // the same test the chart spinner uses. The current follow and north-up values are read
        // from the stored preferences.
        boolean unlocked = SettingsPrefs.isFullVersionUnlocked(activity) || SettingsPrefs.isFreeFullVersion(activity);
        new MapTypeDialog(activity,"map_type",mapTypeListener,unlocked,isFollowElevation(),isKeepNorthUp()).show();
    }

    /**
     * Sends the hide request used after a good signal, so a shown bar slides away and a hidden one
     * stays hidden.
     */
    public void showPausedStatus() {
        if (!isAdded()) return;
        updateStatusBar(false, ConnectionState.PAUSED);
    }

    /**
     * Persists the setting, then acts on it. Locking stops the compass and resets the bearing to
     * 0, but only when canAutoRotate allows it. Unlocking starts the compass only while the
     * fragment is resumed; otherwise onResume starts it later.
     */
    public void setKeepNorthUp(boolean locked) {
        if (getContext() == null) return;
        SettingsPrefs.setKeepMapNorthUp(getContext(), locked);
        keepNorthUp = locked;
        if (locked) {
            stopOrientationUpdates();
            if (canAutoRotate()) {
                rotateMap(0.0f);
            }
        } else if (isResumed()) {
            startOrientationUpdates();
        }
    }

    /**
     * The target is computed before the slide starts so updateStatusBar can jump to it if this
     * slide is cancelled. With translationY 0 and height 48, showFromBottom true gives a target of
     * -48 and false gives 48.
     */
    protected void animateStatusBar(boolean showFromBottom) {
        int height = statusBar.getLayoutParams().height;
        statusTranslationY = statusBar.getTranslationY() + (showFromBottom ? -height : height);
        Log.d("SkiTrackerStatus", "statusYTranslation: " + statusTranslationY);
        statusBar.animate()
                .setDuration(300)
                .translationYBy(showFromBottom ? -height : height)
                .setListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                        statusAnimating = true;
                        Log.d("SkiTrackerStatus", "onAnimationStart");
                    }

                    // Only the end clears statusAnimating; a cancel leaves it set, and the
                    // zero-length jump in updateStatusBar then sets and clears it again.
                    public void onAnimationEnd(Animator animation) {
                        statusAnimating = false;
                        Log.d("SkiTrackerStatus", "onAnimationEnd");
                    }

                    public void onAnimationCancel(Animator animation) {
                        Log.d("SkiTrackerStatus", "onAnimationCancel");
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Pulls the current GPS state from the host activity and sends it through updateGpsStatus, so
     * the bar matches the state without waiting for the next change.
     */
    protected void checkGpsStatusType() {
        Log.d("SkiTrackerGps", "Map fragment checkGpsStatusType");
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            Log.d("SkiTrackerGps", "Map fragment checkGpsStatusType isMeasuring");
            updateGpsStatus(activity.getGpsStatus());
        }
    }
}
