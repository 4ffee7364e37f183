package com.dranotia.skitracker.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ads.banner.BannerController;
import app.base.BaseActivity;
import app.geo.GeoPoint;
import app.listeners.AltitudeListener;
import app.session.ActivityData;
import app.session.ListItem;
import app.session.TrackPoint;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.ConnectionState;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.fragments.LeaderboardFragment;
import com.dranotia.skitracker.myskilife.activities.MySkiLifeActivity;
import com.dranotia.skitracker.services.SkiService;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.rennenia.games.basegameutils.GameHelper;

import dialogs.ActivityEditDialog;
import dialogs.ActivityInfoDialog;
import dialogs.ItemChooserDialogFragment;
import dialogs.LocationPromptDialog;
import dialogs.MessageDialogFragment;
import dialogs.PowerSaverDialog;

import map.BaseMapFragment;
import map.GoogleMapFragment;
import map.HistoryFragment;
import map.MapLibreMapFragment;
import map.MainSkiFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * The launcher: binds to SkiService, starts, pauses and stops the recording with the service's
 * start intents, and hosts the live stats (MainSkiFragment), the live map (Google or MapLibre
 * after the map-type setting) and the history, one page each.
 */
public class MainActivity extends BaseActivity implements AltitudeListener {

    private static final int PAGE_STATS = 0;
    private static final int PAGE_MAP = 1;
    private static final int PAGE_HISTORY = 2;
    private static final long REFRESH_INTERVAL_MS = 1000L;

    private SkiService service;
    private boolean serviceBound;
    private boolean resumed;
    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private GameHelper gameHelper;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof SkiService.LocalBinder)) {
                return;
            }
            service = ((SkiService.LocalBinder) binder).getService();
            serviceBound = true;
            // each new fix: the live map redraws the track and its chart
            service.setMapListener((latitude, longitude) -> runOnUiThread(() -> {
                BaseMapFragment map = findScreen(BaseMapFragment.class);
                if (map != null && map.isAdded()) {
                    map.setLiveMode(false);
                    if (map instanceof MapLibreMapFragment) {
                        ((MapLibreMapFragment) map).updateLocation(getLastLocation());
                    }
                }
            }));
            // the reverse-geocoded address: the header's location name (LOCATION_NAME) and the address line
            service.setStatusListener(address -> runOnUiThread(() -> {
                SettingsPrefs.setLastAddress(MainActivity.this, address);
                MainSkiFragment main = getMainSkiFragment();
                if (main != null) {
                    main.setAddressText(address);
                }
            }));
            refreshScreens();
            // back to a recording with location off: turn it on, or stop and save
            if (service.isRecordingActive() && !MainSkiFragment.isLocationEnabled(MainActivity.this)
                    && getSupportFragmentManager().findFragmentByTag("LocationPromptDialog") == null) {
                new LocationPromptDialog().show(getSupportFragmentManager(), "LocationPromptDialog");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            serviceBound = false;
        }
    };

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshScreens();
            refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // features: 1 the banner under the screens, 4096 after the consent step; 1024 the side menu; 32768 the in-app
        // update check; 32 the exit dialog and 64 the apps server's sync that switches it on (its "Feat")
        super.initActivity(savedInstanceState, 1 | 32 | 64 | 1024 | 4096 | 32768, 0, 0);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        // the leaderboard's place: MapLibreMapFragment shows it on phones once its map has loaded
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ranking_fragment_container, new LeaderboardFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, SkiService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            resumed = false;
            MainSkiFragment main = getMainSkiFragment();
            if (main != null) {
                main.refreshLocationPermission();
            }
        }
        // SkiService ended a recording it could not keep in the foreground: tell the user once
        if (SettingsPrefs.isShowSessionTerminatedDialog(this)) {
            SettingsPrefs.setShowSessionTerminatedDialog(this, false);
            PowerSaverDialog dialog = new PowerSaverDialog();
            Bundle args = new Bundle();
            args.putBoolean(PowerSaverDialog.showTerminatedInfoKey, true);
            dialog.setArguments(args);
            dialog.show(this);
        }
        refreshHandler.post(refreshTask);
    }

    @Override
    protected void onPause() {
        refreshHandler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (serviceBound) {
            if (service != null) {
                service.setMapListener(null);
                service.setStatusListener(null);
            }
            unbindService(connection);
            serviceBound = false;
            service = null;
        }
        super.onStop();
    }

    // SCREENS ///////////////////////////////////////////////////////////////////////////

    private class MainPagerAdapter extends FragmentPagerAdapter {
        private long mapItemId = PAGE_MAP;

        MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_MAP:
                    if (SettingsPrefs.getMapType(MainActivity.this) == 0) {
                        return new GoogleMapFragment();
                    }
                    return new MapLibreMapFragment();
                case PAGE_HISTORY:
                    return new HistoryFragment();
                default:
                    return new MainSkiFragment();
            }
        }

        @Override
        public long getItemId(int position) {
            return position == PAGE_MAP ? mapItemId : position;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // only replaceMap changes the pages: the map page's fragment goes, a new one is made
            return object instanceof BaseMapFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        /** A new map provider: the map page gets a new fragment. */
        void replaceMap() {
            mapItemId += 10;
            notifyDataSetChanged();
        }
    }

    private <T> T findScreen(Class<T> type) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public MainSkiFragment getMainSkiFragment() {
        return findScreen(MainSkiFragment.class);
    }

    private void refreshScreens() {
        MainSkiFragment main = getMainSkiFragment();
        if (main != null && main.isAdded()) {
            main.updateCardsTime(getStartTime());
            if (service != null) {
                main.updateGaugeFromLocation(service.gpsAltitude, service.networkAltitude, service.barometricAltitude);
            }
            main.refreshAllCards();
        }
    }

    // RECORDING ///////////////////////////////////////////////////////////////////////////

    private void sendServiceCommand(String extra, boolean fastRide) {
        Intent intent = new Intent(this, SkiService.class);
        intent.putExtra(extra, true);
        intent.putExtra("fast_ride", fastRide);
        ContextCompat.startForegroundService(this, intent);
        if (!serviceBound) {
            bindService(new Intent(this, SkiService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean isMeasuring() {
        return service != null && service.isRecordingActive();
    }

    public boolean isServicePaused() {
        return service != null && service.isRecordingActive() && service.isMeasurementPaused();
    }

    public boolean isRecording() {
        return isMeasuring() && !isServicePaused();
    }

    /** The record button's timer runs while a recording goes on unpaused. */
    public boolean isTimerRunning() {
        return isRecording();
    }

    /** The record button's stop state: a recording goes on unpaused, or a fast ride runs. */
    public boolean isFastRideRunning() {
        return isRecording() || service != null && service.isFastRideRunning();
    }

    /** A fast ride counts down or runs. */
    public boolean isFastRideStarted() {
        return service != null && (service.isFastRideRunning() || service.getCountdownValue() >= 0);
    }

    /** The fast ride starts at once when the GPS is on (the service starts the recording with it), else when it comes on. */
    public void startFastRide() {
        boolean gpsOn = service != null && service.isGpsActive();
        sendServiceCommand("start_measurement", !gpsOn);
        if (gpsOn) {
            service.startFastRide();
        }
    }

    public void startRide() {
        if (isServicePaused()) {
            sendServiceCommand("play_measurement", false);
        } else {
            sendServiceCommand("start_measurement", false);
        }
        MainSkiFragment main = getMainSkiFragment();
        if (main != null) {
            main.startPulseAnimation();
        }
    }

    public void pauseRide() {
        sendServiceCommand("pause_measurement", false);
        MainSkiFragment main = getMainSkiFragment();
        if (main != null) {
            main.animateActionButton();
        }
    }

    /** Ends the running fast ride (the service keeps it for the session), or its countdown. */
    public void stopFastRide() {
        if (service != null) {
            if (service.isFastRideRunning()) {
                service.stopFastRide();
            } else {
                service.cancelFastRideCountdown();
            }
        }
        MainSkiFragment main = getMainSkiFragment();
        if (main != null) {
            main.animateActionButton();
        }
    }

    public void stopAndSaveRide() {
        sendServiceCommand("stop_measurement", false);
        MainSkiFragment main = getMainSkiFragment();
        if (main != null) {
            main.animateActionButton();
        }
    }

    /** Set when the user was sent to a settings screen, so coming back resumes the screen's checks. */
    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    // LIVE VALUES ///////////////////////////////////////////////////////////////////////////

    public long getStartTime() {
        return service != null ? service.getSessionStartTime() : 0;
    }

    public double getTotalDistance() {
        return service != null ? service.getTotalDistance() : 0;
    }

    public double getDistance() {
        return service != null ? service.getDistanceFromSession() : 0;
    }

    public long getMovingTime() {
        return service != null ? service.getMovingTime() : 0;
    }

    /** The time spent waiting on lifts. */
    public long getLiftTime() {
        return service != null ? service.getLiftTime() : 0;
    }

    /** The whole time of the session: moving, lifts and pauses. */
    public long getTotalTime() {
        return service != null ? service.getElapsedTime() : 0;
    }

    public long getElapsedTime() {
        return service != null ? service.getElapsedTime() : 0;
    }

    public ActivityData getDataForHeader() {
        return service != null ? service.getActivity() : null;
    }

    public ActivityData getStatsProvider() {
        return getDataForHeader();
    }

    public void setCurrentRide(ActivityData data) {
        if (service != null) {
            service.setActivity(data);
        }
        MainSkiFragment main = getMainSkiFragment();
        if (main != null) {
            main.bindHeader(data);
        }
    }

    /** True once the service has a location, so its altitude values can be read. */
    public boolean hasLocation() {
        double[] location = getLocationValues();
        return location != null && location[0] != 0 && location[0] != -9999.0;
    }

    /** {current altitude, lowest altitude, height lost}: the barometer row of the altitude card. */
    public float[] getSensorValues() {
        if (service == null) {
            return new float[]{-9999f, -9999f, -9999f};
        }
        return new float[]{service.getCurrentAltitude(), service.getLowAltitude(), service.getElevationStats()[1]};
    }

    public double getCurrentAltitude() {
        return service != null ? service.getCurrentAltitude() : -9999.0;
    }

    public double getLowAltitude() {
        return service != null ? service.getLowAltitude() : -9999.0;
    }

    public double getVerticalDownhill() {
        return service != null ? service.getElevationStats()[1] : -9999.0;
    }

    /** The state of the altitude sources: {GPS, network, barometer}. */
    public int[] getSourceStates() {
        if (service == null) {
            return new int[]{0, 0, 0};
        }
        return new int[]{service.getLocationState(), service.getElevationState(), service.getBarometerState()};
    }

    /** {runs, lifts, slope}. */
    public int[] getIntervalCounts() {
        if (service == null) {
            return null;
        }
        return service.getElevationCounts();
    }

    public float getSpeed() {
        return service != null ? service.computeAverages()[2] : 0f;
    }

    /** {current, top, average} speed. */
    public float[] getMotionValues() {
        if (service == null) {
            return null;
        }
        float[] averages = service.computeAverages();
        return new float[]{getSpeed(), averages[0], averages[1]};
    }

    /** {average altitude, current altitude, height gained}. */
    public float[] getAltitudeValues() {
        if (service == null) {
            return null;
        }
        return new float[]{service.getAverageAltitude(), service.getCurrentAltitude(), service.getElevationStats()[0]};
    }

    public ConnectionState getConnectionState() {
        return service != null ? service.getGpsStatus() : ConnectionState.PAUSED;
    }

    public ConnectionState getGpsStatus() {
        return getConnectionState();
    }

    /** The fast-ride countdown, below 0 when none runs. */
    public int getCountdownValue() {
        return service != null ? service.getCountdownValue() : -1;
    }

    /** The fast ride's top speed. */
    public float getFastRideTopSpeed() {
        return service != null ? service.getFastRideSpeeds()[0] : 0f;
    }

    public long getRideDuration() {
        return service != null ? service.getFastRideElapsed() : 0;
    }

    /** {latitude, longitude} of the last fix. */
    public double[] getLocationValues() {
        return service != null ? service.getRawLocation() : null;
    }

    /** {distance, average speed} of the fast ride. */
    public float[] getTrackValues() {
        return service != null ? new float[]{service.getFastRideDistance(), service.getFastRideSpeeds()[1]} : null;
    }

    public Location getLastLocation() {
        return service != null ? service.getLastLocation() : null;
    }

    public List<GeoPoint> getRouteLocations() {
        List<GeoPoint> route = new LinkedList<>();
        LinkedList<TrackPoint> points = getTrackPoints();
        if (points != null) {
            for (TrackPoint point : points) {
                if (point.getLocation() != null) {
                    route.add(point.getLocation());
                }
            }
        }
        return route;
    }

    public List<GeoPoint> getTrackLocations() {
        return getRouteLocations();
    }

    public LinkedList<TrackPoint> getTrackPoints() {
        if (service == null || service.getPointsRaw() == null) {
            return new LinkedList<>();
        }
        return new LinkedList<TrackPoint>(service.getPointsRaw());
    }

    // MAP AND THEME ///////////////////////////////////////////////////////////////////////////

    public void setMapType(int mapTypeId, MapType mapType) {
        SettingsPrefs.setMapType(this, mapTypeId);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("map_type", mapType.ordinal()).apply();
        if (pagerAdapter != null) {
            pagerAdapter.replaceMap();
        }
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        MainSkiFragment main = getMainSkiFragment();
        if (main != null && main.getView() != null) {
            main.applyColorTheme(theme);
        }
    }

    @Override
    public void onAllCardsReady() {
        MainSkiFragment main = getMainSkiFragment();
        if (main != null) {
            main.onPagerLayoutFinished();
        }
    }

    // SIDE MENU ///////////////////////////////////////////////////////////////////////////

    private static final int MENU_MY_SKI_LIFE = 100;
    private static final int MENU_SETTINGS = 200;

    /** The base menu with the screens nothing else opens. */
    @Override
    protected SparseArray createSideMenuItems() {
        SparseArray items = super.createSideMenuItems();
        items.put(MENU_MY_SKI_LIFE, createMenuItem(R.drawable.ic_ski, R.string.my_ski_life));
        items.put(MENU_SETTINGS, createMenuItem(R.drawable.settings, R.string.settings));
        return items;
    }

    @Override
    protected void onSideMenuItemClicked(int id) {
        if (id == MENU_MY_SKI_LIFE) {
            startActivity(new Intent(this, MySkiLifeActivity.class));
        } else if (id == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        super.onSideMenuItemClicked(id);
    }

    // ADS ///////////////////////////////////////////////////////////////////////////

    /** The banner comes after the consent step; until it ends the base holds it back. */
    public void loadBanner() {
        if (consentFinished) {
            initAdBanner();
        }
    }

    public BannerController getBannerAd() {
        return getAdManager();
    }

    // DIALOGS ///////////////////////////////////////////////////////////////////////////

    public void shareStatistics() {
        UnitFormatter formatter = new UnitFormatter(this);
        String text = getString(R.string.app_name) + ": "
                + formatter.formatLongDistanceWithUnit((float) getTotalDistance(), true) + ", "
                + formatter.formatSpeedWithUnit(service != null ? service.computeAverages()[0] : 0f, true);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));
    }

    public void showActivityDataDialog() {
        ActivityData data = getStatsProvider();
        if (data == null) {
            return;
        }
        ActivityEditDialog dialog = new ActivityEditDialog();
        dialog.setActivity(data);
        dialog.show(getSupportFragmentManager(), "ActivityDataDialog");
    }

    public void showInfoDialog(String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "InfoDialog");
    }

    public void showInfoCheckboxDialog(String message, String dontShowAgainKey) {
        if (!SettingsPrefs.getPreferences(this).getBoolean(dontShowAgainKey, false)) {
            MessageDialogFragment dialog = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("dontShowAgainKey", dontShowAgainKey);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), dontShowAgainKey);
        }
    }

    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
            gameHelper.setup(new GameHelper.GameHelperListener() {
                @Override
                public void onSignInFailed() {
                    LeaderboardFragment leaderboard = findScreen(LeaderboardFragment.class);
                    if (leaderboard != null) leaderboard.onSignInFailed();
                }

                @Override
                public void onSignInSucceeded() {
                    LeaderboardFragment leaderboard = findScreen(LeaderboardFragment.class);
                    if (leaderboard != null) leaderboard.onSignedInSuccess();
                }
            });
        }
        return gameHelper;
    }

    /** The options of a history entry: item 0 deletes it once confirmed, item 1 exports it. */
    public void showHistoryOptions(ListItem item) {
        ItemChooserDialogFragment.newInstance(item, new ItemChooserDialogFragment.OnEntryActionListener() {
            @Override
            public void onDeleteChosen(ListItem entry) {
                ActivityInfoDialog.newInstance(entry, confirmed -> {
                    HistoryFragment history = findScreen(HistoryFragment.class);
                    if (history != null) history.deleteSession(confirmed);
                }).show(getSupportFragmentManager(), "DeleteDialog");
            }

            @Override
            public void onExportChosen(ListItem entry) {
                HistoryFragment history = findScreen(HistoryFragment.class);
                if (history != null) history.exportSession(entry);
            }
        }).show(getSupportFragmentManager(), "HistoryOptionsDialog");
    }

    // PERMISSIONS AND RESULTS ///////////////////////////////////////////////////////////////////////////

    public boolean checkNotificationPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 103: // storage for the photo
                MainSkiFragment main = getMainSkiFragment();
                if (granted && main != null) {
                    main.takePhoto();
                }
                break;
            case 112: // location for the map
            case 678:
                MainSkiFragment stats = getMainSkiFragment();
                if (stats != null) {
                    stats.refreshLocationPermission();
                }
                break;
            case 108: // storage for sharing a session
            case 1999: // background location
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4567: the GPX file chosen to export into (HistoryFragment.startExportIntent)
        HistoryFragment history = findScreen(HistoryFragment.class);
        if (requestCode == 4567 && history != null) {
            history.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 105 && resultCode == RESULT_OK) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String path = prefs.getString("photo_uri", null);
            if (path != null) {
                MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
            }
        }
    }
}
