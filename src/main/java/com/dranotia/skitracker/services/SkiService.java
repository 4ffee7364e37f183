/*
 * Runs as a bound and started Android service that records a ski session. It builds GPS, barometer
 * and network managers in onCreate and receives their location, NMEA, speed, altitude, pressure
 * and connectivity callbacks. It folds them into a shared AltitudeReading plus track, elevation,
 * segment and ride trackers, and passes the results to whichever UI listeners are set. A session
 * runs from startMeasurement, through optional pauseMeasurement and resumeMeasurement, to
 * stopMeasurement. While it runs, a one-second tick refreshes elapsed time and the notification, a
 * one-minute timer saves a snapshot through persistSession, and the recording flag is mirrored to
 * stored tracking values so a sticky restart can start measuring again. Throughout, -9999 marks an
 * altitude that has no value.
 */
package com.dranotia.skitracker.services;

import sensors.AltitudeTracker;
import sensors.AnalyticsListener;
import sensors.ConsentListener;
import sensors.LocationCallback;
import sensors.RideCallback;
import sensors.SensorCallback;
import sensors.SignalCallback;
import sensors.UsageListener;

import android.Manifest;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.config.AnalyticsTracker;
import app.config.AppUtils;

import config.PressureSource;

import storage.SkiDatabase;

import app.elevation.ElevationSources;


import gps.GpsFix;
import gps.SpeedSample;
import gps.WeatherData;

import measurement.AltitudeReading;
import measurement.UpdateCondition;

import app.session.ActivityData;
import app.session.PausePoint;
import app.session.RoutePoint;
import app.session.SessionFixes;
import app.session.SessionInterruptions;
import app.session.SkiSession;
import app.session.TimedSample;
import app.session.TrackPoint;
import app.session.TrackingValues;

import status.SensorStatus;

import app.ride.ElevationTracker;
import app.ride.RideTracker;
import app.ride.StatsAccumulator;
import app.ride.TrackRecorder;

import com.dranotia.exalocation.managers.BarometerManager;
import com.dranotia.exalocation.managers.GpsManager;
import com.dranotia.exalocation.enums.AddressUpdateInterval;
import com.dranotia.exalocation.enums.GpsAltitudeUpdateInterval;
import com.dranotia.exalocation.enums.GpsUpdateInterval;
import com.dranotia.exalocation.enums.NmeaUpdateInterval;
import com.dranotia.exalocation.managers.ServiceGpsManager;
import com.dranotia.exalocation.managers.ServicesManager;
import com.dranotia.exalocation.managers.NetworkManager;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.enums.ConnectionState;
import com.dranotia.skitracker.enums.NotificationHelper;
import com.dranotia.skitracker.enums.SkiType;
import com.dranotia.skitracker.myskilife.stats.AchievementNotifier;
import com.dranotia.skitracker.myskilife.stats.VisitRecalculator;
import com.dranotia.skitracker.receivers.ServiceRestarterBroadcastReceiver;
import com.dranotia.exalocation.receivers.NetworkStateReceiver;
import com.dranotia.skitracker.utils.AltitudeFilter;
import com.dranotia.skitracker.utils.GpsUtils;
import com.dranotia.skitracker.utils.RecordingPrefs;
import com.dranotia.skitracker.utils.SettingsCache;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TripRepairThread;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import listeners.AltitudeListener;
import listeners.CountdownListener;
import listeners.DialogListener;
import listeners.ElapsedListener;
import listeners.ExportListener;
import listeners.FragmentCallback;
import listeners.LocationListenerCallback;
import listeners.NavigationListener;
import listeners.RecordListener;
import listeners.RideStateListener;
import listeners.SegmentCountListener;
import listeners.SegmentStatsListener;
import listeners.ServiceStateListener;
import listeners.SkiServiceCallback;
import listeners.SpeedListener;
import listeners.StatsListener;
import listeners.TimerListener;
import listeners.UnusedListener;
import listeners.UpdateListener;
import playservices.ResolutionLauncher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SkiService extends Service implements LocationCallback, SensorCallback, SignalCallback, NetworkStateReceiver.NetworkStateListener, ConsentListener, UsageListener, AltitudeTracker, UpdateListener, ElapsedListener, DialogListener, ExportListener, RideStateListener, CountdownListener, RideCallback, AnalyticsListener, DataClient.OnDataChangedListener {
    /**
     * Channel for the measuring, stopped and idle notifications. updateNotification,
     * onStartCommand and showIdleNotification each create it with low importance before building a
     * notification on it.
     */
    public static String measureChannelId = "ski_channel_01";
    /**
     * Channel used only by buildMeasuringNotification, which creates it with high importance for
     * the notice posted when a tracked session could not restart in the foreground.
     */
    public static String serviceChannelId = "ski_channel_02";

    private final String sessionOverMapKey = "session_over_10_min_map";

    /**
     * Shared by the startForeground call in onStartCommand and by updateNotification, so each
     * progress update replaces the foreground notification instead of adding a second one.
     */
    private final int measuringNotificationId = 277;
    /**
     * Id of the no-GPS reminder posted by showIdleNotification. cancelMeasuringNotification
     * removes this id, not measuringNotificationId.
     */
    private final int reminderNotificationId = 278;
    /**
     * Period of the save timer: while a session runs and is not paused, persistSession is posted
     * once every 60,000 ms.
     */
    private final int saveIntervalMillis = 60000;
    /**
     * Period of the tick runnable that recomputes elapsed time, feeds tickListener and decides
     * whether the notification is refreshed.
     */
    private final int tickIntervalMillis = 1000;
    /**
     * Starts at -1 so the first interval check always passes. With the 1-minute setting, now -
     * (-1) is far above 60,000.
     */
    private long lastNotificationTime = -1L;
    private final IBinder binder = new LocalBinder();
    /**
     * Written only by setRecordingState, which also stores it in recordState and the database so a
     * restart can see it.
     */
    private boolean isRecording;
    private ActivityData activity;
    /**
     * Set by startFastRide when it had to start a session first. consumeStartPending reads it once
     * and clears it.
     */
    private boolean startPending;
    private boolean reservedFlag = false;
    /**
     * Set by pauseMeasurement and cleared by startMeasurement, resumeMeasurement and
     * stopMeasurement. While true, onNmeaLocationChanged records no fixes.
     */
    private boolean paused;
    /**
     * Time of the last pause. It stays 0 until the first pause, which is why resumeMeasurement and
     * startTickTimer bound how far back it may be before they use it.
     */
    private long pauseStartTime;
    /**
     * Taken from the fast_ride extra of a start command and used once by onSensorsStart, which
     * starts a fast ride when speed reporting first switches on.
     */
    private boolean fastRide;
    /**
     * Loaded from the database in onCreate and reloaded by canStartForeground. setRecordingState
     * writes through it, so it must be loaded before any session is started or stopped.
     */
    private TrackingValues recordState;

    /**
     * Number of bound clients, raised in onBind and onRebind and lowered, never below 0, in
     * onUnbind. The idle stop needs it at 0.
     */
    private int clientCount = 0;
    /**
     * CONNECTING until a signal callback arrives. It is promoted to GOOD_SIGNAL once a location
     * comes in more than 5 s after the providers started.
     */
    private ConnectionState gpsStatus;
    /**
     * Wall-clock start of the current session. The first recorded fix uses it to add waiting time,
     * and MY_NAME titles format it.
     */
    private long sessionStartTime;

    ///////////SENSORS
    private GpsManager locationManager;
    private BarometerManager barometerManager;
    private NetworkManager networkManager;
    private AltitudeFilter sensorConfig;
    /**
     * Last accuracy seen. New values trigger onAccuracyChanged only when their integer part
     * differs from this one.
     */
    private double nmeaAccuracy;
    /**
     * Counts calls to startMeasurement that actually began a session during this service instance.
     */
    private int sessionCount;
    private TrackRecorder trackRecorder;
    private ElevationTracker sessionStats;
    private StatsAccumulator elevationStats;
    private AltitudeReading measurement;
    private RideTracker rideTracker;
    /**
     * Which feed drives accuracy and good-signal promotion: "nmea" by default, replaced by
     * onLocationSourceChanged. onFusedLocation acts on accuracy only for "fused", and
     * onNmeaLocationChanged only for "nmea".
     */
    private String locationSource = "nmea";
    /**
     * Sensor state codes that are sent to updateListener.onSensorStates. All start at 1. The
     * callbacks set location to 0, 2 or 5, elevation to 0, 2 or 5, and barometer to 0, 2, 4, 5 or
     * 6.
     */
    private int locationState = 1;
    private int elevationState = 1;
    private int barometerState = 1;
    /**
     * Latest altitude from each source, shown to updateListener. Each is -9999 when that source
     * has no value or is turned off in settings.
     */
    public double gpsAltitude = -9999;
    public double networkAltitude = -9999;
    public double barometricAltitude = -9999;

    ///////////SENSORS

    ///////////LISTENERS
    private AnalyticsListener addressListener;
    private ServiceStateListener speedStatsListener;
    private NavigationListener autoResumeListener;
    private UpdateListener elevationSampleListener;
    private SegmentCountListener segmentCountListener;
    private SegmentStatsListener segmentStatsListener;
    private SpeedListener mapListener;
    private UsageListener statusListener;
    private ElapsedListener timeListener;
    private DialogListener rideDistanceListener;
    private ExportListener rideSpeedListener;
    private RideStateListener rideListener;
    private CountdownListener countdownListener;
    private LocationListenerCallback signalStateSink;
    private ConsentListener providerStateListener;
    private RecordListener savedListener;
    private FragmentCallback updateListener;
    private TimerListener pointRecordedListener;
    private SkiServiceCallback tickListener;
    private AltitudeListener altitudeListener;
    private StatsListener altitudeStatsListener;

    ///////////LISTENERS

    private final Handler idleHandler = new Handler(Looper.getMainLooper());
    /**
     * Each is non-null only while its timer runs, so the start methods can skip a second start.
     * Both are built with new Handler() on the calling thread's looper.
     */
    private Handler tickHandler;
    private Handler saveHandler;

    ///////////BACKGROUND SERVICE
    private TripRepairThread backgroundTask;


    ///////////LOCATION
    private Location lastLocation;
    /**
     * Reset each time providers or GPS restart. The 5-second promotion from CONNECTING to
     * GOOD_SIGNAL is measured from it.
     */
    private long locationStartTime;

    //////////RECEIVER
    private NetworkStateReceiver networkReceiver;

    /**
     * Reloads the ski type from preferences when the activity-type broadcast arrives. A broadcast
     * before an activity exists is ignored. The stored int must be a valid SkiType ordinal or
     * values()[...] throws.
     */
    private final BroadcastReceiver activityTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && activity != null) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(SkiService.this);
                SkiType t = SkiType.values()[sp.getInt("activity_type", 0)];
                activity.setSkiType(t);
            }
        }
    };

    /**
     * Rebuilds the GPS manager with the stored location mode when the energy-mode broadcast
     * registered in onCreate arrives.
     */
    private final BroadcastReceiver resetLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreateLocationManager();
        }
    };

    /**
     * Any of the three reset actions reapplies the altitude-source settings through resetLocation.
     * The code assumes the intent carries an action, because getAction() is dereferenced directly.
     */
    private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("com.dranotia.skitracker.resetgps")) {
                resetLocation();
            }else if(intent.getAction().equals("com.dranotia.skitracker.resetloc")) {
                resetLocation();
            }else if(intent.getAction().equals("com.dranotia.skitracker.resetbaro")) {
                resetLocation();
            }
        }
    };

    /**
     * Handles the request.full action by shortening the cached elevation source's maximum age
     * through requestMapRefresh.
     */
    private final BroadcastReceiver fullRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("com.dranotia.skitracker.request.full")) {
                requestMapRefresh();
            }
        }
    };

    /**
     * Times of the last report for each foreground-start failure kind. Each starts at 0, so the
     * first failure of a kind is always reported, and later ones at most once per 5 minutes.
     */
    private long lastNoLocationTime;
    private long lastForegroundDeniedTime;
    private long lastSecurityErrorTime;
    private long lastGenericErrorTime;
    /**
     * Stops the service only when, at run time, no client is bound and no session is recording. A
     * bind or a start after scheduling keeps the service alive even if the callback was not
     * removed.
     */
    private final Runnable idleStopTask = new Runnable() {
        @Override
        public void run() {
            if (clientCount <= 0 && !isRecordingActive()) {
                Log.d("SkiService", "Idle stop: no clients and not measuring");
                stopSelf();
            }
        }
    };

    /**
     * Reads the setting on every call, so a change takes effect at the next session start or save.
     */
    private boolean isHonorFixEnabled() {
        return SettingsPrefs.isHonorFixEnabled(this);
    }

    /**
     * Registers a database-open callback that starts the background repair task again when the
     * database is opened with old and new versions. onCreate also starts the task directly.
     */
    public void initDatabase() {
        SkiDatabase
                .getInstance(this)
                .registerOpenListener(new SkiDatabase.DatabaseOpenListener() {
                    @Override
                    public void onDatabaseOpened(SQLiteDatabase db, int oldVersion,
                            int newVersion) {
                        startBackgroundTask();
                    }
                });
    }

    /**
     * Empty here. It is called after each tick, pause, stop and average-altitude change, so a
     * subclass override receives all of those moments.
     */
    protected void onTick() {}

    /**
     * Empty hook, called when the integer part of the reported accuracy changes.
     */
    private void onAccuracyChanged() {}

    /**
     * Must run before initLocationServices, which reads measurement, sensorConfig and
     * locationManager. The service passes itself six times as the GPS manager's and the ride
     * tracker's callbacks.
     */
    private void initSensors() {
        gpsStatus = ConnectionState.CONNECTING;
        measurement = new AltitudeReading();
        trackRecorder = new TrackRecorder();
        sensorConfig = new AltitudeFilter(this);
        // The network altitude source counts only when both location-altitude and
        // location-internet settings are on. The barometer counts only when both barometer
        // settings are on. The GPS altitude needs only its own setting.
        sensorConfig.configure(
                SettingsPrefs.isLocationAltitudeEnabled(this) && SettingsPrefs.isLocationInternetEnabled(this),
                SettingsPrefs.isGpsAltitudeEnabled(this),
                SettingsPrefs.isBarometerAltitude(this) && SettingsPrefs.isBarometerInternet(this)
        );

        // Starts with fixed FAST/NORMAL/FAST intervals. recreateLocationManager later rebuilds it
        // with intervals picked by the stored location mode.
        locationManager = new GpsManager(
                this,
                measurement,
                sensorConfig,
                GpsUpdateInterval.FAST,
                NmeaUpdateInterval.NORMAL,
                GpsAltitudeUpdateInterval.FAST,
                AddressUpdateInterval.EVERY_TEN_MINUTES,
                this,
                this,
                this,
                this,
                this,
                this
        );
        locationManager.setDebugEnabled(false);
        locationStartTime = System.currentTimeMillis();
        rideTracker = new RideTracker(
                this,
                this,
                this,
                this,
                this,
                this
        );
    }

    /**
     * Builds the elevation trackers, the barometer and the network managers, then starts listening
     * for connectivity changes. It relies on initSensors having run first.
     */
    private void initLocationServices() {
        sessionStats = new ElevationTracker(this);
        elevationStats = new StatsAccumulator();

        // The barometer manager starts paused when GPS is on but the sensor manager reports that
        // the user disabled it.
        boolean pause = locationManager.isGpsEnabled() && ServicesManager.getInstance().getSensorManager().haveUserDisabled();

        barometerManager = new BarometerManager(
                this,
                measurement,
                sensorConfig,
                this,
                this,
                pause);
        // Local and remote barometer sampling both use a 3,000 ms period.
        barometerManager.setLocalConfig(new BarometerManager.SamplingConfig(1000 * 3));
        barometerManager.setRemoteConfig(new BarometerManager.SamplingConfig(1000 * 3));
        networkManager = new NetworkManager(
                this,
                barometerManager,
                measurement,
                sensorConfig,
                this,
                this,
                this);

        networkManager.setElevationNetworkSources(ElevationSources.getCombinedSource(this));

        // Each update condition pairs a millisecond interval with a second threshold whose meaning
        // belongs to UpdateCondition. The intervals are 5 s for local pressure, 2 s for network
        // elevation, 5 s for sea-level pressure and 1 h for weather.
        UpdateCondition condition = new UpdateCondition(5000, 20);
        networkManager.setLocalPressureUpdateCondition(condition);
        networkManager.setNetworkElevationUpdateCondition(
                new UpdateCondition(
                        1000 * 2,
                        5)
        );
        networkManager.setSeaLevelPressureUpdateCondition(
                new UpdateCondition(
                        1000 * 5,
                        100.0d)
        );
        networkManager.setWeatherUpdateCondition(
                new UpdateCondition(
                        1000 * 60 * 60,
                        500)
        );
        // Seeds the shared Wi-Fi and mobile flags before the receiver is registered, so they hold
        // values before the first broadcast.
        updateNetworkState();

        // Network manager errors become an analytics event, with the message used as both name and
        // category.
        networkManager.setErrorListener(new NetworkManager.ErrorListener() {
            @Override
            public void onError(String msg) {
                sendDbEvent("NetworkManagerCrash", msg, msg, 1);
            }
        });

        networkReceiver = new NetworkStateReceiver();
        networkReceiver.addListener(this);
        // A barometer manager left suspended is started here. One created unpaused is left as it
        // is.
        if (barometerManager != null) {
            if (barometerManager.isSuspended()) {
                barometerManager.start();
            }
        }

        // The receiver is registered unexported and is unregistered in releaseResources.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Copies the Wi-Fi and mobile network state into the shared ServicesManager hub. Type names
     * are matched case-insensitively, and any other network types are ignored.
     */
    private void updateNetworkState() {
        ServicesManager hub = ServicesManager.getInstance();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();

        for (NetworkInfo ni : infos) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")){
                // Wi-Fi counts as enabled from the WifiManager switch and as connected from this
                // NetworkInfo.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                boolean e = wifiManager.isWifiEnabled();
                boolean en = ni.isConnected();
                hub.getNetworksManager().getWifiManager().setWifiEnabled(e);
                hub.getNetworksManager().getWifiManager().setWifiConnected(en);
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
            {
                // Mobile data counts as enabled unless it is DISCONNECTED with no reason or with
                // reason "dataDisabled". For example, DISCONNECTED with reason "roaming" still
                // counts as enabled, but connected stays false.
                boolean e = ni.getState() != NetworkInfo.State.DISCONNECTED || (ni.getReason() != null && ! ni.getReason().equals("dataDisabled"));
                boolean en = ni.isConnected();
                hub.getNetworksManager().getMobileNetworksManager().setMobileNetworksEnabled(e);
                hub.getNetworksManager().getMobileNetworksManager().setMobileNetworksConnected(en);
            }
        }
    }

    /**
     * Asks the network manager for the terrain altitude at a fix, and for sea-level pressure and
     * weather when online. Nothing is asked while either location-altitude setting is off.
     */
    private void checkAltitudeFromNmea(GpsFix a) {
        if (networkManager == null) {
            return;
        }

        if (!SettingsPrefs.isLocationAltitudeEnabled(this)) {
            return;
        }
        if (!SettingsPrefs.isLocationInternetEnabled(this)) {
            return;
        }
        Log.d("SKIALT", "BEFORE CHECK ALT");
        // The lookup location carries only latitude and longitude. No altitude, time or accuracy
        // from the fix is copied.
        Location l = new Location("SkiTracker");
        l.setLatitude(a.getLatitude());
        l.setLongitude(a.getLongitude());
        networkManager.checkForAltitude(l);

        if (networkManager.isOnline()){
            networkManager.checkForPressure(l, PressureSource.NETWORK_SEA_LEVEL);
            networkManager.checkForWeatherConditions(l, false);
        }
        Log.d("SKIALT", "AFTER CHECK ALT");
    }

    /**
     * Checks whether the configured notification interval has passed since the notification was last updated.
     */
    private boolean shouldUpdateNotification() {
        int interval = SettingsPrefs.getNotificationTimeSettings(this);
        // Settings 1 to 5 map to 1, 5, 10, 30 and 60 minutes, 6 never refreshes, and any other
        // value refreshes on every tick. With setting 2 and a refresh 4 minutes ago, 240,000 is
        // not above 300,000, so the notification is left as it is.
        switch (interval) {
            case 1:
                return System.currentTimeMillis() - lastNotificationTime > 60000L;
            case 2:
                return System.currentTimeMillis() - lastNotificationTime > 300000L;
            case 3:
                return System.currentTimeMillis() - lastNotificationTime > 600000L;
            case 4:
                return System.currentTimeMillis() - lastNotificationTime > 1800000L;
            case 5:
                return System.currentTimeMillis() - lastNotificationTime > 3600000L;
            case 6:
                return false;
            default:
                return true;
        }
    }

    /**
     * Shows the measuring notification with the current altitude, elapsed time and top speed.
     */
    private void updateNotification(boolean isPaused, boolean isStopped) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        int currentapiVersion = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        UnitFormatter formatter = new UnitFormatter(this);
        String time;
        // From one hour up the time shows hours. For example, 3,725,000 ms gives 01:02:05, while
        // 125,000 ms gives 02:05.
        if (getElapsedTime() >= 3600000L) {
            TimeUnit unit = TimeUnit.MILLISECONDS;
            time = String.format("%02d:%02d:%02d",
                    unit.toHours(getElapsedTime()),
                    unit.toMinutes(getElapsedTime()) % TimeUnit.HOURS.toMinutes(1L),
                    unit.toSeconds(getElapsedTime()) % TimeUnit.MINUTES.toSeconds(1L));
        } else {
            TimeUnit unit = TimeUnit.MILLISECONDS;
            time = String.format("%02d:%02d",
                    unit.toMinutes(getElapsedTime()) % TimeUnit.HOURS.toMinutes(1L),
                    unit.toSeconds(getElapsedTime()) % TimeUnit.MINUTES.toSeconds(1L));
        }
        // The speed shown is the first entry of computeAverages, the top speed, and the altitude
        // is that of the last raw track point.
        String summary = formatter.formatDistance(getCurrentAltitude()) + " | " + time + " | "
                + formatter.formatSpeed(computeAverages()[0]) + " " + getString(R.string.max_speed_short);
        String state;
        if (isStopped) {
            state = getString(R.string.measurement_stopped);
        } else if (isPaused) {
            state = getString(R.string.measurement_paused);
        } else {
            state = getString(R.string.measurement_running);
        }
        String text = summary + "\n" + state;
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyManager != null) {
            NotificationCompat.Builder builder;
            // Creating the channel again on each update is allowed by the platform. An existing
            // channel with the same id is kept.
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                String name = getString(R.string.button_measure);
                mNotifyManager.createNotificationChannel(new NotificationChannel(measureChannelId, name, NotificationManager.IMPORTANCE_LOW));
                builder = new NotificationCompat.Builder(getBaseContext(), measureChannelId);
            } else {
                builder = new NotificationCompat.Builder(getBaseContext());
            }
            // A stopped notice shows only the state text. Running and paused notices put the
            // summary in the collapsed text and summary plus state in the expanded text.
            if (!isPaused && isStopped) {
                builder.setPriority(1).setContentTitle(getString(R.string.button_measure)).setTicker(getString(R.string.button_measure)).setContentText(state)
                        .setSmallIcon(R.drawable.ic_splash).setContentIntent(pendingIntent).setOngoing(true).build();
            } else {
                builder.setPriority(1).setContentTitle(getString(R.string.button_measure)).setTicker(getString(R.string.button_measure)).setContentText(summary)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setSmallIcon(R.drawable.ic_splash).setContentIntent(pendingIntent).setOngoing(true).build();
            }
            // Same id as the foreground notification, so this replaces it in place.
            mNotifyManager.notify(measuringNotificationId, builder.build());
        }
    }

    ///////////////////////////////////////////////////////////
    //////////////////////  SIGNAL LISTENER //////////////////
    ///////////////////////////////////////////////////////////

    @Override
    public void onWeakSignal() {
        // The state is always stored, but listeners hear about it only while GPS is on, so a late
        // weak-signal report cannot override DISABLED on screen.
        gpsStatus = ConnectionState.WEAK_SIGNAL;
        if (signalStateSink != null) {
            if (isGpsActive()) {
                signalStateSink.onSignalStateChanged(gpsStatus);
            }
        }
    }

    @Override
    public void onGoodSignal() {
        gpsStatus = ConnectionState.GOOD_SIGNAL;
        if (signalStateSink != null) {
            if (isGpsActive()) {
                signalStateSink.onSignalStateChanged(gpsStatus);
            }
        }
    }

    @Override
    public void onSensorsStart() {
        // Runs its body only the first time speed reporting is off. A fast ride requested by the
        // start command is started once and then forgotten.
        if (locationManager != null && !locationManager.isSpeedEnabled()) {
            locationManager.setSpeedEnabled(true);

            if (fastRide) {
                startFastRide();
                fastRide = false;
            }
        }
    }

    @Override
    public void onGpsEnabled() {
        // Ignored after releaseResources has cleared the GPS manager.
        if (locationManager == null) {
            return;
        }
        ServiceGpsManager.getInstance().setGpsEnabled(true);
        gpsStatus = ConnectionState.CONNECTING;
        if (providerStateListener != null) {
            providerStateListener.onGpsEnabled();
        }
        // When speed was still off, onSensorsStart turns it on. Otherwise the CONNECTING state is
        // pushed at once.
        if (!locationManager.isSpeedEnabled()) {
            onSensorsStart();
        } else if (signalStateSink != null) {
            signalStateSink.onSignalStateChanged(gpsStatus);
        }

        // A session paused by onGpsDisabled resumes automatically, and autoResumeListener is told
        // about the automatic resume.
        if (isMeasurementPaused()) {
            resumeMeasurement();
            if (autoResumeListener != null) {
                autoResumeListener.onAutoResumed();
            }
        }

        if (statusListener != null) {
            statusListener.onSensorsStart();
        }

        // Resets the location state to 1 and reports the current altitudes with that state.
        if (updateListener != null) {
            locationState = 1;
            updateListener.onValuesUpdated(
                    gpsAltitude,
                    networkAltitude,
                    barometricAltitude);
            updateListener.onSensorStates(1, elevationState, barometerState);
        }
    }

    @Override
    public void onRideStopped() {
        if (rideListener != null) {
            rideListener.onRideStopped();
        }
    }

    /**
     * False after releaseResources, because the GPS manager is then null.
     */
    public boolean isGpsActive() {
        if (locationManager != null) {
            return locationManager.isGpsEnabled();
        }
        return false;
    }

    @Override
    public void onSensorStatus(SensorStatus status) {
        if (statusListener != null) {
            statusListener.onSensorStatus(status);
        }
    }

    ///////////////////////////////////////////////////////////
    //////////////////// USER LISTENER ////////////////////////
    ///////////////////////////////////////////////////////////

    @Override
    public void onRideStarted() {
        if (rideListener != null) {
            rideListener.onRideStarted();
        }
    }

    @Override
    public void onCountdownCancelled() {
        if (countdownListener != null) {
            countdownListener.onCountdownCancelled();
        }
    }

    @Override
    public void onCountdownTick(int value) {
        if (countdownListener != null) {
            countdownListener.onCountdownTick(value);
        }
    }

    @Override
    public void onRideAutoStarted() {}

    @Override
    public void onRideResumed() {

    }

    @Override
    public void onElapsedTime(long elapsed) {
        if (timeListener != null) {
            timeListener.onElapsedTime(elapsed);
        }
    }

    @Override
    public void onDistanceChanged(float value) {
        if (rideDistanceListener != null) {
            rideDistanceListener.onDistanceChanged(value);
        }
    }

    @Override
    public void onSpeedsChanged(float first, float second) {
        if (rideSpeedListener != null) {
            rideSpeedListener.onSpeedsChanged(first, second);
        }
    }

    @Override
    public void onBarometerReady() {}

    @Override
    public void recheckAltitude() {
        // Re-queries only when a network altitude was already obtained, a location is known and
        // both location-altitude settings are on.
        if (networkAltitude > -9999 && lastLocation != null && SettingsPrefs.isLocationAltitudeEnabled(this)
                && SettingsPrefs.isLocationInternetEnabled(this)) {
            if (networkManager != null) {
                networkManager.checkForAltitude(lastLocation);
            }
        }
    }

    // AVG LOGIC ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns [top speed, average speed, last speed].
     */
    public float[] computeAverages() {
        if (measurement == null) return new float[]{0, 0, 0};
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Two preference switches: leave out samples under 2 km/h, and leave out samples taken on
        // ascending segments.
        boolean rest = sp.getBoolean("avg_without_rest", false);
        boolean lift = sp.getBoolean("avg_without_lifts", false);
        double speedSum = 0;
        int count = 0;
        float max = 0;
        float maxTmp = 0;
        try {
            Iterator iterator = trackRecorder.getSpeedSamples().iterator();
            while (iterator.hasNext()) {
                TimedSample sample = (TimedSample) iterator.next();
                maxTmp = sample.getSpeed();
                if(maxTmp > max) {
                    max = maxTmp;
                }
                // Because && binds tighter than ||, a sample is left out when (rest is on and it
                // is under 2) or (lift is on and it is ascending). Left-out samples still count
                // toward the maximum.
                if (rest && sample.getSpeed() < 2 || sample.getSegmentType() == StatsAccumulator.SegmentType.SEGMENT_ASCENDING && lift) {
                    maxTmp = 0;
                } else {
                    speedSum += maxTmp;
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no counted samples the sum stays 0, so the average is 0 and no division by zero
        // happens.
        if(count!=0) {
            speedSum /= count;
            if(Float.isNaN((float) speedSum)) {
                max = 0;
                speedSum = 0;
                maxTmp = 0;
            }
        }

        if(max<maxTmp) {
            max = maxTmp;
        }
        float averageSpeed = (float) speedSum;

        // The third entry is the last sample's speed, or 0 if that sample was left out. For
        // example, samples 10, 1, 20 with rest on give max 20 and average (10+20)/2 = 15, so the
        // result is [20, 15, 20].
        return new float[]{
                max < speedSum ? averageSpeed : max,
                averageSpeed,
                maxTmp
        };
    }

    /**
     * Moving time is elapsed time minus pauses minus lift time. For example, 3,600,000 - 600,000 -
     * 900,000 = 2,100,000 ms.
     */
    public long getMovingTime() {
        if (sessionStats != null) {
            return getElapsedTime() - getPauseTime() - getLiftTime();
        }
        return 0;
    }


    /**
     * On a background thread, stamps the newest pause record of the current session with the
     * current time as its resume time. This happens only if the session has route points and that
     * record has no resume time yet.
     */
    public void closeLastPauseAsync() {
        new Thread() {
            @Override
            public void run() {
                List<RoutePoint> pts = getPointsList();
                if (pts != null && pts.size() > 0) {
                    SkiDatabase db = SkiDatabase.getInstance(SkiService.this);
                    List<PausePoint> cps = db.getPausePointsForSession(getSessionId());
                    if (cps != null && cps.size() > 0) {
                        PausePoint cp = cps.get(cps.size() - 1);
                        if (cp.getResumeTime() == 0) {
                            cp.setResumeTime(System.currentTimeMillis());
                            SkiDatabase.getInstance(SkiService.this).updatePausePoint(cp);
                        }
                    }

                }
            }
        }.start();
    }

    /**
     * On a background thread, stores a pause record holding the time of the last route point and
     * the current time. Nothing is stored when no route point exists yet.
     */
    public void savePausePointAsync() {
        new Thread() {
            @Override
            public void run() {
                List<RoutePoint> pts = getPointsList();
                if (pts != null && pts.size() > 0) {
                    SkiDatabase.getInstance(SkiService.this)
                            .insertRecord(
                                    new PausePoint(
                                            // session
                                            getSessionId(),
                                            // time of last point
                                            pts.get(pts.size() - 1).getTime(),
                                            // current time
                                            System.currentTimeMillis(),
                                            // 0 length for now
                                            0
                                    )
                            );
                }
                super.run();
            }
        }.start();
    }

    // GPS LISTENER///////////////////////////////////////////////////////////////////////////
    @Override
    public void onLocationLost() {
        // Tells the GPS manager about the poor fix, then reports location state 0 with the current
        // altitudes.
        if (locationManager != null) {
            locationManager.onPoorFix();
        }
        if (statusListener != null) {
            statusListener.onLocationLost();
        }

        if (updateListener != null) {
            locationState = 0;
            updateListener.onValuesUpdated(
                    gpsAltitude,
                    networkAltitude,
                    barometricAltitude);
            updateListener.onSensorStates(0, elevationState, barometerState);
        }
    }

    /**
     * Unlike restartLocation, this restarts all providers. Both reset locationStartTime for the
     * 5-second good-signal check.
     */
    public void restartLocationManager() {
        if (locationManager != null) {
            locationManager.startProviders();
            locationStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onLocationIgnored(Location accLocation) {
    }

    /**
     * Turns a speed in m/s into a timed km/h sample tagged with the current segment type. For
     * example, 10 m/s becomes 36 km/h. Nothing happens before measurement exists.
     */
    private void onSpeedSample(float metersPerSecond) {
        if (measurement == null) {
            return;
        }

        long now = System.currentTimeMillis();
        float kmh = metersPerSecond * 3.6f;
        TimedSample sample =
                new TimedSample(kmh,
                        now,
                        elevationStats.getSegmentType());

        // Averages are taken before the new sample is added, so listeners get statistics that
        // leave out the sample that has just arrived.
        float[] speeds = computeAverages();
        trackRecorder.addSpeedSample(sample);
        if (speedStatsListener != null) {
            if (sessionStats != null) {
                speedStatsListener.onSpeedStats(speeds[0], speeds[1], speeds[2]);
            }
        }
        // Only a running fast ride collects the speed. Otherwise the sample goes only to the
        // session track.
        if (rideTracker.isRunning()) {
            rideTracker.addSpeedSample(kmh);
        }


    }

    private void broadcastSpeed(float speed) {
        // Receives km/h, because onVelocityChanged multiplies by 3.6 before calling it.
        NotificationHelper.notifySpeedExceeded(this, speed);
    }

    @Override
    public void onVelocityChanged(SpeedSample sample, SpeedSample previous, float value) {
        // Speed is recorded only while a session is recording and not paused.
        if (isRecordingActive() && !isMeasurementPaused()) {
            onSpeedSample(sample.getSpeed());
            broadcastSpeed(sample.getSpeed() * 3.6F);
        }
    }

    @Override
    public void onElevationLost() {
        // Clears the barometer altitude in the reading and unpauses the barometer manager. The
        // listener gets -9999 for the network value and elevation state 1, but the stored
        // networkAltitude and elevationState fields are not changed.
        measurement.setBarometerAltitude(-9999);
        barometerManager.setPaused(false);

        if (updateListener != null) {
            updateListener.onValuesUpdated(
                    gpsAltitude,
                    -9999,
                    barometricAltitude);
            updateListener.onSensorStates(locationState, 1, barometerState);
        }
    }

    @Override
    public void onGpsAltitudeChanged(float altitude) {
        // With GPS off, or the GPS-altitude setting off, the altitude is cleared and the state
        // becomes 0 or 5 with nothing sent to listeners.
        if (!isGpsActive()) {
            gpsAltitude = -9999;
            locationState = 0;
            return;
        }
        if (!SettingsPrefs.isGpsAltitudeEnabled(this)) {
            gpsAltitude = -9999;
            locationState = 5;
            return;
        }
        // A -9999 reading leaves the stored GPS altitude unchanged, but the listener still gets
        // the incoming value and state 2.
        if (altitude != -9999) {
            gpsAltitude = altitude;
            locationState = 2;
        }

        if (updateListener != null) {
            updateListener.onValuesUpdated(
                    altitude,
                    networkAltitude,
                    barometricAltitude);
            updateListener.onSensorStates(2, elevationState, barometerState);
        }
        // GPS altitude feeds the elevation sources only while the barometer manager is not
        // suspended.
        if (barometerManager != null && !barometerManager.isSuspended()) {
            ElevationSources.updateSources(gpsAltitude, false);
        }
    }

    @Override
    public void onNetworkElevation(double eleEGM96) {
        // With no network, the value is cleared and the state becomes 0. With the settings off,
        // the state is 5. Only with both location-altitude settings on is the value stored with
        // state 2 and reported.
        if (!AppUtils.isNetworkAvailable(this)) {
            elevationState = 0;
            networkAltitude = -9999;
            return;
        }
        if (SettingsPrefs.isLocationAltitudeEnabled(this) && SettingsPrefs.isLocationInternetEnabled(this)) {
            networkAltitude = eleEGM96;
            elevationState = 2;

            if (updateListener != null) {
                updateListener.onValuesUpdated(
                        gpsAltitude,
                        eleEGM96,
                        barometricAltitude);
                updateListener.onSensorStates(locationState, 2, barometerState);
            }
            return;
        }
        elevationState = 5;
        networkAltitude = -9999;
    }

    @Override
    public void onPressureUpdate(double alt, boolean hasSensor) {
        // Truncates the altitude to two decimals and adds 0.001 for a hardware sensor or 0.002
        // otherwise. For example, 1234.5678 gives 123456 / 100 = 1234.56, then 1234.561 with a
        // sensor.
        float corrected = (int) (100.0 * alt) / 100.0F + (hasSensor ? 0.001F : 0.002F);
        // No barometer available clears the value with state 0. Barometer settings off clears it
        // with state 5.
        if (!GpsUtils.isBarometerAvailable(this)) {
            barometricAltitude = -9999d;
            barometerState = 0;
            return;
        }
        if (SettingsPrefs.isBarometerAltitude(this) && SettingsPrefs.isBarometerInternet(this)) {
            // values outside this range are treated as invalid
            if (!(alt < -100) && !(alt > 13000)) {
                double value = corrected;
                barometricAltitude = value;
                // State 2 means the reading came from a hardware sensor and 4 that it did not.
                // Both listener branches send the same corrected value.
                barometerState = hasSensor ? 2 : 4;
                if (updateListener != null) {
                    if (!hasSensor && barometerManager.hasVirtualSensor()) {
                        updateListener.onValuesUpdated(
                                gpsAltitude,
                                networkAltitude,
                                value);
                        updateListener.onSensorStates(locationState, elevationState, 4);
                    } else {
                        updateListener.onValuesUpdated(
                                gpsAltitude,
                                networkAltitude,
                                value);
                        updateListener.onSensorStates(locationState, elevationState, hasSensor ? 2 : 4);
                    }
                }
                // A valid barometric altitude feeds the elevation sources flagged as barometric.
                ElevationSources.updateSources(gpsAltitude, true);
                return;
            }
            // An altitude outside the range is kept as it came, without correction, with state 6,
            // and listeners are not told.
            barometricAltitude = alt;
            barometerState = 6;
            return;
        }
        barometricAltitude = -9999d;
        barometerState = 5;
    }


    @Override
    public void onGpsDisabled() {
        // Only when GPS really reports off is the provider listener told and a running session
        // paused. The status and the later steps apply in either case.
        if (!isGpsActive()) {
            if (providerStateListener != null) {
                providerStateListener.onGpsDisabled();
            }
            if (isRecordingActive()) {
                pauseMeasurement();
            }
        }
        gpsStatus = ConnectionState.DISABLED;
        if (signalStateSink != null) {
            signalStateSink.onSignalStateChanged(gpsStatus);
        }

        // A running fast ride is stopped, and a countdown still running is cancelled, since
        // neither can go on without GPS.
        if (rideTracker != null) {
            if (rideTracker.isRunning()) {
                stopFastRide();
            } else if (isCountdownRunning()) {
                cancelFastRideCountdown();
            }
        }

        // While recording, a vibrating reminder tells the user that GPS is missing.
        if (isRecordingActive()) {
            showIdleNotification();
        }

        if (updateListener != null) {
            locationState = 0;
            updateListener.onValuesUpdated(-9999, networkAltitude, barometricAltitude);
            updateListener.onSensorStates(0, elevationState, barometerState);
        }

        // Clears the GPS altitude in the shared reading and reapplies the source settings, so the
        // combined altitude no longer uses the old GPS value.
        measurement.setGpsAltitude(-9999);

        sensorConfig.apply(
                measurement
        );

    }


    /**
     * Each connectivity callback refreshes the hub's network flags. Only enable and disable are
     * also forwarded to the provider listener.
     */
    @Override
    public void onNetworkEnabled() {
        updateNetworkState();
        if (providerStateListener != null) {
            providerStateListener.onNetworkEnabled();
        }
    }

    @Override
    public void onNetworkDisabled() {
        updateNetworkState();
        if (providerStateListener != null) {
            providerStateListener.onNetworkDisabled();
        }
    }

    @Override
    public void onNetworkLost() {
        updateNetworkState();
    }

    @Override
    public void onNetworkUnavailable() {
        updateNetworkState();
    }

    @Override
    public void onNetworkAvailable() {
        updateNetworkState();
    }

    @Override
    public void showResolution(ResolutionLauncher launcher) {
        // Passes the resolution launcher to the UI, which is the only side that can show it.
        if (statusListener != null) {
            statusListener.showResolution(launcher);
        }
    }

    @Override
    public void onElevationSample(double e, double d, long elapsed, long interval, long fixAge) {
        if (elevationSampleListener != null) {
            elevationSampleListener.onElevationSample(e, d, elapsed, interval, fixAge);
        }
    }

    @Override
    public void onFusedLocation(Location location) {
        if (measurement == null) {
            return;
        }

        // In fused mode the accuracy is divided by 5 before it is compared. For example, 12 m
        // gives 2.4, and onAccuracyChanged runs only if the stored value's integer part is not 2.
        // An accuracy of 0 is skipped.
        if (locationSource.equals("fused") && location.getAccuracy() != 0) {
            double av = location.getAccuracy() / 5d;
            if ((int) nmeaAccuracy != (int) av) {
                nmeaAccuracy = av;
                onAccuracyChanged();
            }
        }

        this.lastLocation = location;
        measurement.setLatitude(location.getLatitude());
        measurement.setLongitude(location.getLongitude());
        // The network altitude lookup runs on each fused location only while not recording. During
        // a session, onNmeaLocationChanged makes the lookups instead.
        if (networkManager != null && SettingsPrefs.isLocationAltitudeEnabled(this)
                && SettingsPrefs.isLocationInternetEnabled(this) && !isRecordingActive()) {
            networkManager.checkForAltitude(location);
        }

        if (mapListener != null) {
            mapListener.onLocationUpdate(location.getLatitude(), location.getLongitude());
        }

        // A fused location more than 5 s after the providers started moves CONNECTING to a good
        // signal. An unset start time of 0 blocks this.
        if (gpsStatus == ConnectionState.CONNECTING && locationSource.equals("fused")) {
            if (getLocationStartTime() > 0) {
                if (System.currentTimeMillis() - getLocationStartTime() > 1000 * 5) {
                    onGoodSignal();
                }
            }
        }
    }

    @Override
    public void onLostFix() {
        // Does the same as onElevationLost: clears the barometer altitude, unpauses the barometer
        // manager and reports elevation state 1 with -9999.
        measurement.setBarometerAltitude(-9999);
        barometerManager.setPaused(false);
        if (updateListener != null) {
            updateListener.onValuesUpdated(
                    gpsAltitude,
                    -9999,
                    barometricAltitude);
            updateListener.onSensorStates(locationState, 1, barometerState);
        }
    }

    @Override
    public void onNmeaLocationChanged(GpsFix fix) {
        // The main recording path. Each NMEA fix updates position and signal state, may start a
        // paused fast ride automatically, and while a session runs and is not paused is offered to
        // the track recorder, which updates segments, ride distance and listeners.
        if (measurement == null || fix == null) {
            return;
        }
        Log.d("AltimeterV5", "SKI TRACKER onNmeaLocationChanged: " + fix.getDescription());
        // The last position is published before any filtering, even when nothing is being
        // recorded.
        ServiceGpsManager.getInstance()
                .setLastRecordedLocation(new LatLng(fix.getLatitude(), fix.getLongitude()));
        // In NMEA mode the raw accuracy is compared by integer part. For example, 4.2 after 4.9
        // triggers nothing, while 5.1 after 4.9 does.
        if (locationSource.equals("nmea") && fix.getAccuracy() != 0.0 && (int) nmeaAccuracy != (int) fix.getAccuracy()) {
            nmeaAccuracy = fix.getAccuracy();
            onAccuracyChanged();
        }
        try {
            if (gpsStatus == ConnectionState.CONNECTING && locationSource.equals("nmea") && getLocationStartTime() > 0L
                    && System.currentTimeMillis() - getLocationStartTime() > 5000L) {
                onGoodSignal();
            }
            measurement.setLatitude(fix.getLatitude());
            measurement.setLongitude(fix.getLongitude());
            long now = System.currentTimeMillis();
            // The track recorder decides whether the fix's own time or the phone's clock stamps
            // the point.
            long fixTime = trackRecorder.useFixTime() ? fix.getTime() : now;
            // While idle, every fix refreshes the network altitude. While recording, only fixes
            // that are accepted do.
            if (!isRecordingActive()) {
                checkAltitudeFromNmea(fix);
            }
            if (mapListener != null) {
                mapListener.onLocationUpdate(fix.getLatitude(), fix.getLongitude());
            }
            // A fast ride paused for signal restarts on the next fix: the pause flag is cleared,
            // the session resumes if needed, and the countdown listener hears of an automatic
            // start.
            if (signalStateSink != null && isFastRidePaused()) {
                setFastRidePaused(false);
                if (isMeasurementPaused()) {
                    resumeMeasurement();
                }
                startFastRide();
                if (countdownListener != null) {
                    countdownListener.onRideAutoStarted();
                }
            }
            if (!isRecordingActive()) {
                return;
            }
            if (paused) {
                return;
            }
            // A last fix time of 0 means nothing has been recorded yet. The gap from session start
            // to this first fix is added to the waiting time.
            if (trackRecorder.getLastFixTime() == 0L) {
                sessionStats.setWaitTime(sessionStats.getWaitTime() + (fixTime - sessionStartTime));
            }
            // The point takes the averaged altitude rather than the fix altitude, and the point
            // filter from preferences decides whether it is accepted.
            boolean added = trackRecorder.addFix(fix, fixTime, measurement.getAverageAltitude(), fix.getAccuracy(),
                    RecordingPrefs.getPointFilter(this));
            if (added) {
                checkAltitudeFromNmea(fix);
            }
            // Reporting on the GPS manager is turned on once the track has at least two raw
            // points.
            if (added && locationManager != null && trackRecorder.getRawPoints().size() > 1) {
                locationManager.setReportEnabled(true);
            }
            if (added) {
                if (pointRecordedListener != null) pointRecordedListener.onPointRecorded();
                TrackPoint last = (TrackPoint) trackRecorder.getRawPoints().getLast();
                if (trackRecorder.getRawPoints().size() > 1) {
                    TrackPoint previous = (TrackPoint) trackRecorder.getRawPoints()
                            .get(trackRecorder.getRawPoints().size() - 2);
                    // Deltas between the last two raw points. For example, a previous point at 120
                    // m distance and 1500 m altitude followed by one at 135 m and 1496 m adds a
                    // segment of 15 m with a vertical of 4.
                    float altitudeDelta = last.getAltitude() - previous.getAltitude();
                    float distanceDelta = Math.abs(last.getDistance() - previous.getDistance());
                    elevationStats.setLastDistance(previous.getDistance());
                    elevationStats.addSegment(distanceDelta, Math.abs(altitudeDelta));
                    elevationStats.trackAltitudeHigh(last.getAltitude());
                    elevationStats.trackAltitudeLow(last.getAltitude());
                    if (segmentCountListener != null) {
                        segmentCountListener.onSegmentCounts(elevationStats.getNumOfRuns(),
                                elevationStats.getNumOfLifts(), elevationStats.getSlope());
                    }
                    if (segmentStatsListener != null) {
                        segmentStatsListener.onSegmentStats(elevationStats.getVerticalUphill(),
                                elevationStats.getVerticalDownhill(), elevationStats.getVerticalTotal());
                    }
                    if (rideTracker.isRunning()) {
                        rideTracker.addDistance(distanceDelta);
                    }
                }
                sessionStats.addSample(last);
                if (altitudeListener != null) {
                    altitudeListener.onAltitudeChanged(((TrackPoint) trackRecorder.getRawPoints().getLast()).getAltitude());
                }
                // An accepted point resets the idle time. A rejected fix instead updates the
                // elevation tracker's idle time with the recorder's current idle value.
                trackRecorder.setIdleTime(0L);
            } else if (!added) {
                sessionStats.updateIdle(trackRecorder.getIdleTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationSourceChanged(String source) {
        // Changing source resets the current segment. While the barometer manager runs, cached
        // elevation sources are also cleared so old and new feeds are not mixed.
        this.locationSource = source;
        if (elevationStats != null) {
            elevationStats.resetSegment();
        }
        if (barometerManager != null && !barometerManager.isSuspended()) {
            ElevationSources.clearSources();
        }
    }

    @Override
    public void onPressureReading(double pressure, PressureSource source) {
        if (measurement == null) {
            return;
        }
        // Stores pressure from any source. Conversion to altitude happens elsewhere and arrives
        // through onPressureUpdate.
        measurement.setPressure(pressure);
    }

    ///////////////////////////////////////////////////////////
    //////////////////// PUBLIC METHODS ///////////////////////
    ///////////////////////////////////////////////////////////

    public void setUnusedListener(UnusedListener listener) {

    }

    /**
     * Each setter below replaces one listener field, and null detaches it, because every use in
     * this service checks for null. The field each one fills is given by the assignment, not the
     * setter's name: setSpeedListener fills rideDistanceListener and setGpsListener fills
     * rideSpeedListener.
     */
    public void setSndListener(UsageListener listener) {
        statusListener = listener;
    }

    public void setSndTimerListener(TimerListener listener) {
        pointRecordedListener = listener;
    }

    public void setUpdateListener(FragmentCallback listener) {
        updateListener = listener;
    }

    public void setDisplayListener(StatsListener l) {
        altitudeStatsListener = l;
    }

    public void setActivityListener(ServiceStateListener l) {
        speedStatsListener = l;
    }

    public void setNotificationListener(ConsentListener l) {
        providerStateListener = l;
    }

    public void setSignalPauseListener(CountdownListener l) {
        countdownListener = l;
    }

    public void setPointListener(UpdateListener l) {
        elevationSampleListener = l;
    }

    public void setSignalStateSink(LocationListenerCallback l) {
        signalStateSink = l;
    }

    public void setSignalListener(RideStateListener l) {
        rideListener = l;
    }

    public void setUiListener(NavigationListener l) {
        autoResumeListener = l;
    }

    public void setTimeListener(ElapsedListener l) {
        timeListener = l;
    }

    public void setGpsListener(ExportListener l) {
        rideSpeedListener = l;
    }

    public void setSpeedListener(DialogListener l) {
        rideDistanceListener = l;
    }

    public void setAltitudeListener(AltitudeListener l) {
        altitudeListener = l;
    }

    public void setMapListener(SpeedListener l) {
        mapListener = l;
    }

    public void setSavedListener(RecordListener l) {
        savedListener = l;
    }

    public void setSegmentCountListener(SegmentCountListener l) {
        segmentCountListener = l;
    }

    public void setSegmentStatsListener(SegmentStatsListener l) {
        segmentStatsListener = l;
    }

    public void setTickListener(SkiServiceCallback l) {
        tickListener = l;
    }

    // FAST RIDE

    public float getFastRideDistance() {
        // The fast-ride getters fall back to 0, two zeros or 0 ms when there is no ride tracker,
        // as after releaseResources.
        if (rideTracker != null) {
            return rideTracker.getDistance();
        }
        return 0;
    }

    public void resetRide() {
        if (rideTracker != null) {
            rideTracker.reset();
        }
    }

    public float[] getFastRideSpeeds() {
        if (rideTracker != null) {

            return rideTracker.getSpeeds();
        }
        return new float[]{0, 0};
    }

    public long getFastRideElapsed() {
        if (rideTracker != null) {
            return rideTracker.getElapsedMillis();
        }
        return 0;
    }
    // CORRECT ELEVATION ///////////////////////////////////////////////////////////////////////////

    public void correctLowHighAverage() {
        // When low and high are both 0 or less but the average is positive, both are set to the
        // average. For example, low 0, high 0 and average 1820 become 1820, 1820, 1820.
        if (measurement != null) {
            Log.d("SkiTrackerServicee", "Set low: " + measurement.getLowAltitude() + ", high: " + measurement.getHighAltitude() + ", avg: " + measurement.getAverageAltitude());
            if (measurement.getLowAltitude() <= 0f && measurement.getHighAltitude() <= 0f && measurement.getAverageAltitude() > 0f) {
                measurement.setLowAltitude(measurement.getAverageAltitude());
                measurement.setHighAltitude(measurement.getAverageAltitude());
            }
        }
    }

    public boolean isMeasurementPaused() {
        return paused;
    }

    /**
     * The parameter shadows the paused field. Only the ride tracker's pause changes, and the
     * session's pause flag is left as it is.
     */
    public void setFastRidePaused(boolean paused) {
        if (rideTracker != null) {
            rideTracker.setPaused(paused);
        }
    }

    public boolean isFastRideRunning() {
        if (rideTracker != null) {
            return rideTracker.isRunning();
        }
        return false;
    }

    public boolean isFastRidePaused() {
        if (rideTracker != null) {
            return rideTracker.isPaused();
        }
        return false;
    }
    // SEGMENTS ///////////////////////////////////////////////////////////////////////////

    public void cancelFastRideCountdown() {
        if (rideTracker != null) {
            rideTracker.cancelCountdown();
        }
    }

    public void stopFastRide() {
        if (rideTracker != null) {
            // Passes the current session id to the ride tracker, so measurement must already
            // exist.
            rideTracker.stopRide(measurement.getSessionId());
        }
    }

    // GETTERS ///////////////////////////////////////////////////////////////////////////

    public int getCountdownValue() {
        if (rideTracker != null) {
            return rideTracker.getCountdownValue();
        }
        return 0;
    }

    public long getLocationStartTime() {
        return locationStartTime;
    }

    /**
     * Order is runs, lifts, slope. All zeros when no stats exist.
     */
    public int[] getElevationCounts() {
        if (elevationStats != null) {
            return new int[]{
                    elevationStats.getNumOfRuns(),
                    elevationStats.getNumOfLifts(),
                    elevationStats.getSlope()
            };
        }
        return new int[]{0, 0, 0};
    }

    /**
     * Order is vertical uphill, downhill and total. All zeros when no stats exist.
     */
    public float[] getElevationStats() {
        if (elevationStats != null) return new float[]{
                elevationStats.getVerticalUphill(),
                elevationStats.getVerticalDownhill(),
                elevationStats.getVerticalTotal()
        };
        else {
            return new float[]{0, 0, 0};
        }
    }

    /**
     * @return {latitude, longitude}
     */
    public double[] getRawLocation() {
        if (measurement == null) {
            return new double[]{0., 0.};
        }
        return new double[]{
                measurement.getLatitude(),
                measurement.getLongitude()
        };
    }

    /**
     * Returns the averaged altitude when it is above the -9999 sentinel, otherwise -9999.
     */
    public double getBaseAltitude() {
        if (measurement == null) {
            return -9999;
        }
        if (measurement.getAverageAltitude() > -9999) {
            return measurement.getAverageAltitude();
        }
        return -9999;
    }    // SEGMENT INTERFACE ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns null once releaseResources has cleared the track recorder, so callers must handle
     * null.
     */
    public List getSegmentsList() {
        if (trackRecorder == null) {
            return null;
        }
        return trackRecorder.getSegments();
    }

    public boolean isRunningSegments() {
        if (elevationStats != null) return elevationStats.isRunning();
        else return false;
    }    // NOTIFICATION ///////////////////////////////////////////////////////////////

    /**
     * Both point getters return null after releaseResources. persistSession and the pause threads
     * check for that.
     */
    public List getPointsList() {
        if (trackRecorder == null) {
            return null;
        }
        return trackRecorder.getPoints();
    }

    public LinkedList getPointsRaw() {
        if (trackRecorder == null) {
            return null;
        }
        return trackRecorder.getRawPoints();
    }

    public List getFastRides() {
        if (rideTracker != null) {
            return rideTracker.getSamples();
        }
        return null;
    }

    public boolean isCountdownRunning() {
        // A countdown value of -9999 means no countdown is running.
        return rideTracker != null && rideTracker.getCountdownValue() != -9999;
    }

    public boolean isRecordingActive() {
        return isRecording;
    }

    /**
     * These two return the raw stored extremes, which can still be -9999. getHighAltitude and
     * getLowAltitude below fall back to the average or 0 instead.
     */
    public double getLowestAltitude() {
        return measurement == null ? 0 : measurement.getLowAltitude();
    }

    public double getHighestAltitude() {
        return measurement == null ? 0 : measurement.getHighAltitude();
    }

    /**
     * A negative high falls back to a non-negative average, then to 0. For example, high -9999
     * with average 1650 returns 1650.
     */
    public float getHighAltitude() {
        if (measurement != null) {
            if (measurement.getHighAltitude() >= 0) {
                return measurement.getHighAltitude();
            }
            if (measurement.getAverageAltitude() >= 0) {
                return measurement.getAverageAltitude();
            }
        }
        return 0;
    }

    public float getLowAltitude() {
        if (measurement != null) {
            if (measurement.getLowAltitude() >= 0) {
                return measurement.getLowAltitude();
            }
            if (measurement.getAverageAltitude() >= 0) {
                return measurement.getAverageAltitude();
            }
        }
        return 0;
    }

    public long getElapsedTime() {
        if (measurement == null) {
            return 0;
        }
        return measurement.getElapsedTime();
    }

    public long getPauseTime() {
        if (sessionStats != null) return sessionStats.getPauseTime();
        return 0;
    }

    public float getAverageAltitude() {
        if (measurement != null && measurement.getAverageAltitude() >= 0) {
            return measurement.getAverageAltitude();
        }
        return 0;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public int getLocationState() {
        return locationState;
    }

    public int getElevationState() {
        return elevationState;
    }

    public int getBarometerState() {
        return barometerState;
    }

    public ConnectionState getGpsStatus() {
        return gpsStatus;
    }

    public double getDistanceFromSession() {
        if (sessionStats != null) return sessionStats.getTotalDistance();
        return 0;
    }

    /**
     * Returns 0 when there is no reading or no session has started.
     */
    public long getSessionId() {
        if (measurement != null && measurement.getSessionId() != 0) {
            return measurement.getSessionId();
        }
        return 0;
    }

    public long getLiftTime() {
        if (sessionStats != null) return sessionStats.getUphillTime();
        return 0;
    }

    public double getTotalDistance() {
        return sessionStats != null ? sessionStats.getTotalDistance() : 0;
    }

    /**
     * Builds the title the same way persistSession does. With MY_NAME, the custom name is followed
     * by the session start time, and an empty result falls back to the date title. Any exception,
     * including a missing activity, yields an empty string.
     */
    public String getSessionTitle() {
        try {
            String sessionTitle;
            switch (activity.getNameType()) {
                case DATE_AND_TIME:
                    sessionTitle = activity.getDateTitle();
                    break;
                case LOCATION_NAME:
                    sessionTitle = activity.getLocationTitle();
                    break;
                case MY_NAME:
                    Date ss = new Date(sessionStartTime);
                    String day = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(ss);
                    sessionTitle = activity.getCustomName() + ", " + day;
                    break;
                default:
                    sessionTitle = "";
                    break;
            }
            return sessionTitle.isEmpty() ? activity.getDateTitle() : sessionTitle;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a full session snapshot on the calling thread, then saves it on a new thread. It is
     * called once a minute by the save timer and once by stopMeasurement. It returns without
     * saving when no activity has been set.
     */
    public void persistSession() {
        if (activity == null) {
            return;
        }

        int typeOrdinal = activity.getSkiType().ordinal();
        String sessionTitle;
        switch (activity.getNameType()) {
            case DATE_AND_TIME:
                sessionTitle = activity.getDateTitle();
                break;
            case LOCATION_NAME:
                sessionTitle = activity.getLocationTitle();
                break;
            case MY_NAME:
                Date ss = new Date(sessionStartTime);
                String day = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(ss);
                sessionTitle = activity.getCustomName() + ", " + day;
                break;
            default:
                sessionTitle = "";
                break;
        }
        if (sessionTitle.isEmpty()) {
            sessionTitle = activity.getDateTitle();
        }

        // All statistics are read here, before the thread starts, so the saved values belong to
        // one moment even if recording continues.
        final float[] speeds = computeAverages();

        long elapsed = getElapsedTime();
        long pauseTime = getPauseTime();

        long liftTime = getLiftTime();
        long skiTime = getMovingTime();
        int[] counts = getElevationCounts();

        float[] vertical = getElevationStats();
        List route = getPointsList();

        // The route is copied so later points added during recording do not change what the writer
        // thread saves.
        ArrayList routeCopy = route != null && route.size() > 0 ? new ArrayList<>(route) : new ArrayList<>();

        float maxAlt;
        float minAlt;

        // Extremes below -9000 count as 0. If both end up 0 and the average is positive, the
        // average is used for both. For example, -9999, -9999 with average 1400 gives 1400, 1400.
        if ((float) getHighestAltitude() < -9000) {
            maxAlt = 0f;
        } else {
            maxAlt = (float) getHighestAltitude();
        }
        if ((float) getLowestAltitude() < -9000) {
            minAlt = 0f;
        } else {
            minAlt = (float) getLowestAltitude();
        }
        if (maxAlt == 0f && minAlt == 0f && getAverageAltitude() > 0) {
            maxAlt = getAverageAltitude();
            minAlt = getAverageAltitude();
        }

        SkiSession session =
                new SkiSession(
                        getSessionId(),
                        sessionTitle,
                        activity.getDescription(),
                        typeOrdinal,
                        speeds[0],
                        speeds[1],
                        (float) sessionStats.getDownhillDistance(),
                        (float) sessionStats.getUphillDistance(),
                        (float) getTotalDistance(),
                        elapsed,
                        skiTime,
                        liftTime,
                        pauseTime,
                        maxAlt,
                        minAlt,
                        getFastRides(),
                        counts[0],
                        counts[1],
                        counts[2],
                        vertical[0],
                        vertical[1],
                        vertical[2],
                        0,
                        0L,
                        routeCopy);

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SkiDatabase.getInstance(SkiService.this)
                                    .saveSkiSession(session);
                            // With the filter on, a fix note records how many points were removed
                            // out of all seen. For example, 12 removed and 488 kept gives "Removed
                            // points: 12 of 500".
                            if (isHonorFixEnabled()) {
                                int removed = trackRecorder.getRemovedPointCount();
                                int total = trackRecorder.getRemovedPointCount() + trackRecorder.getPoints().size();
                                SkiDatabase.getInstance(SkiService.this).
                                        saveSessionFixes(
                                                new SessionFixes(
                                                        -1L,
                                                        session.getSessionId(),
                                                        System.currentTimeMillis(),
                                                        "RecordingHonorFix",
                                                        "Removed points: " + removed + " of " + total
                                                )
                                        );
                            }
                            if (savedListener != null) {
                                savedListener.onSessionSaved();
                            }
                        } catch (Exception e) {
                            Log.e("SkiService", "Failed to persist saved session", e);
                        }
                        // Visit and achievement evaluation sit in separate try blocks, so a
                        // failure in the save or in one evaluation does not skip the next step.
                        try {
                            VisitRecalculator.evaluate(SkiService.this, session.getSessionId());
                        } catch (Exception e) {
                            Log.e("SkiService", "Failed to evaluate resort visits for session " + session.getSessionId(), e);
                        }
                        try {
                            AchievementNotifier.evaluateAndNotify(SkiService.this);
                        } catch (Exception e) {
                            Log.e("SkiService", "Failed to evaluate/notify achievements", e);
                        }
                    }
                }
        ).start();
    }

    // MEASURING METHODS ///////////////////////////////////////////////////////////////////////////

    public float getCurrentAltitude() {
        // Returns the altitude of the newest raw point, or 0 with no recorder or no points.
        if (trackRecorder == null) {
            return 0;
        }
        if (trackRecorder.getRawPoints().size() > 0) {
            return ((TrackPoint) trackRecorder.getRawPoints().getLast()).getAltitude();
        }
        return 0;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void startMeasurement() {
        // The pending idle stop is cancelled even when a session is already running, since a start
        // request means the service is wanted.
        cancelIdleStop();
        if (isRecording) {
            return;
        }

        if (measurement == null) {
            return;
        }
        sessionCount += 1;
        updateNotification(false, false);
        paused = false;

        // The session id is the start time in milliseconds. Starting again after a restart
        // therefore opens a new session rather than continuing the stored one.
        long sessionId = System.currentTimeMillis();
        measurement.setSessionId(sessionId);
        measurement.setRecording(true);
        trackRecorder = new TrackRecorder();
        trackRecorder.setSessionId(sessionId);
        trackRecorder.setFilterEnabled(isHonorFixEnabled());
        // Marks recording and stores the flag with the new id, so a sticky restart can see a
        // session was running.
        setRecordingState(true, sessionId);
        trackRecorder.clear();
        float gpsValue = measurement.getGpsAltitude();
        float networkValue = measurement.getNetworkAltitude();
        float barometerValue = measurement.getBarometerAltitude();
        float avg = measurement.getAverageAltitude();
        // sensorConfig.reset wipes the reading, so the four current altitudes are saved first and
        // written back. The new session then starts from the last known altitude instead of -9999.
        sensorConfig.reset(measurement);
        measurement.setGpsAltitude(gpsValue);
        measurement.setNetworkAltitude(networkValue);
        measurement.setBarometerAltitude(barometerValue);
        measurement.setAverageAltitude(avg);

        // Fresh elevation, segment and ride trackers, so no counts from an earlier session carry
        // over.
        sessionStats = new ElevationTracker(this);
        elevationStats = new StatsAccumulator();
        rideTracker = new RideTracker(
                this,
                this,
                this,
                this,
                this,
                this
        );

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("map_zoom_manual", false);
        // commit writes synchronously, so the manual-zoom flag is off before any screen reads it.
        editor.commit();

        sessionStartTime = System.currentTimeMillis();
        measurement.setStartTime(sessionStartTime);
        closeLastPauseAsync();
        startTickTimer();
        startSaveTimer();

        ElevationSources.setCacheEnabled(true);
    }

    public void stopMeasurement() {
        // Stopping with no session running only stops the tick timer and then drops out of the
        // foreground as well.
        if (isRecording) {
            if(activity!=null) {
                // SNOWBOARD and CROSS_COUNTRY have their own analytics labels. Every other type is
                // reported as SKI.
                String typeS = "SKI";
                switch(activity.getSkiType()) {
                    case SNOWBOARD:
                        typeS = "SNOWBOARDS";
                        break;
                    case CROSS_COUNTRY:
                        typeS = "CROSCOUNTRY";
                        break;
                    default:
                        break;
                }
                AnalyticsTracker.getInstance(this)
                        .sendEvent(
                                "ACTIVITY_TYPES",
                                typeS,
                                typeS,
                                1
                        );
            }
            updateNotification(false, true);
            // Saved while the flag and state are still live, so the snapshot holds the final
            // values. The flag is cleared only afterwards.
            persistSession();

            setRecordingState(false, -1);
            paused = false;
            measurement.setRecording(false);
            measurement.setEndTime(System.currentTimeMillis());
            closeLastPauseAsync();
            stopTickTimer();
            stopSaveTimer();
            onTick();
            logSessionOver10Min();
        } else {
            stopTickTimer();
        }
        ElevationSources.setCacheEnabled(false);
        // Removes the foreground notification. The idle stop then ends the service after 5 minutes
        // if no client stays bound.
        stopForeground(true);
        scheduleIdleStop();
    }

    public void cancelMeasuringNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(reminderNotificationId);
    }

    private void logSessionOver10Min() {
        // Only sessions over 600,000 ms are logged. Map type 0 gets one key, any other type the
        // second key, and a total key is logged as well.
        if (getElapsedTime() > 1000 * 60 * 10) {
            if (SettingsPrefs.getMapType(this) == 0) {
                logMapEvent("session_over_10_min_map_google_maps");
            } else {
                logMapEvent("session_over_10_min_map_openstreetmap");
            }
            logMapEvent("session_over_10_min_map_total");
        }
    }

    private void logMapEvent(String key) {
        // Each key is sent to the app's analytics tracker and as a Firebase event with the key in
        // the id, name and category fields.
        AnalyticsTracker.getInstance(getApplicationContext()).sendEvent(key, key, key, 1);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, key);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, key);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, key);
        params.putLong(FirebaseAnalytics.Param.VALUE, 1);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("save_session_event", params);
    }

    public void resumeMeasurement() {
        if (locationManager == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // The pause length is added only if it is under 360 days. A pauseStartTime still 0 would
        // give a gap of decades and is skipped.
        if ((now - pauseStartTime) < 1000L * 60 * 60 * 24 * 360) {
            trackRecorder.addPauseDuration(now - pauseStartTime);
        }
        // GPS is restarted on resume, then the timers run again and the open pause record gets its
        // resume time.
        locationManager.startGps();
        closeLastPauseAsync();
        startTickTimer();
        startSaveTimer();
        paused = false;
        updateNotification(false, false);
        ElevationSources.setCacheEnabled(true);
    }

    @Override
    public void onWeatherData(WeatherData weather) {
        if (measurement != null) {
            measurement.setWeather(weather);
        }
    }
    // CONTROL ///////////////////////////////////////////////////////////////////////////


    @Override
    public void onHighestAltitudeChanged(float highAltitude) {
        // High and low extremes are taken only while recording. Errors are printed so one bad
        // update does not break the callback chain.
        if (isRecordingActive()) {
            try {
                measurement.setHighAltitude(highAltitude);

                if (altitudeStatsListener != null) {
                    altitudeStatsListener.onAltitudeStats(
                            measurement.getAverageAltitude(),
                            measurement.getLowAltitude(),
                            measurement.getHighAltitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowestAltitudeChanged(float lowAltitude) {
        if (isRecordingActive()) {
            try {
                measurement.setLowAltitude(lowAltitude);

                if (altitudeStatsListener != null) {
                    altitudeStatsListener.onAltitudeStats(
                            measurement.getAverageAltitude(),
                            measurement.getLowAltitude(),
                            measurement.getHighAltitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAverageAltitudeChanged(float averageAltitude) {
        // The average is taken whether or not a session is recording, so the idle screen shows a
        // live altitude.
        if (measurement != null) {
            measurement.setAverageAltitude(averageAltitude);

            if (altitudeStatsListener != null) {
                altitudeStatsListener.onAltitudeStats(
                        averageAltitude,
                        measurement.getLowAltitude(),
                        measurement.getHighAltitude());
            }
            onTick();
        }
    }

    /**
     * The listener given here receives address changes from onAddressChanged.
     */
    public void setStatusListener(AnalyticsListener l) {
        addressListener = l;
    }

    @Override
    public void onAddressChanged(String address) {
        if (addressListener != null) {
            addressListener.onAddressChanged(address);
        }
    }

    @Override
    public void onCreate() {
        // Order matters: the database listener comes first, settings load off the main thread, and
        // sensors must exist before location services and receivers use them.
        super.onCreate();
        initDatabase();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Settings are loaded on a background thread from the stored profile, so
                        // database access stays off the main thread.
                        SettingsCache.getInstance().load(SkiDatabase.getInstance(SkiService.this).getProfile());
                    }
                }
        ).start();
        initSensors();
        updateNetworkState();
        initLocationServices();

        registerResetReceiver();
        registerFullRequestReceiver();
        registerReceiver(resetLocationReceiver, new IntentFilter("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"), Context.RECEIVER_NOT_EXPORTED);

        // Starts the repair task directly as well as through the database-open listener. It runs
        // only when the vertical-upgrade setting is 1.
        startBackgroundTask();

        // The stored tracking values must be loaded before setRecordingState or onStartCommand
        // read recordState.
        loadRecordState();

        registerReceiver(
                activityTypeReceiver,
                new IntentFilter("com.dranotia.skitracker.ACTIVITY_TYPE_CHANGED"),
                Context.RECEIVER_NOT_EXPORTED
        );
    }

    private void registerResetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.skitracker.resetgps");
        filter.addAction("com.dranotia.skitracker.resetbaro");
        filter.addAction("com.dranotia.skitracker.resetloc");
        registerReceiver(resetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void registerFullRequestReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.skitracker.request.full");
        registerReceiver(fullRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds a new activity from preferences, with the current date and time as the date title and
     * an empty location title. The stored name-type and type ints must be valid enum ordinals.
     */
    private void createActivityFromPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String name = sp.getString("my_activity_name", "");
        Date date = new Date();
        String dateTitle = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " "
                + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
        String description = sp.getString("activity_description", "");
        ActivityData.NameType nameType = ActivityData.NameType.values()[sp.getInt("activity_name_type", 0)];
        SkiType type = SkiType.values()[sp.getInt("activity_type", 0)];
        activity = new ActivityData(name, dateTitle, "", description, nameType, type);
    }

    // OVERRIDE ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The idle stop is cancelled first so it cannot fire on a service that is being destroyed.
        cancelIdleStop();
        releaseResources();
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets a preference flag on each destroy so it is not carried over.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("dont_show_special_offer_service", false).commit();

        // The four receivers share one try block. An exception from one is printed and the rest of
        // the block is skipped.
        try {
            unregisterReceiver(activityTypeReceiver);
            unregisterReceiver(resetReceiver);
            unregisterReceiver(fullRequestReceiver);
            unregisterReceiver(resetLocationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind cancels the idle stop. The counter lets onUnbind know when the last client has
        // left.
        clientCount += 1;
        cancelIdleStop();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        clientCount += 1;
        cancelIdleStop();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, for later binds, which is
        // why onRebind also raises the count.
        clientCount = Math.max(0, clientCount - 1);
        scheduleIdleStop();
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Closing the task stops an idle service at once. A recording one instead sends the
        // restarter broadcast.
        if (!isRecordingActive()) {
            Log.d("SkiService", "Task removed while not measuring, stopping service");
            stopSelf();
        } else {
            // should the system end the recording with the task, the restarter starts the service again
            sendBroadcast(new Intent(this, ServiceRestarterBroadcastReceiver.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int notID) {
        // A sticky restart passes a null intent. Without a stored measuring flag, the service
        // stops and asks not to be restarted.
        if (intent == null && !isRecordingActive()) {
            TrackingValues state = recordState;
            if (state == null || !state.isMeasuring()) {
                Log.d("SkiService", "Sticky restart without active session, stopping service");
                stopSelf(notID);
                return START_NOT_STICKY;
            }
        }
        if (intent != null && intent.hasExtra("fast_ride")) {
            // Stored for onSensorsStart, which starts the fast ride once speed reporting first
            // comes on.
            fastRide = intent.getBooleanExtra("fast_ride", false);
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        int currentapiVersion = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // The foreground notification shows a stopped state. updateNotification replaces it when a
        // session starts, because both use the same id.
        if (mNotifyManager != null && currentapiVersion >= Build.VERSION_CODES.O) {
            String name = getString(R.string.button_measure);
            mNotifyManager.createNotificationChannel(new NotificationChannel(measureChannelId, name, NotificationManager.IMPORTANCE_LOW));
            builder = new NotificationCompat.Builder(getBaseContext(), measureChannelId);
        } else {
            builder = new NotificationCompat.Builder(getBaseContext());
        }
        builder.setPriority(1).setContentTitle(getString(R.string.button_measure)).setTicker(getString(R.string.button_measure))
                .setContentText(getString(R.string.measurement_stopped)).setSmallIcon(R.drawable.ic_splash).setContentIntent(pendingIntent).setOngoing(true).build();

        if (currentapiVersion >= 31) {
            try {
                // From API 34 the foreground start needs both fine and coarse location. Without
                // them, the failure is reported at most once per 5 minutes.
                if (currentapiVersion >= 34) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startForeground(
                                measuringNotificationId,
                                builder.build()
                        );
                    } else if (System.currentTimeMillis() - lastNoLocationTime > 1000 * 60 * 5) {
                        lastNoLocationTime = System.currentTimeMillis();
                        reportPermissionState("NoLocationPermission");
                    }
                } else {
                    startForeground(
                            measuringNotificationId,
                            builder.build()
                    );
                }
            } catch (ForegroundServiceStartNotAllowedException e) {
                if (System.currentTimeMillis() - lastForegroundDeniedTime > 1000 * 60 * 5) {
                    lastForegroundDeniedTime = System.currentTimeMillis();
                    reportPermissionState(e.getClass().getName());
                }
            } catch (SecurityException e) {
                if (System.currentTimeMillis() - lastSecurityErrorTime > 1000 * 60 * 5) {
                    lastSecurityErrorTime = System.currentTimeMillis();
                    reportPermissionState(e.getClass().getName());
                }
            } catch (Exception e) {
                if (System.currentTimeMillis() - lastGenericErrorTime > 1000 * 60 * 5) {
                    lastGenericErrorTime = System.currentTimeMillis();
                    reportPermissionState(e.getClass().getName());
                }
            }
        } else {
            startForeground(
                    measuringNotificationId,
                    builder.build()
            );
        }

        if (canStartForeground()) {
            // restarted while the stored state says measuring: the recording goes on
            createActivityFromPrefs();
            // startMeasurement returns early if a session already runs, so this branch and the
            // extras below cannot start two sessions.
            startMeasurement();
        }
        // start and play both build an activity from preferences and start a session. play also
        // resumes, which restarts GPS and the timers.
        if (intent != null && intent.hasExtra("start_measurement")) {
            createActivityFromPrefs();
            startMeasurement();
        }
        if (intent != null && intent.hasExtra("play_measurement")) {
            createActivityFromPrefs();
            startMeasurement();
            resumeMeasurement();
        } else if (intent != null && intent.hasExtra("stop_measurement")) {
            stopMeasurement();
        } else if (intent != null && intent.hasExtra("pause_measurement")) {
            pauseMeasurement();
        }


        // Scheduling does nothing while recording or while clients are bound. START_STICKY lets
        // the system recreate the service, which the null-intent check above handles.
        scheduleIdleStop();
        return START_STICKY;
    }

    public void startBackgroundTask() {
        // Runs only when the vertical-upgrade setting is 1, and waits 5 s on the main looper
        // before creating the thread.
        if (SettingsPrefs.getVerticalUpgrade(this) == 1) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // createOnce may return null, in which case nothing starts. A
                                    // created thread runs at minimum priority.
                                    backgroundTask = TripRepairThread.createOnce(
                                            SkiService.this
                                    );
                                    if (backgroundTask != null) {
                                        backgroundTask.setPriority(Thread.MIN_PRIORITY);
                                        backgroundTask.start();
                                    }
                                }
                            },
                            1000 * 5
                    );
        }
    }

    /**
     * Returns whether startFastRide had to start the session, and clears the flag so the answer is
     * given only once.
     */
    public boolean consumeStartPending() {
        boolean value = startPending;
        startPending = false;
        return value;
    }

    public ActivityData getActivity() {
        return activity;
    }

    public void setActivity(ActivityData activity) {
        this.activity = activity;
    }

    public void startFastRide() {
        if (rideTracker != null) {
            // startMeasurement replaces rideTracker, so start() is called on the new tracker. A
            // fast ride started outside a session therefore opens one first.
            if (!isRecordingActive()) {
                startPending = true;
                startMeasurement();
            }
            rideTracker.start();
        }
    }

    public void restartLocation() {
        // Restarts only GPS, unlike restartLocationManager, which restarts all providers.
        if (locationManager != null) {
            locationManager.startGps();
            locationStartTime = System.currentTimeMillis();
        }
    }

    public void resetLocation() {
        // Reapplies the current altitude-source settings to the shared reading. Used by all three
        // reset broadcasts.
        sensorConfig.configure(
                SettingsPrefs.isLocationAltitudeEnabled(this) && SettingsPrefs.isLocationInternetEnabled(this),
                SettingsPrefs.isGpsAltitudeEnabled(this),
                SettingsPrefs.isBarometerAltitude(this) && SettingsPrefs.isBarometerInternet(this)
        );
        sensorConfig.apply(measurement);
    }

    public void releaseResources() {
        // Stops the sensors, clears shared state and the stored recording flag, then nulls the
        // managers and trackers. The null checks elsewhere then treat the service as empty. The
        // order matters: the sensors are stopped before their references are dropped.
        if (trackRecorder != null) {
            trackRecorder.clear();
        }
        if (barometerManager != null) {
            barometerManager.stop();
        }
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        ServicesManager.getInstance().clearAllData();
        stopTickTimer();
        if (measurement != null) {
            sensorConfig.reset(measurement);
            measurement.setRecording(false);
            measurement.setActive(false);
            setRecordingState(false, -1);
        }
        if (locationManager != null) {
            locationManager.stopUpdates();
            locationManager.stopAll();
        }
        locationManager = null;
        networkManager = null;
        trackRecorder = null;
        barometerManager = null;
        elevationStats = null;
        sessionStats = null;
        rideTracker = null;
    }

    // MEASURE INTERFACE ///////////////////////////////////////////////////////////////////////////

    public void pauseMeasurement() {
        // Does nothing once the GPS manager is gone. Otherwise it records the pause time, stores a
        // pause point, stops both timers and shows a paused notice.
        if (locationManager == null) {
            return;
        }

        pauseStartTime = System.currentTimeMillis();
        savePausePointAsync();
        stopTickTimer();
        stopSaveTimer();
        paused = true;
        updateNotification(true, false);
        onTick();
        ElevationSources.setCacheEnabled(false);
    }

    public boolean canStartForeground() {
        // Reloads recordState from the database as a side effect. It is true only when that state
        // says measuring and no session runs in this instance.
        recordState = SkiDatabase.getInstance(this).getTrackingValues();
        return !this.isRecording && recordState.isMeasuring();
    }

    private void loadRecordState() {
        recordState = SkiDatabase.getInstance(this).getTrackingValues();
    }

    private void startTickTimer() {
        // The non-null handler doubles as the running flag, so a second start does not post a
        // second tick.
        if (tickHandler == null) {
            // After a pause, the start time moves forward by the time since pauseStartTime so
            // elapsed time leaves the pause out. For example, start 10:00, pause at 10:30 and
            // resume at 10:40 gives start 10:10, so at 10:40 elapsed is 30 min. If the shifted
            // start is out of range, the start becomes now.
            if (pauseStartTime != 0 && measurement.getStartTime() + (System.currentTimeMillis() - pauseStartTime) <= System.currentTimeMillis() && measurement.getStartTime() + (System.currentTimeMillis() - pauseStartTime) >= System.currentTimeMillis() - 36000000000L) {
                measurement.setStartTime(measurement.getStartTime() + (System.currentTimeMillis() - pauseStartTime));
            } else {
                measurement.setStartTime(System.currentTimeMillis());
            }
            tickHandler = new Handler();
            tickHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            long currentTimeMillis = System.currentTimeMillis();
                            measurement.setElapsedTime(currentTimeMillis - measurement.getStartTime());
                            if (tickListener != null) {
                                tickListener.onElapsedTick(measurement.getElapsedTime());
                            }
                            if (sessionStats != null) {
                                sessionStats.setTotalDuration(measurement.getElapsedTime());
                            }
                            if (shouldUpdateNotification()) {
                                updateNotification(false, false);
                                lastNotificationTime = System.currentTimeMillis();
                            }
                            SkiService.this.onTick();
                            // Reposts itself every second until stopTickTimer removes all
                            // callbacks.
                            tickHandler.postDelayed(this, tickIntervalMillis);
                        }
                    },
                    tickIntervalMillis
            );
        }
    }

    private void stopTickTimer() {
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
            tickHandler = null;
        }
    }

    private void startSaveTimer() {
        if (saveHandler == null) {
            saveHandler = new Handler();
            saveHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Locks the point list only while posting the save. persistSession
                                // itself runs later on the main looper.
                                synchronized (trackRecorder.getPoints()) {
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    persistSession();
                                                }
                                            }
                                    );
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reposts itself every minute until stopSaveTimer clears the handler.
                            saveHandler.postDelayed(this, saveIntervalMillis);
                        }
                    },
                    saveIntervalMillis
            );
        }
    }

    private void stopSaveTimer() {
        if (saveHandler != null) {
            saveHandler.removeCallbacksAndMessages(null);
            saveHandler = null;
        }
    }

    private void showIdleNotification() {
        // Posts, under the reminder id, a vibrating notice that GPS is missing. It is not ongoing,
        // so it can be dismissed.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        int currentapiVersion = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyManager != null) {
            NotificationCompat.Builder builder;
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                String name = getString(R.string.button_measure);
                mNotifyManager.createNotificationChannel(new NotificationChannel(measureChannelId, name, NotificationManager.IMPORTANCE_LOW));
                builder = new NotificationCompat.Builder(getBaseContext(), measureChannelId);
            } else {
                builder = new NotificationCompat.Builder(getBaseContext());
            }

            Notification notification = builder.setPriority(1)
                    .setContentTitle(getString(R.string.button_measure))
                    .setTicker(getString(R.string.button_measure))
                    .setContentText(getString(R.string.notification_no_gps_text))
                    .setSmallIcon(R.drawable.ic_splash)
                    .setContentIntent(pendingIntent)
                    .build();
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotifyManager.notify(reminderNotificationId, notification);
        }
    }

    private void scheduleIdleStop() {
        // Any earlier pending stop is removed first, so there is never more than one, and a new
        // one is set only while idle and unbound.
        idleHandler.removeCallbacks(idleStopTask);
        if (clientCount <= 0 && !isRecordingActive()) {
            idleHandler.postDelayed(
                    idleStopTask, 1000L * 60 * 5);
        }
    }

    private void cancelIdleStop() {
        idleHandler.removeCallbacks(idleStopTask);
    }

    /**
     * Builds the high-importance notice posted when a tracked session could not go foreground.
     * Both its tap and its stop action open the main activity through the same pending intent.
     */
    private Notification buildMeasuringNotification(Context context) {
        Intent notificationIntent =
                new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        int currentapiVersion2 = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyManager;
        NotificationCompat.Builder builder;

        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (currentapiVersion2 >= Build.VERSION_CODES.O) {
            String name = getString(R.string.service_running);
            NotificationChannel notificationChannel = new NotificationChannel(serviceChannelId, name, NotificationManager.IMPORTANCE_HIGH);
            mNotifyManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(context, serviceChannelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setPriority(1)
                .setContentTitle(context.getString(R.string.service_running))
                .setTicker(context.getString(R.string.service_running))
                .setContentText(context.getString(R.string.service_running_short))
                .setSmallIcon(R.drawable.ic_splash)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.service_running_short)))
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_stop_white_24dp, getString(R.string.stop_button_caption), pendingIntent);
        return builder.build();
    }

    protected void sendDbEvent(String item_id, String item_name, String category, long value) {
        Log.d("FirebaseAnalytics", "send: \n" + item_id + "\n" + item_name + "\n" + category + "\n" + value);
        AnalyticsTracker.getInstance(getApplicationContext())
                .sendEvent(item_id, item_name, category, value);
        Bundle params = new Bundle();
        // The analytics bundle puts category under ITEM_ID and item_id under ITEM_CATEGORY, with
        // item_name unchanged.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, category);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_id);
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
        FirebaseAnalytics.getInstance(getApplicationContext())
                .logEvent("save_db_events", params);
    }

    public void requestMapRefresh() {
        // Sets the cached elevation source's maximum age to 60,000 ms, when such a source exists.
        if (ElevationSources.getCachedSource(this) != null) {
            ElevationSources.getCachedSource(this).setMaxAge(1000 * 60);
        }
    }

    public void recreateLocationManager() {
        if (locationManager != null) {
            locationManager.stopUpdates();
            locationManager.stopAll();
            locationManager = null;
        }
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The stored mode indexes all three interval enums. Values outside 0 to 4 fall back to 1.
        // For example, a stored 7 uses mode 1.
        int mode = 1;
        int storedMode = sp.getInt("location_mode", 1);
        if (storedMode >= 0 && storedMode <= 4) {
            mode = storedMode;
        }
        locationManager = new GpsManager(
                this,
                measurement,
                sensorConfig,
                GpsUpdateInterval.values()[mode],
                NmeaUpdateInterval.values()[mode],
                GpsAltitudeUpdateInterval.values()[mode],
                AddressUpdateInterval.EVERY_TEN_MINUTES,
                this,
                this,
                this,
                this,
                this,
                this
        );
        // The new manager starts its providers at once and restarts the 5-second good-signal
        // clock.
        locationManager.startProviders();
        locationStartTime = System.currentTimeMillis();
    }

    public void setRecordingState(boolean val, long id) {
        // Needs recordState to be loaded. Each call writes the flag and session id to the
        // database, and id -1 marks no session.
        this.isRecording = val;
        recordState.setMeasuring(val);
        recordState.setSessionId(id);
        SkiDatabase.getInstance(this).saveTrackingValues(
                recordState);
    }

    private void reportPermissionState(String reason) {
        String permissionStateLog;
        // Builds a permission summary, such as X_Location_Fine_Allowed,
        // _FGL_Allowed_BGL_NotAllowed_Notif_Allowed on API 34 or higher. The foreground-location
        // part is added from API 34, background from 29 and notifications above 33.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionStateLog = "Location_Fine_Allowed, ";
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionStateLog = "Location_Coarse_Allowed, ";
        } else {
            permissionStateLog = "Location_NotAllowed, ";
        }
        String permissionState = reason + "_" + permissionStateLog;
        int version = Build.VERSION.SDK_INT;
        if (version >= 34) {
            boolean hasFgLocation =
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.FOREGROUND_SERVICE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED;
            permissionState += hasFgLocation ? "_FGL_Allowed" : "_FGL_NotAllowed";
            permissionStateLog += hasFgLocation ? "FGL_Allowed, " : "FGL_NotAllowed, ";
        }
        if (version >= 29) {
            boolean hasBgLocation =
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED;
            permissionState += hasBgLocation ? "_BGL_Allowed" : "_BGL_NotAllowed";
            permissionStateLog += hasBgLocation ? "BGL_Allowed, " : "BGL_NotAllowed, ";
        }
        if (version > 33) {
            boolean hasNotification =
                    ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED;
            permissionState += hasNotification ? "_Notif_Allowed" : "_Notif_NotAllowed";
            permissionStateLog += hasNotification ? "Notif_Allowed, " : "Notif_NotAllowed, ";
        }
        String finalStringLog = permissionStateLog;
        // True when a session was marked as running. In that case the user is notified, the
        // terminated-session dialog is flagged and the stored flag is cleared, so the next restart
        // does not try again.
        boolean tracking = canStartForeground();
        long sessionId;
        if (tracking) {
            sessionId = SkiDatabase.getInstance(this).getTrackingValues().getSessionId();
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyManager.notify(
                    388,
                    buildMeasuringNotification(this)
            );
            SettingsPrefs.setShowSessionTerminatedDialog(
                    this,
                    true
            );
            setRecordingState(false, -1);
        } else {
            sessionId = -1L;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, reason);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "startForeground_tracking_" + (tracking ? "on" : "off"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, permissionState);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
        FirebaseAnalytics.getInstance(this).logEvent("foreground_service_exception", bundle);
        Log.e("ForegroundService", "Throwing: ForegroundServiceStartNotAllowedException");

        if (tracking) {
            long finalSessionId = sessionId;
            // The interruption record is written on a background thread, and only for sessions
            // that were marked as running.
            new Thread(
                    () -> sendCrashReport(
                            finalSessionId,
                            reason,
                            finalStringLog
                    )
            ).start();
        }
    }

    private void sendCrashReport(long sessionId, String reason, String finalString) {
        // Falls back to the unknown string if the package version cannot be read, then stores the
        // reason, the permission log and the device details against the session.
        String version = getString(R.string.unknown);
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String deviceInfo = "App: " + version + " - System: " + Build.VERSION.RELEASE + " - Model: " + Build.MODEL;
        SessionInterruptions interruption = new SessionInterruptions(-1L, sessionId, System.currentTimeMillis(), reason, finalString, deviceInfo);
        SkiDatabase.getInstance(this).insertRecord(interruption);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
    }

    /**
     * Handed to bound clients by onBind. getService gives them the running service instance so
     * they can set listeners and call its methods directly.
     */
    public class LocalBinder extends Binder {
        public SkiService getService() {
            return SkiService.this;
        }
    }

}
