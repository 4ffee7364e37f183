package com.dranotia.skitracker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.session.FastRide;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.utils.SettingsPrefs;
import app.session.PausePoint;
import app.session.SkiSession;
import measurement.AltitudeReading;
import storage.SkiDatabase;
import webstubs.GeocodingStub;
import webstubs.MetNoStub;
import webstubs.MetarStub;

/** The recording service started by its own intents and fed NMEA fixes, locations and pressure readings. */
@RunWith(RobolectricTestRunner.class)
public class SkiServiceTest {

    private static final double LAT0 = 47.0;
    private static final double LON0 = 11.0;
    // about 50 m north per fix
    private static final double STEP = 0.00045;

    private Application app;
    private ShadowLocationManager shadowLm;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private ServiceController<SkiService> controller;
    private int fixIndex;
    private int tick;
    private int command;

    @Before
    public void setUp() throws Exception {
        // the app keeps one SkiDatabase per process; each test has a fresh app
        java.lang.reflect.Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty("exalocation.geocode.url", "http://127.0.0.1:1/geocode");
        System.setProperty("exalocation.elevation.url", "http://127.0.0.1:1/");
        System.setProperty("exalocation.openelevation.url", "http://127.0.0.1:1/lookup");
        System.setProperty("exalocation.metar.url", "http://127.0.0.1:1/metar");
        System.setProperty("exalocation.metno.url", "http://127.0.0.1:1/metno");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowLm = shadowOf(lm);
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(pressureSensor);
        goOffline(app);
    }

    /** Wifi and mobile data off. */
    static void goOffline(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    private SkiService startService(Intent intent) {
        // location mode "fastest": fixes, altitude and speed as often as they come
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("location_mode", 0).commit();
        controller = Robolectric.buildService(SkiService.class, intent).create().startCommand(0, ++command);
        app.sendBroadcast(new Intent("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"));
        idle(Duration.ZERO);
        return controller.get();
    }

    private void send(String extra) {
        controller.withIntent(new Intent(app, SkiService.class).putExtra(extra, true)).startCommand(0, ++command);
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    public static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X", body, sum);
    }

    public static String coordinate(double value, int degreeDigits) {
        int degrees = (int) value;
        double minutes = (value - degrees) * 60;
        return String.format(java.util.Locale.US, "%0" + degreeDigits + "d%07.4f", degrees, minutes);
    }

    /** One fix 5 s after the last: pressure, NMEA position with altitude, and a location with speed. */
    private void fix(double altitude, float speed) {
        double lat = LAT0 + fixIndex * STEP;
        String t = String.format("12%02d%02d.00", (tick * 5) / 60, (tick * 5) % 60);
        float pressure = (float) (1013.25 * Math.pow(1 - altitude / 44330.0, 5.255));
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(pressureSensor, new float[]{pressure}).build());
        String la = coordinate(lat, 2);
        String lo = coordinate(LON0, 3);
        shadowLm.simulateNmeaMessage(nmea("GPGGA," + t + "," + la + ",N," + lo + ",E,1,09,0.9,"
                + String.format(java.util.Locale.US, "%.1f", altitude) + ",M,0.0,M,,"), 0);
        shadowLm.simulateNmeaMessage(nmea("GPRMC," + t + ",A," + la + ",N," + lo + ",E,10.0,0.0,101226,,,A"), 0);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(LON0);
        l.setSpeed(speed);
        l.setAccuracy(5f);
        l.setAltitude(altitude);
        l.setTime(System.currentTimeMillis());
        shadowLm.simulateLocation(l);
        fixIndex++;
        tick++;
        idle(Duration.ofSeconds(5));
    }

    /** NMEA warm-up: the parser trusts the fixes after 15 sentences. */
    private void warmUp(double altitude) {
        for (int i = 0; i < 10; i++) {
            fix(altitude, 0f);
        }
    }

    private static SkiSession waitForSession(long id) throws InterruptedException {
        SkiDatabase db = SkiDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100; i++) {
            SkiSession s = db.loadSkiSession(id);
            if (s != null) return s;
            Thread.sleep(50);
        }
        return null;
    }

    private String notificationText(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) != null
                ? n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) : n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void startPauseResumeStopWithForegroundNotificationAndPausePoints() throws Exception {
        SkiService service = startService(new Intent(app, SkiService.class).putExtra("start_measurement", true));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.isRecordingActive());
        assertTrue(SkiDatabase.getInstance(app).getTrackingValues().isMeasuring());
        assertTrue(notificationText(277).contains("Recording your session"));
        long id = service.getSessionId();

        warmUp(2000);
        assertTrue(service.getPointsList().size() > 0);
        send("pause_measurement");
        assertTrue(service.isMeasurementPaused());
        assertTrue(notificationText(277).contains("Recording paused"));
        int pointsAtPause = service.getPointsList().size();
        fix(2000, 0f);
        assertEquals(pointsAtPause, service.getPointsList().size());

        send("play_measurement");
        assertFalse(service.isMeasurementPaused());
        assertEquals(id, service.getSessionId());
        fix(1990, 8f);
        assertEquals(pointsAtPause + 1, service.getPointsList().size());
        Thread.sleep(300);
        ArrayList pauses = SkiDatabase.getInstance(app).getPausePointsForSession(id);
        assertEquals(1, pauses.size());
        assertTrue(((PausePoint) pauses.get(0)).getResumeTime() > 0);

        send("stop_measurement");
        assertFalse(service.isRecordingActive());
        assertFalse(SkiDatabase.getInstance(app).getTrackingValues().isMeasuring());
        // stop takes the recording notification down and the service out of the foreground
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(277));
        assertTrue(shadowOf(service).isForegroundStopped());
        SkiSession saved = waitForSession(id);
        assertNotNull(saved);
        assertEquals(pointsAtPause + 1, SkiDatabase.getInstance(app).getRoutesForSession(id).size());
    }

    @Test
    public void statsFromTheFixesAreSavedEachInItsOwnField() throws Exception {
        // altitude from GPS only
        SettingsPrefs.setBarometerAltitude(app, false);
        SkiService service = startService(new Intent(app, SkiService.class).putExtra("start_measurement", true));
        long id = service.getSessionId();
        warmUp(2000);
        // run 1: 150 m down, lift: 150 m up, run 2: 150 m down, at 10 m/s (36 km/h), the top at 15 m/s
        double alt = 2000;
        for (int i = 0; i < 10; i++) fix(alt -= 15, i == 5 ? 15f : 10f);
        for (int i = 0; i < 10; i++) fix(alt += 15, 4f);
        for (int i = 0; i < 10; i++) fix(alt -= 15, 10f);
        fix(alt, 10f);

        float[] speeds = service.computeAverages();
        assertEquals(54f, speeds[0], 0.5f);
        assertTrue(speeds[1] > 10f && speeds[1] < 54f);
        int[] counts = service.getElevationCounts();
        assertEquals(2, counts[0]);
        assertEquals(1, counts[1]);
        float[] vertical = service.getElevationStats();
        assertEquals(150f, vertical[0], 20f);
        assertEquals(300f, vertical[1], 30f);
        assertTrue(service.getTotalDistance() > 1400 && service.getTotalDistance() < 1700);
        assertEquals(2000f, service.getHighestAltitude(), 10f);
        assertEquals(1850f, service.getLowestAltitude(), 10f);
        assertTrue(service.getLiftTime() > 0);

        // the service saved the session every minute of the recording: wait for the save that stop starts
        CountDownLatch stopSave = new CountDownLatch(1);
        service.setSavedListener(stopSave::countDown);
        send("stop_measurement");
        assertTrue(stopSave.await(10, TimeUnit.SECONDS));
        SkiSession saved = waitForSession(id);
        assertEquals(speeds[0], saved.getMaxSpeed(), 0.01f);
        assertEquals(speeds[1], saved.getAvgSpeed(), 0.01f);
        assertEquals(service.getTotalDistance(), saved.getTotalDistance(), 1f);
        assertTrue(saved.getSkiDistance() > saved.getAscentDistance());
        assertEquals(saved.getTotalDistance(), saved.getSkiDistance() + saved.getAscentDistance(), 1f);
        assertEquals(service.getLiftTime(), saved.getAscentTime());
        assertEquals(service.getPauseTime(), saved.getRestTime());
        assertEquals(service.getMovingTime(), saved.getSkiTime());
        assertEquals(service.getElapsedTime(), saved.getActivityTime());
        assertEquals(2, saved.getNumOfRuns());
        assertEquals(1, saved.getNumOfLifts());
        assertEquals(vertical[0], saved.getVerticalUphill(), 0.01f);
        assertEquals(vertical[1], saved.getVerticalDownhill(), 0.01f);
        assertEquals(vertical[0] + vertical[1], saved.getVerticalTotal(), 0.01f);
        assertEquals(service.getHighestAltitude(), saved.getMaxAltitude(), 0.01f);
        assertEquals(service.getLowestAltitude(), saved.getMinAltitude(), 0.01f);
    }

    @Test
    public void fastRideCountsDownTimesTheRunAndSavesTheResult() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("fast_ride_countdown_value", 1).commit();
        SkiService service = startService(new Intent(app, SkiService.class)
                .putExtra("fast_ride", true).putExtra("start_measurement", true));
        // armed by the fast_ride intent, the ride starts with the GPS: countdown, then the timed run
        assertTrue(service.isRecordingActive());
        assertTrue(service.isCountdownRunning());
        long id = service.getSessionId();
        for (int i = 0; i < 60 && !service.isFastRideRunning(); i++) Thread.sleep(50);
        assertTrue(service.isFastRideRunning());
        warmUp(2000);
        double alt = 2000;
        for (int i = 0; i < 6; i++) fix(alt -= 10, 20f);
        Thread.sleep(1200);
        float distance = service.getFastRideDistance();
        assertTrue(distance > 200);
        assertEquals(72f, service.getFastRideSpeeds()[0], 0.5f);

        // location switched off ends the ride
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(Duration.ZERO);
        assertFalse(service.isFastRideRunning());
        send("stop_measurement");
        List rides = new ArrayList();
        for (int i = 0; i < 100 && rides.isEmpty(); i++) {
            Thread.sleep(50);
            rides = SkiDatabase.getInstance(app).getFastRidesForSession(id);
        }
        assertEquals(1, rides.size());
        FastRide ride = (FastRide) rides.get(0);
        assertTrue(ride.getTime() >= 1000);
    }

    @Test
    public void currentSpeedFollowsTheFixesFromTheStartWithLocationOnOrOff() {
        for (boolean locationOn : new boolean[]{true, false}) {
            shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
            SkiService service = startService(new Intent(app, SkiService.class).putExtra("start_measurement", true));
            if (!locationOn) {
                shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                idle(Duration.ZERO);
            }
            warmUp(2000);
            fix(1990, 10f);
            assertEquals(36f, service.computeAverages()[2], 0.01f);
            fix(1980, 5f);
            assertEquals(18f, service.computeAverages()[2], 0.01f);
            controller.destroy();
        }
    }

    @Test
    public void theAddressReachesTheMainScreensLocationTextAndTheWeatherTheService() throws Exception {
        System.setProperty("exalocation.geocode.url", GeocodingStub.start() + "/maps/api/geocode/json");
        System.setProperty("exalocation.metno.url", MetNoStub.start() + "/weatherdata/locationforecast/2.0/complete");
        System.setProperty("exalocation.metar.url", MetarStub.start() + "/api/data/metar");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // the session is named after its place
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("activity_name_type", 1).commit();
        SkiService service = startService(new Intent(app, SkiService.class).putExtra("start_measurement", true));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SkiService.class),
                service.onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView location = activity.findViewById(R.id.location_view);

        warmUp(2000);
        AltitudeReading reading = ReflectionHelpers.getField(service, "measurement");
        long end = System.currentTimeMillis() + 10_000;
        while ((reading.getWeather() == null || !"Sölden, AT".equals(location.getText().toString()))
                && System.currentTimeMillis() < end) {
            idle(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals("Sölden, AT", location.getText().toString());
        assertEquals("Sölden, AT", SettingsPrefs.getLastAddress(app));
        // met.no's forecast for the fixes' position
        assertEquals(65, reading.getWeather().getHumidity());
        assertEquals(1022.8, reading.getWeather().getPressure(), 1e-9);
    }

    @Test
    public void goingOverTheSetSpeedRaisesTheAlarm() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("notification_type", 2).putFloat("notification_speed", 50f).commit();
        startService(new Intent(app, SkiService.class).putExtra("start_measurement", true));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        warmUp(2000);
        fix(1990, 12f);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        fix(1980, 15f);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theProfilesActivityTypeIsHeardBeforeAndDuringARecording() {
        SkiService service = startService(new Intent(app, SkiService.class));
        for (int type : new int[]{1, 2}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("activity_type", type).commit();
            app.sendBroadcast(new Intent("com.dranotia.skitracker.ACTIVITY_TYPE_CHANGED").setPackage(app.getPackageName()));
            idle(Duration.ZERO);
            if (type == 1) {
                send("start_measurement");
            }
        }
        assertEquals(com.dranotia.skitracker.enums.SkiType.CROSS_COUNTRY, service.getActivity().getSkiType());
    }

    @Test
    public void sourceStatesKeepTheBarometerWhenGpsGoesOff() {
        SkiService service = startService(new Intent(app, SkiService.class));
        final int[] states = new int[3];
        service.setUpdateListener(new listeners.FragmentCallback() {
            @Override
            public void onValuesUpdated(double speed, double networkAltitude, double barometricAltitude) {
            }

            @Override
            public void onSensorStates(int locationState, int elevationState, int altitudeState) {
                states[0] = locationState;
                states[1] = elevationState;
                states[2] = altitudeState;
            }
        });
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(pressureSensor, new float[]{800f}).build());
        assertEquals(2, states[2]);

        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(Duration.ZERO);
        assertEquals(0, states[0]);
        assertEquals(2, states[2]);
    }

    @Test
    public void fixFilterDropsAJumpAndRecordsTheFix() throws Exception {
        SettingsPrefs.setHonorFixEnabled(app, true);
        SkiService service = startService(new Intent(app, SkiService.class).putExtra("start_measurement", true));
        long id = service.getSessionId();
        warmUp(2000);
        int before = service.getPointsList().size();
        // a fix 2 km off the track, then back on it
        fixIndex += 40;
        fix(2000, 10f);
        fixIndex -= 41;
        fix(2000, 10f);
        assertEquals(before + 1, service.getPointsList().size());

        send("stop_measurement");
        android.database.Cursor c = null;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            c = SQLiteDatabase.openDatabase(app.getDatabasePath("skitracker_store").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT Reason, Extra FROM SessionFixes WHERE SessionId = ?",
                    new String[]{String.valueOf(id)});
            if (c.moveToFirst()) break;
        }
        assertEquals("RecordingHonorFix", c.getString(0));
        assertTrue(c.getString(1).startsWith("Removed points: 1 of "));
    }
}
