/*
 * Builds and shares a picture of one recorded ski session: the route is drawn on a map with start
 * and finish markers, up to six sensor readings sit over it in one of five text styles, and the
 * result is saved as a PNG and passed to a send intent. onCreate binds the views, reads the
 * session id and asks ShareController to load the session and its route points; the controller
 * answers through the ShareView callbacks below (initMap, showSensorValues, onPointsLoaded,
 * showLoading and others). Drawing the route needs both the points and a loaded map style, which
 * can arrive in either order, so styleLoaded and trackPoints are checked on both paths. A share
 * button takes a map snapshot, lays the overlay bitmap on top, rounds the corners, writes the file
 * to the cache and opens a chooser, optionally limited to one package.
 */
package com.dranotia.skitracker.activities;

import app.base.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Lifecycle;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.enums.TextStyle;
import com.dranotia.skitracker.utils.MapTypeLabels;
import com.dranotia.skitracker.utils.SensorFormatter;
import com.dranotia.skitracker.utils.SensorType;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TextScaler;
import com.dranotia.skitracker.utils.TintUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.AppUtils;

import app.map.MapStyles;

import app.session.RoutePoint;
import app.session.SkiSession;

import share.ShareController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.maplibre.android.MapLibre;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

public class ShareActivity extends BaseActivity implements ShareController.ShareView {
    /**
     * Number of sensor rows; each of the four per-slot view arrays and the loops over them use
     * this size, matching the six share_value/share_label ids bound in bindViews.
     */
    private final int sensorSlots = 6;
    private final int defaultZoom = 17;
    /**
     * Package names compared in loadShareTargets against the installed send handlers.
     */
    private final String facebookPackage = "com.facebook.katana";
    private final String messengerPackage = "com.facebook.orca";
    private final String instagramPackage = "com.instagram.android";
    private final String whatsappPackage = "com.whatsapp";
    private final String facebookLitePackage = "com.facebook.lite";
    private final String messengerLitePackage = "com.facebook.mlite";
    /**
     * Activity class names; for three of the listed packages only the activity with this exact
     * name becomes a share target.
     */
    private final String facebookShareAlias = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    private final String messengerShareAlias = "com.facebook.messenger.intents.ShareIntentHandler";
    private final String instagramShareActivity = "com.instagram.share.handleractivity.ShareHandlerActivity";
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult;
     * both must stay equal.
     */
    private final int permissionRequestCode = 4752;
    /**
     * Prefixes matched with startsWith in loadShareTargets; the order of the resulting targets
     * follows the package manager's query result, not this array.
     */
    private final String[] shareAppPackages = {"com.facebook.katana", "com.facebook.orca", "com.instagram.android",
            "com.whatsapp", "com.facebook.lite", "com.facebook.mlite"};
    // View references
    private Toolbar toolbar;
    private RelativeLayout loadingOverlay;
    /**
     * View rendered to a bitmap at share time and drawn over the map snapshot, so its transparent
     * areas let the map show through.
     */
    private View captureView;
    private View mapContainer;
    private CardView mapCard;
    /**
     * Five share buttons: slots 0 to 3 hold detected apps, slot 4 always opens the general
     * chooser.
     */
    private ImageView[] shareIcons;
    private TextView[] shareLabels;
    private View[] shareButtons;
    private View frameView;
    private View darkOverlay;
    private View overlayPanel;
    private View panelBackground;
    private View footerView;
    private TextView durationText;
    private TextView primaryLabel;
    private TextView statsText;
    private TextView headerTitle;
    private TextView secondaryLabel;
    private TextView subtitleText;
    /**
     * Fill and outline views come in pairs per slot: the outline copies draw the same text as a
     * thick stroke behind the fill copies.
     */
    private TextView[] labelViews;
    private TextView[] valueViews;
    private TextView[] labelOutlines;
    private TextView[] valueOutlines;
    // Map
    private MapView mapView;
    private MapLibreMap mapInstance;
    private Style styleInstance;
    /**
     * Set once the map style has loaded and the track sources and layers exist; until then track
     * updates are skipped.
     */
    private boolean styleLoaded;
    /**
     * True between ACTION_DOWN and ACTION_UP on the map; the scroll view's touch listener returns
     * it to consume its own events during a map gesture.
     */
    private boolean touchingMap;
    // State
    private TextStyle shareStyle;
    private SensorType[] sensorTypes;
    /**
     * Share colour from SettingsPrefs, used as the map card background in the basic style.
     */
    private int trackColor;
    /**
     * Route in map coordinates; replaced as a whole in onPointsLoaded and redrawn whenever a style
     * is applied or the map style finishes loading.
     */
    private List<LatLng> trackPoints;
    /**
     * Optional text from the "shareMsg" extra; whether it is non-empty decides both the MIME type
     * queried for targets and whether it is attached to the send intent.
     */
    private String shareMessage;
    // Share targets
    private List<ShareTarget> shareTargets;
    // Legend
    private LinearLayout legendContainer;
    private TextView hintText;
    private TextView titleText;

    /**
     * Holds session loading, bitmap capture, bounds and permission logic; this activity is its
     * ShareView.
     */
    private ShareController presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the presenter must exist before readIntentExtras uses it,
        // shareMessage must be read before populateShareButtons queries targets, and setupToolbar
        // must assign toolbar before applyThemeColors tints it.
        super.onCreate(savedInstanceState);
        Configuration override = new Configuration(getResources().getConfiguration());
        TextScaler.limitFontScale(this, override);
        MapLibre.getInstance(getApplicationContext());

        setContentView(R.layout.activity_share);

        presenter = new ShareController(this);
        bindViews();
        // Calling finish() here does not leave onCreate, so the remaining setup still runs for an
        // invalid session id.
        readIntentExtras();

        setupToolbar();
        populateShareButtons();

        // Starts the controller; the map itself is created later through initMap, not here.
        presenter.start();
        applyThemeColors();
        // Applied last so every view it touches is already bound and the share colour is read.
        applyStyleFromPrefs();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = new Configuration(newConfig);
        TextScaler.limitFontScale(this, config);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mapView stays null until initMap runs, so each lifecycle hook forwards only once a map
        // view exists.
        if (mapView != null) mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own destroy runs, mirroring the start
        // order.
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled by the controller; the activity only forwards them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow uses the same path as the back button.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Looks up every view once, configures the outline text, sets colours by the app theme
     * preference and creates the empty target and point lists.
     */
    private void bindViews() {
        frameView = findViewById(R.id.share_frame);
        loadingOverlay = findViewById(R.id.share_loading);

        sensorTypes = new SensorType[sensorSlots];

        valueViews = new TextView[sensorSlots];
        labelViews = new TextView[sensorSlots];
        valueOutlines = new TextView[sensorSlots];
        labelOutlines = new TextView[sensorSlots];
        valueViews[0] = findViewById(R.id.share_value_1);
        valueViews[1] = findViewById(R.id.share_value_2);
        valueViews[2] = findViewById(R.id.share_value_3);
        valueViews[3] = findViewById(R.id.share_value_4);
        valueViews[4] = findViewById(R.id.share_value_5);
        valueViews[5] = findViewById(R.id.share_value_6);
        labelViews[0] = findViewById(R.id.share_label_1);
        labelViews[1] = findViewById(R.id.share_label_2);
        labelViews[2] = findViewById(R.id.share_label_3);
        labelViews[3] = findViewById(R.id.share_label_4);
        labelViews[4] = findViewById(R.id.share_label_5);
        labelViews[5] = findViewById(R.id.share_label_6);
        valueOutlines[0] = findViewById(R.id.share_value_outline_1);
        valueOutlines[1] = findViewById(R.id.share_value_outline_2);
        valueOutlines[2] = findViewById(R.id.share_value_outline_3);
        valueOutlines[3] = findViewById(R.id.share_value_outline_4);
        valueOutlines[4] = findViewById(R.id.share_value_outline_5);
        valueOutlines[5] = findViewById(R.id.share_value_outline_6);
        labelOutlines[0] = findViewById(R.id.share_label_outline_1);
        labelOutlines[1] = findViewById(R.id.share_label_outline_2);
        labelOutlines[2] = findViewById(R.id.share_label_outline_3);
        labelOutlines[3] = findViewById(R.id.share_label_outline_4);
        labelOutlines[4] = findViewById(R.id.share_label_outline_5);
        labelOutlines[5] = findViewById(R.id.share_label_outline_6);
        // Fill views are brought in front of their outline twins, and the outlines are switched to
        // a 10 px stroke so only the glyph edges show; values and value outlines autosize together
        // between 10 and 28 dp in 1 dp steps so both copies keep the same size.
        for (int i = 0; i < sensorSlots; i++) {
            valueViews[i].bringToFront();
            labelViews[i].bringToFront();
            valueOutlines[i].getPaint().setStrokeWidth(10);
            valueOutlines[i].getPaint().setStyle(Paint.Style.STROKE);
            labelOutlines[i].getPaint().setStrokeWidth(10);
            labelOutlines[i].getPaint().setStyle(Paint.Style.STROKE);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(valueOutlines[i], 10, 28,
                    1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(valueViews[i], 10, 28,
                    1, TypedValue.COMPLEX_UNIT_DIP);
        }

        mapContainer = findViewById(R.id.share_map_container);
        captureView = findViewById(R.id.share_capture);
        darkOverlay = findViewById(R.id.share_dark_overlay);

        // Legend
        titleText = findViewById(R.id.share_title);
        durationText = findViewById(R.id.share_duration);
        legendContainer = findViewById(R.id.share_legend);
        hintText = findViewById(R.id.share_hint);
        View shareCard = findViewById(R.id.share_card);
        View contentWrapper = findViewById(R.id.share_content);
        // Theme index comes from the "theme" preference, defaulting to index 0 when unset.
        ColorTheme mainTheme = ColorTheme.fromIndex(
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getInt("theme", 0));
        // Dark and black themes colour every TextView under the card and the content wrapper
        // white; the light branch leaves text colours as they are.
        if (mainTheme == ColorTheme.DARK) {
            findViewById(R.id.settings_share_settings_row).setBackgroundColor(ContextCompat.getColor(this, R.color.settings_bar_gold));
            setTextColorRecursive(shareCard, Color.WHITE);
            setTextColorRecursive(contentWrapper, Color.WHITE);
        } else if (mainTheme == ColorTheme.BLACK) {
            findViewById(R.id.settings_share_settings_row).setBackgroundColor(ContextCompat.getColor(this, R.color.settings_bar_black));
            setTextColorRecursive(shareCard, Color.WHITE);
            setTextColorRecursive(contentWrapper, Color.WHITE);
        } else {
            findViewById(R.id.settings_share_settings_row).setBackgroundColor(Color.parseColor("#f2f2f2"));
        }

        // Labels
        headerTitle = findViewById(R.id.share_header_title);
        // Header and subtitle draw only a 5 px stroke, forming an outline for the label views
        // placed with them.
        headerTitle.getPaint().setStrokeWidth(5);
        headerTitle.getPaint().setStyle(Paint.Style.STROKE);
        subtitleText = findViewById(R.id.share_subtitle);
        subtitleText.getPaint().setStrokeWidth(5);
        subtitleText.getPaint().setStyle(Paint.Style.STROKE);
        primaryLabel = findViewById(R.id.share_header_label);
        secondaryLabel = findViewById(R.id.share_subtitle_label);
        // statsText is the same view as secondaryLabel, so updateStatsText writes into the
        // subtitle label.
        statsText = secondaryLabel;

        // Map card
        mapCard = findViewById(R.id.share_card);
        overlayPanel = findViewById(R.id.share_rows_panel);
        panelBackground = findViewById(R.id.share_panel_background);
        trackColor = SettingsPrefs.getShareColor(this);
        mapCard.setCardBackgroundColor(trackColor);

        // Footer and share buttons
        footerView = findViewById(R.id.share_footer);
        // Five buttons, labels and icons are fixed in size; populateShareButtons fills at most
        // four and reserves the fifth.
        shareButtons = new View[5];
        shareButtons[0] = findViewById(R.id.share_button_1);
        shareButtons[1] = findViewById(R.id.share_button_2);
        shareButtons[2] = findViewById(R.id.share_button_3);
        shareButtons[3] = findViewById(R.id.share_button_4);
        shareButtons[4] = findViewById(R.id.share_button_5);
        shareLabels = new TextView[5];
        shareLabels[0] = findViewById(R.id.share_button_label_1);
        shareLabels[1] = findViewById(R.id.share_button_label_2);
        shareLabels[2] = findViewById(R.id.share_button_label_3);
        shareLabels[3] = findViewById(R.id.share_button_label_4);
        shareLabels[4] = findViewById(R.id.share_button_label_5);
        shareIcons = new ImageView[5];
        shareIcons[0] = findViewById(R.id.share_button_icon_1);
        shareIcons[1] = findViewById(R.id.share_button_icon_2);
        shareIcons[2] = findViewById(R.id.share_button_icon_3);
        shareIcons[3] = findViewById(R.id.share_button_icon_4);
        shareIcons[4] = findViewById(R.id.share_button_icon_5);

        shareTargets = new ArrayList<>();
        trackPoints = new ArrayList<>();

        // The flag is required for setStatusBarColor to take effect; the status bar colour is
        // picked per theme below.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        switch (mainTheme) {
            case NORMAL:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));
                break;
            case GOLD:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_gold));
                break;
            case DARK:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));
                break;
            case BLACK:
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));
                break;
        }
    }
    /**
     * Colours the toolbar, settings row, status bar and share labels by the theme preference; runs
     * after setupToolbar because it needs the toolbar and its navigation button.
     */
    private void applyThemeColors() {
        View contentWrapper = findViewById(R.id.settings_share_settings_row);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        int colorTheme = sharedPreferences.getInt("theme", 0);
        ColorTheme mainTheme = ColorTheme.fromIndex(colorTheme);
        switch (mainTheme) {
            // Later calls in this branch replace the earlier ones, so the toolbar ends with the
            // light bar and text colours and the row with the light background.
            case NORMAL: {
                contentWrapper.setBackgroundColor(getResources().getColor(R.color.settings_background_dark));
                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_gold));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_gold));
                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_light));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_light));
                contentWrapper.setBackgroundColor(getResources().getColor(R.color.settings_background_light));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));
                break;
            }

            case GOLD: {
                contentWrapper.setBackgroundColor(getResources().getColor(R.color.settings_background_dark));
                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_gold));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_dark));
                // The navigation icon is tinted through the view TintUtils.findNavButton returns
                // for the toolbar.
                TintUtils.findNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.share_nav_icon_gold));
                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_gold));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_gold));
                // In the gold, dark and black themes the five button labels and the "more" label
                // use the light background colour for contrast.
                for (TextView textView : shareLabels)
                    textView.setTextColor(ContextCompat.getColor(this, R.color.settings_background_light));
                ((TextView)findViewById(R.id.share_more_label)).setTextColor(ContextCompat.getColor(this, R.color.settings_background_light));
                break;
            }

            case DARK: {
                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_dark));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_dark));
                contentWrapper.setBackgroundColor(getResources().getColor(R.color.settings_background_dark));
                TintUtils.findNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.settings_bar_text_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));
                for (TextView textView : shareLabels)
                    textView.setTextColor(ContextCompat.getColor(this, R.color.settings_background_light));
                ((TextView)findViewById(R.id.share_more_label)).setTextColor(ContextCompat.getColor(this, R.color.settings_background_light));
                break;
            }
            case BLACK: {
                toolbar.setBackgroundColor(getResources().getColor(R.color.settings_bar_black));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.settings_bar_text_dark));
                contentWrapper.setBackgroundColor(getResources().getColor(R.color.settings_bar_black));
                TintUtils.findNavButton(toolbar).setColorFilter(ContextCompat.getColor(this, R.color.settings_bar_text_dark));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.settings_status_bar));
                for (TextView textView : shareLabels)
                    textView.setTextColor(ContextCompat.getColor(this, R.color.settings_background_light));
                ((TextView)findViewById(R.id.share_more_label)).setTextColor(ContextCompat.getColor(this, R.color.settings_background_light));
                break;
            }
        }
    }

    /**
     * A missing "sessionId" extra yields -1, which ends the screen; otherwise the session and its
     * route points are requested for that id.
     */
    private void readIntentExtras() {
        long sessionId = getIntent().getLongExtra("sessionId", -1);
        shareMessage = getIntent().getStringExtra("shareMsg");
        if (sessionId < 0) {
            finish();
        } else {
            presenter.loadSession(sessionId);
            presenter.loadRoutePoints(sessionId);
        }
    }

    /**
     * Back navigation through the toolbar arrow goes through onBackPressed, the same as the system
     * back key.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(getString(R.string.share_my_race_header));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reads the rows-panel toggle and the share text style from SettingsPrefs and applies the
     * matching style; onPointsLoaded calls it again so the style is reapplied after the route
     * arrives.
     */
    private void applyStyleFromPrefs() {
        if (SettingsPrefs.isShareRows(this)) {
            overlayPanel.setVisibility(View.VISIBLE);
        } else {
            overlayPanel.setVisibility(View.GONE);
        }
        shareStyle = SettingsPrefs.getShareTheme(this);
        // The style helpers differ in panel, frame and card backgrounds, in which labels are dark
        // or light, and in whether the outline copies or a soft shadow carry the sensor text.
        switch (shareStyle) {
            case BASIC:   applyBasicStyle();   break;
            case OUTLINE:  applyOutlineStyle();  break;
            case OVERLAY:  applyOverlayStyle();  break;
            case DARK:  applyDarkStyle();  break;
            case SHADOW:  applyShadowStyle();  break;
        }
    }

    /**
     * White sensor text with a semi-transparent black shadow over a card filled with the share
     * colour; outline copies are hidden.
     */
    private void applyBasicStyle() {
        shareStyle = TextStyle.BASIC;
        panelBackground.setBackground(getResources().getDrawable(R.drawable.share_panel_basic));
        mapContainer.setBackground(getResources().getDrawable(R.drawable.share_panel_basic));
        mapCard.setCardBackgroundColor(trackColor);
        frameView.setBackground(null);
        darkOverlay.setVisibility(View.GONE);
        // Redraws the route if the map style is ready; before that the call returns at once.
        updateTrackAndMarkers(trackPoints);
        primaryLabel.setTextColor(Color.BLACK);
        headerTitle.setTextColor(Color.WHITE);
        secondaryLabel.setTextColor(Color.BLACK);
        subtitleText.setTextColor(Color.WHITE);
        for (int i = 0; i < sensorSlots; i++){
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);
            labelViews[i].setTextColor(Color.WHITE);
            valueViews[i].setTextColor(Color.WHITE);
            // Shadow radius 8 px; values are offset 1 px right and down, labels are centred, both
            // in half-transparent black.
            valueViews[i].setShadowLayer(8f, 1f, 1f, Color.parseColor("#80000000"));
            labelViews[i].setShadowLayer(8f, 0f, 0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Same settings as the shadow style except that the dark overlay over the map is shown.
     */
    private void applyDarkStyle() {
        shareStyle = TextStyle.DARK;
        panelBackground.setBackground(getResources().getDrawable(R.drawable.share_panel_shadow));
        mapCard.setCardBackgroundColor(Color.parseColor("#00000000"));
        mapCard.setElevation(0f);
        frameView.setBackground(getResources().getDrawable(R.drawable.share_frame_shadow));
        mapContainer.setBackground(getResources().getDrawable(R.drawable.share_map_frame_shadow));

        darkOverlay.setVisibility(View.VISIBLE);
        updateTrackAndMarkers(trackPoints);
        primaryLabel.setTextColor(Color.WHITE);
        headerTitle.setTextColor(Color.BLACK);
        secondaryLabel.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.BLACK);
        for (int i = 0; i < sensorSlots; i++){
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);
            labelViews[i].setTextColor(Color.WHITE);
            valueViews[i].setTextColor(Color.WHITE);
            valueViews[i].setShadowLayer(8f, 1f, 1f, Color.parseColor("#80000000"));
            labelViews[i].setShadowLayer(8f, 0f, 0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * The only style that shows the outline views: the fill text turns dark grey over white
     * outlines, and the shadows are reset to zero radius so none is drawn.
     */
    private void applyOutlineStyle() {
        shareStyle = TextStyle.OUTLINE;
        darkOverlay.setVisibility(View.GONE);
        updateTrackAndMarkers(trackPoints);
        primaryLabel.setTextColor(Color.BLACK);
        headerTitle.setTextColor(Color.WHITE);
        secondaryLabel.setTextColor(Color.BLACK);
        subtitleText.setTextColor(Color.WHITE);
        panelBackground.setBackground(null);
        mapCard.setCardBackgroundColor(Color.parseColor("#00000000"));
        mapCard.setElevation(0f);
        frameView.setBackground(null);
        mapContainer.setBackground(null);
        for (int i = 0; i < sensorSlots; i++){
            labelOutlines[i].setVisibility(View.VISIBLE);
            valueOutlines[i].setVisibility(View.VISIBLE);
            labelViews[i].setTextColor(Color.parseColor("#343434"));
            valueViews[i].setTextColor(Color.parseColor("#343434"));
            labelOutlines[i].setTextColor(Color.WHITE);
            valueOutlines[i].setTextColor(Color.WHITE);
            valueViews[i].setShadowLayer(0f, 0f, 0f, Color.parseColor("#00000000"));
            labelViews[i].setShadowLayer(0f, 0f, 0f, Color.parseColor("#00000000"));
        }

    }

    /**
     * The card gets a half-transparent black background while panel, frame and map backgrounds are
     * removed.
     */
    private void applyOverlayStyle() {
        shareStyle = TextStyle.OVERLAY;
        panelBackground.setBackground(null);
        mapCard.setCardBackgroundColor(Color.parseColor("#80000000"));
        mapCard.setElevation(0f);
        frameView.setBackground(null);
        mapContainer.setBackground(null);
        darkOverlay.setVisibility(View.GONE);
        updateTrackAndMarkers(trackPoints);
        primaryLabel.setTextColor(Color.BLACK);
        headerTitle.setTextColor(Color.WHITE);
        secondaryLabel.setTextColor(Color.BLACK);
        subtitleText.setTextColor(Color.WHITE);
        for (int i = 0; i < sensorSlots; i++){
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);
            labelViews[i].setTextColor(Color.WHITE);
            valueViews[i].setTextColor(Color.WHITE);
            valueViews[i].setShadowLayer(8f, 1f, 1f, Color.parseColor("#80000000"));
            labelViews[i].setShadowLayer(8f, 0f, 0f, Color.parseColor("#80000000"));
        }

    }

    /**
     * Shadow drawables frame the panel and map, the card becomes fully transparent and flat, and
     * the dark overlay is hidden.
     */
    private void applyShadowStyle() {
        shareStyle = TextStyle.SHADOW;
        panelBackground.setBackground(getResources().getDrawable(R.drawable.share_panel_shadow));
        mapCard.setCardBackgroundColor(Color.parseColor("#00000000"));
        mapCard.setElevation(0f);
        frameView.setBackground(getResources().getDrawable(R.drawable.share_frame_shadow));
        mapContainer.setBackground(getResources().getDrawable(R.drawable.share_map_frame_shadow));

        darkOverlay.setVisibility(View.GONE);
        updateTrackAndMarkers(trackPoints);
        primaryLabel.setTextColor(Color.WHITE);
        headerTitle.setTextColor(Color.BLACK);
        secondaryLabel.setTextColor(Color.WHITE);
        subtitleText.setTextColor(Color.BLACK);
        for (int i = 0; i < sensorSlots; i++){
            labelOutlines[i].setVisibility(View.GONE);
            valueOutlines[i].setVisibility(View.GONE);
            labelViews[i].setTextColor(Color.WHITE);
            valueViews[i].setTextColor(Color.WHITE);
            valueViews[i].setShadowLayer(8f, 1f, 1f, Color.parseColor("#80000000"));
            labelViews[i].setShadowLayer(8f, 0f, 0f, Color.parseColor("#80000000"));
        }
    }

    /**
     * Fills up to four buttons with detected apps and always shows the fifth as the general
     * chooser; with three targets, buttons 0 to 2 are filled and button 3 keeps its layout
     * visibility.
     */
    private void populateShareButtons() {
        loadShareTargets();

        int nativeCount = Math.min(shareTargets.size(), 4);
        for (int i = 0; i < nativeCount; i++) {
            shareButtons[i].setVisibility(View.VISIBLE);
            shareIcons[i].setImageDrawable(shareTargets.get(i).icon);
            shareLabels[i].setText(shareTargets.get(i).label);
            // Each listener captures its slot index, and the target's useShareIntent flag is
            // passed on as imageOnly, so those targets get the image without the message text.
            final int index = i;
            shareButtons[i].setOnClickListener(createShareClickListener(index, shareTargets.get(i).useShareIntent));
        }

        // Index -1 means no fixed package: the click listener turns it into an empty package name,
        // which leaves the chooser open to every app.
        shareButtons[4].setVisibility(View.VISIBLE);
        shareButtons[4].setOnClickListener(createShareClickListener(-1, false));
    }

    /**
     * When the controller allows sharing, the snapshot is taken for the slot's package; otherwise
     * a toast explains the reason, depending on network availability.
     */
    private View.OnClickListener createShareClickListener(final int index, final boolean imageOnly) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.canShare()) {
                    String packageName = index == -1 ? "" : shareTargets.get(index).packageName;
                    takeSnapshot(packageName, imageOnly);
                } else {
                    if (AppUtils.isNetworkAvailable(ShareActivity.this)) {
                        Toast.makeText(ShareActivity.this, R.string.pref_auth_connection, Toast.LENGTH_LONG).show();
                    } else {
                        String genericMessage = getString(R.string.a_theres_no_internet_connection);
                        // Turns the message into sentence case: "hELLO wORLD" becomes "Hello
                        // world".
                        genericMessage = genericMessage.substring(0, 1).toUpperCase() + genericMessage.substring(1).toLowerCase();
                        Toast.makeText(ShareActivity.this, genericMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    @Override
    public void initMap() {
        mapView = findViewById(R.id.share_map_view);
        mapView.setVisibility(View.VISIBLE);
        MapLibre.getInstance(getApplicationContext());
        // No saved state is passed, so the map starts fresh each time this runs.
        mapView.onCreate(null);
        // If the activity is already started or resumed, those callbacks have passed, so the map
        // view must receive them here or it would not render.
        Lifecycle.State lifecycleState = getLifecycle().getCurrentState();
        if (lifecycleState.isAtLeast(Lifecycle.State.STARTED)) mapView.onStart();
        if (lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) mapView.onResume();

        TextStyle mapTheme = SettingsPrefs.getShareTheme(this);
        darkOverlay.setVisibility(
                (mapTheme == TextStyle.DARK)
                        ? View.VISIBLE
                        : View.GONE
        );
        // The map arrives asynchronously; onMapReady then sets the style, and only after the style
        // callback can the route be drawn.
        mapView.getMapAsync(map -> onMapReady(map));

        // Prevent ScrollView from intercepting map gestures
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the map the scroll view is told not to intercept, so
                // panning the map does not scroll the page.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchingMap = true;
                    ScrollView sv = findViewById(R.id.share_scroll);
                    sv.requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchingMap = false;
                    ScrollView sv = findViewById(R.id.share_scroll);
                    sv.requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the map view still handle the event itself.
                return false;
            }
        });

        findViewById(R.id.share_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchingMap;
            }
        });

        // Tells the controller the map view exists; the style may still be loading.
        presenter.onMapInitialized();
    }
    private void onMapReady(MapLibreMap map) {
        mapInstance = map;
        // Attribution, logo and compass are all turned off on the map.
        mapInstance.getUiSettings().setAttributionEnabled(false);
        mapInstance.getUiSettings().setLogoEnabled(false);
        mapInstance.getUiSettings().setCompassEnabled(false);
        // Raster tile template with zoom, x and y placeholders, filled in by the map library.
        String url = "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
        // The style is built from the JSON MapStyles.rasterStyleJson returns for this tile
        // template.
        mapInstance.setStyle(
                new Style.Builder().fromJson(MapStyles.rasterStyleJson(url)),
                style -> onMapStyleLoaded(style)
                );
    }

    /**
     * Runs once the style is ready: sources and layers are added first, because the update methods
     * look sources up by id and skip missing ones.
     */
    private void onMapStyleLoaded(Style style) {
        styleInstance = style;
        styleLoaded = true;
        addTrackLayers(style);
        addMarkerImages(style);
        updateStatsText();
        // Covers points that arrived before the style; when the style loads first, onPointsLoaded
        // draws them instead.
        if (trackPoints != null && !trackPoints.isEmpty()) {
            updateTrackAndMarkers(trackPoints);
            fitCameraToTrack(trackPoints);
        }
        presenter.onStyleLoaded();
    }

    /**
     * Creates two empty GeoJSON sources, one for the route line and one for the start and finish
     * points; layers draw in the order added, so the 6 px border sits under the 4 px line, both in
     * the share colour, with the markers on top.
     */
    private void addTrackLayers(Style style) {
        // Track line source
        style.addSource(new GeoJsonSource("source-track", FeatureCollection.fromFeatures(new Feature[0])));
        // Marker source
        style.addSource(new GeoJsonSource("source-markers", FeatureCollection.fromFeatures(new Feature[0])));

        // Track border
        style.addLayer(new LineLayer("layer-track-border", "source-track").withProperties(
                PropertyFactory.lineColor(toHexColor(SettingsPrefs.getShareColor(this))),
                PropertyFactory.lineWidth(6f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round")
        ));
        // Track foreground
        style.addLayer(new LineLayer("layer-track", "source-track").withProperties(
                PropertyFactory.lineColor(toHexColor(SettingsPrefs.getShareColor(this))),
                PropertyFactory.lineWidth(4f),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round")
        ));
        // Markers (start/finish)
        style.addLayer(new SymbolLayer("layer-markers", "source-markers").withProperties(
                PropertyFactory.iconImage("{icon}"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAnchor("center")
        ));
    }

    /**
     * Registers the two marker bitmaps under the ids that the marker features name in their "icon"
     * property.
     */
    private void addMarkerImages(Style style) {
        addMarkerImage(style, "img-start-marker", R.drawable.share_marker_start);
        addMarkerImage(style, "img-finish-marker", R.drawable.share_marker_finish);
    }

    /**
     * Decoding failures and null bitmaps leave the id unregistered; the failure is logged and
     * style setup continues.
     */
    private void addMarkerImage(Style style, String imageId, int drawableRes) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
            if (bitmap != null) {
                style.addImage(imageId, bitmap);
            }
        } catch (Exception e) {
            Log.w("Applib BaseActivity ", "Could not load image " + imageId, e);
        }
    }

    /**
     * Writes the route into the line source and puts a start feature at the first point and a
     * finish feature at the last; a one-point route places both markers at the same spot, and an
     * empty list clears both sources.
     */
    private void updateTrackAndMarkers(List<LatLng> points) {
        if (!styleLoaded || styleInstance == null) return;
        if (points.size() > 0) {
            updateLineSource("source-track", points);
            List<Feature> markers = new ArrayList<>();
            // GeoJSON points take longitude first, then latitude, the opposite of LatLng.
            Feature start = Feature.fromGeometry(Point.fromLngLat( points.get(0).getLongitude(), points.get(0).getLatitude()));
            start.addStringProperty("icon", "img-start-marker");
            markers.add(start);
            Feature end = Feature.fromGeometry(Point.fromLngLat(
                    points.get(points.size() - 1).getLongitude(),
                    points.get(points.size() - 1).getLatitude()));
            end.addStringProperty("icon", "img-finish-marker");
            markers.add(end);
            // The symbol layer's "{icon}" token reads each feature's "icon" property to pick the
            // registered image.
            GeoJsonSource markerSource = (GeoJsonSource) styleInstance.getSource("source-markers");
            if (markerSource != null) {
                markerSource.setGeoJson(FeatureCollection.fromFeatures(markers));
            }
        } else {
            clearSource("source-track");
            clearSource("source-markers");
        }
    }

    /**
     * Converts the points to one LineString feature and replaces the source's data; returns
     * without change when the style, source or points are missing.
     */
    private void updateLineSource(String sourceId, List<LatLng> points) {
        if (styleInstance == null || points == null || points.isEmpty()) return;
        GeoJsonSource source = (GeoJsonSource) styleInstance.getSource(sourceId);
        if (source == null) return;
        List<Point> coordinates = new ArrayList<>();
        for (LatLng position : points) {
            coordinates.add(Point.fromLngLat(position.getLongitude(), position.getLatitude()));
        }
        LineString lineString = LineString.fromLngLats(coordinates);
        source.setGeoJson(Feature.fromGeometry(lineString));
    }

    /**
     * Replaces the source data with an empty feature collection, leaving its layers in place.
     */
    private void clearSource(String sourceId) {
        if (styleInstance == null) return;
        GeoJsonSource source = (GeoJsonSource) styleInstance.getSource(sourceId);
        if (source != null) {
            source.setGeoJson(FeatureCollection.fromFeatures(new Feature[0]));
        }
    }

    /**
     * Moves the camera without animation to the bounds from presenter.getBounds, inset by 85 dp;
     * at a density of 2.0 that is 170 px. Any exception is caught and the camera keeps its
     * position.
     */
    private void fitCameraToTrack(List<LatLng> points) {
        if (mapInstance == null || points == null || points.isEmpty()) return;
        try {
            LatLngBounds bounds = presenter.getBounds(points);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
            mapInstance.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (Exception e) {
        }
    }

    // ---- Sensor display ----

    @Override
    public void showSensorValues(SkiSession session) {
        // Each slot reads its sensor type from SettingsPrefs; SENSOR_NONE hides all four views of
        // that slot, any other type gets the same title and formatted value on both the fill and
        // outline copies.
        SensorType[] types = new SensorType[sensorSlots];
        for (int i = 0; i < sensorSlots; i++) {
            types[i] = SettingsPrefs.getSharedSensorAt(this, i);
            if (types[i] == SensorType.SENSOR_NONE) {
                labelViews[i].setVisibility(View.GONE);
                valueViews[i].setVisibility(View.GONE);
                labelOutlines[i].setVisibility(View.GONE);
                valueOutlines[i].setVisibility(View.GONE);
            } else {
                labelViews[i].setText(SensorFormatter.buildSensorTitle(this, types[i]));
                valueViews[i].setText(SensorFormatter.buildSensorSpannable(this, types[i], session));
                labelOutlines[i].setText(SensorFormatter.buildSensorTitle(this, types[i]));
                valueOutlines[i].setText(SensorFormatter.buildSensorSpannable(this, types[i], session));
            }
        }
    }

    /**
     * Writes the label for the normal map type into the subtitle label, which statsText points to.
     */
    private void updateStatsText() {
        if (statsText == null) return;
        statsText.setText(MapTypeLabels.getMapTypeLabel(this, MapType.NORMAL, false));
    }

    @Override
    public void onDataCleared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    // ---- Screenshot ----

    private void takeSnapshot(String packageName, final boolean imageOnly) {
        // Does nothing until the map exists; the snapshot is delivered asynchronously to
        // onSnapshotReady.
        if (mapInstance == null) return;
        mapInstance.snapshot(bitmap -> onSnapshotReady(packageName, imageOnly, bitmap));
    }

    private void onSnapshotReady(String packageName, boolean imageOnly, Bitmap bitmap) {
        composeAndShare(bitmap, packageName, imageOnly);
    }

    /**
     * Draws the map snapshot scaled to the size of the captured overlay, draws the overlay on top
     * at the origin, then clears the corners, saves a PNG and starts the send intent.
     */
    private void composeAndShare(Bitmap mapBitmap, String packageName, boolean imageOnly) {
        if (mapBitmap == null) return;
        Bitmap captureBitmap = presenter.captureBitmap(captureView);
        // If the overlay capture fails, the snapshot is released and nothing is shared.
        if (captureBitmap == null) {
            mapBitmap.recycle();
            return;
        }

        Bitmap finalBmp = Bitmap.createBitmap(captureBitmap.getWidth(), captureBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBmp);
        Rect srcRect = new Rect(0, 0, mapBitmap.getWidth(), mapBitmap.getHeight());
        Rect dstRect = new Rect(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight());
        // The source rectangle is the whole snapshot and the destination is the whole capture
        // area, so the map is stretched to match it.
        canvas.drawBitmap(mapBitmap, srcRect, dstRect, null);
        canvas.drawBitmap(captureBitmap, 0, 0, null);

        // Round corners
        int radiusPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        // Corner radius is 13 dp, roughly 39 px at a density of 3.0.
        Paint transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN with a fully transparent colour keeps destination pixels only where the paint has
        // alpha, so every pixel the path covers becomes transparent.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        transparentPaint.setColor(android.graphics.Color.TRANSPARENT);
        transparentPaint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        // The inverse fill covers everything outside the rounded rectangle, so only the four
        // corners are cleared.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        RectF rectF = new RectF(dstRect);
        path.addRoundRect(rectF, radiusPx, radiusPx, Path.Direction.CW);
        canvas.drawPath(path, transparentPaint);

        // Both source bitmaps are recycled once drawn; only finalBmp is used after this.
        mapBitmap.recycle();
        captureBitmap.recycle();

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        Date date = new Date();
        String hour;
        // Pads hour and minute to two digits: 9 becomes "09", 10 stays "10". Each value is read
        // from a fresh Calendar.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9) {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
        } else {
            hour = "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        String min;
        if (Calendar.getInstance().get(Calendar.MINUTE) > 9) {
            min = Calendar.getInstance().get(Calendar.MINUTE) + "";
        } else {
            min = "0" + Calendar.getInstance().get(Calendar.MINUTE);
        }
        // The short date format is locale-dependent; its slashes become underscores so the file
        // name has no path separators.
        String fileName = "skitracker_map_" + dateFormat.format(date).replace("/", "_")
                + "_" + hour + "_" + min + ".png";

        try {
            // Written to an "images" folder in the app cache; a failed mkdirs is only logged, and
            // the following write then throws into the catch below.
            File rootDir = new File(getCacheDir(), "images");
            if (!rootDir.exists()) {
                boolean folderCreated = rootDir.mkdirs();
                if (!folderCreated) {
                    Log.d("Applib BaseActivity ", "Error while creating folder");
                }
            }
            File imageFile = new File(rootDir, fileName);
            FileOutputStream out = new FileOutputStream(imageFile);
            finalBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // The file is exposed through this FileProvider authority, which must match the
            // provider declared for the app.
            Uri uri = FileProvider.getUriForFile(getContext(),
                    "com.dranotia.skitracker.skiprovider", imageFile);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getContext().getString(R.string.rec_skitracker));

            if (shareMessage.length() > 0 && !imageOnly && SettingsPrefs.isShareText(this)) {
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                shareIntent.setType("*/*");
            } else {
                shareIntent.setType("image/png");
            }

            // Lets the receiving app read the content URI without storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A non-empty package restricts the intent to that app, and the event is logged under
            // its package; the chooser button logs "other_sharing_app".
            if (!packageName.isEmpty()) {
                shareIntent.setPackage(packageName);
                logShareEvent(packageName);
            } else {
                logShareEvent("other_sharing_app");
            }

            startActivity(Intent.createChooser(shareIntent,
                    getContext().getString(R.string.share_image)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointsLoaded(List<RoutePoint> points) {
        // Replaces any earlier route rather than appending to it.
        trackPoints.clear();
        for (RoutePoint routePoint : points) {
            trackPoints.add(new LatLng(routePoint.getLatitude(), routePoint.getLongitude()));
        }
        // Reapplying the style also calls updateTrackAndMarkers, which is skipped while the style
        // is not loaded.
        applyStyleFromPrefs();
        // Once the style is loaded the route is drawn and framed here; otherwise onMapStyleLoaded
        // does it later.
        if (styleLoaded) {
            updateTrackAndMarkers(trackPoints);
            fitCameraToTrack(trackPoints);
        }
    }

    @Override
    public void onTrackUpdated() {
        // Redraws and reframes only when points exist; an empty route leaves the map unchanged.
        if (trackPoints != null && trackPoints.size() > 0) {
            updateTrackAndMarkers(trackPoints);
            fitCameraToTrack(trackPoints);
        }
    }

    /**
     * Walks the view tree depth first and sets the colour on every TextView, including subclasses
     * such as buttons; other leaf views are left alone.
     */
    public void setTextColorRecursive(View view, int color) {
        if (view == null) return;
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                setTextColorRecursive(child, color);
            }
        }
    }

    /**
     * Drops the alpha byte and prints six hex digits for the map layers: 0xFF3366CC becomes
     * "#3366CC", and 0x00000000 becomes "#000000".
     */
    private String toHexColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    @Override
    public void onLoadStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void showDialog(androidx.appcompat.app.AlertDialog dialog) {
        dialog.show();
    }

    @Override
    public void showLoading() {
        // Both loading callbacks post to the UI thread, so the controller may call them from any
        // thread; the map container is hidden while loading and shown again afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public Context getContext() {
        // The application context, used for FileProvider, strings and analytics so none of them
        // holds the activity.
        return getApplicationContext();
    }

    /**
     * Copies package name, icon and label from the resolved activity; the flag later decides
     * whether the message text is left out.
     */
    private void addShareTarget(ResolveInfo resolveInfo, boolean useShareIntent) {
        ShareTarget target = new ShareTarget();
        target.packageName = resolveInfo.activityInfo.packageName;
        target.icon = resolveInfo.activityInfo.loadIcon(getPackageManager());
        target.label = resolveInfo.activityInfo.loadLabel(getPackageManager()).toString();
        target.useShareIntent = useShareIntent;
        shareTargets.add(target);
    }

    private void loadShareTargets() {
        // The type tested here follows the same message and preference check as composeAndShare,
        // so the listed apps are ones that accept the intent the button will send.
        Intent baseIntent = new Intent(Intent.ACTION_SEND);
        // Check if we have a shared message to send
        if (shareMessage.length() > 0 && SettingsPrefs.isShareText(this)) {
            baseIntent.setType("*/*");
        } else {
            baseIntent.setType("image/png");
        }
        // Every activity that handles a send intent of this type; one package may appear several
        // times.
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(baseIntent, 0);
        for (ResolveInfo app : activityList) {
            for (String preferredPackage : shareAppPackages) {
                // Prefix match: a package whose name starts with a listed one also counts, and for
                // packages without a required activity name every matching activity is added.
                if (app.activityInfo.packageName.toLowerCase().startsWith(preferredPackage)) {
                    // The first and third packages get the image-only flag, the second does not;
                    // each is accepted only for its named share activity.
                    if (preferredPackage.equals(facebookPackage)) {
                        if (app.activityInfo.name.equals(facebookShareAlias))
                            addShareTarget(app, true);
                    } else if (preferredPackage.equals(messengerPackage)) {
                        if (app.activityInfo.name.equals(messengerShareAlias))
                            addShareTarget(app, false);
                    } else if (preferredPackage.equals(instagramPackage)) {
                        if (app.activityInfo.name.equals(instagramShareActivity))
                            addShareTarget(app, true);
                    } else {
                        addShareTarget(app, false);
                    }
                }
            }
        }
    }

    /**
     * Logs a "user_share_map" event with the package or "other_sharing_app" as item name and a
     * value of 1.
     */
    private void logShareEvent(String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "user_share_map");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentType);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 1L);
        FirebaseAnalytics.getInstance(getContext()).logEvent("user_share_map", bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // A first result of 0 equals PackageManager.PERMISSION_GRANTED; an empty result, for
            // example after a cancelled dialog, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                initMap();
            } else {
                presenter.onPermissionDenied();
            }
        }
    }

    @Override
    public void requestStoragePermission() {
        // Only below API 28 is the storage permission requested; from 28 on nothing is requested,
        // so onRequestPermissionsResult is not reached through this path.
        if (Build.VERSION.SDK_INT < 28) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    permissionRequestCode);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * One detected app for a share button: its package restricts the send intent, icon and label
     * fill the button, and useShareIntent becomes the button's imageOnly flag.
     */
    static class ShareTarget {
        public String packageName;
        public Drawable icon;
        public String label;
        public Boolean useShareIntent;
    }
}
