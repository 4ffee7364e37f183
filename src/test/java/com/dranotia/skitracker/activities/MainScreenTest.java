package com.dranotia.skitracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.content.ComponentName;
import java.time.Duration;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.services.SkiService;
import com.dranotia.skitracker.services.SkiServiceTest;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.UnitFormatter;

import app.session.FastRide;
import measurement.AltitudeReading;
import app.session.SkiSession;
import storage.SkiDatabase;

import dialogs.StatusDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The launcher opens on the live stats and records through SkiService from the record button. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final double LAT0 = 47.0;
    private static final double LON0 = 11.0;
    // about 50 m north per fix
    private static final double STEP = 0.00045;

    private ActivityController<MainActivity> controller;
    private ShadowLocationManager shadowLm;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private int fixIndex;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity open(SkiService service) {
        if (service != null) {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), SkiService.class),
                    service.onBind(new Intent()));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next command sent to the service (the service's own restarts carry none). */
    private static Intent nextCommand(MainActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (intent != null && intent.getExtras() == null);
        return intent;
    }

    @Test
    public void opensOnTheStatsCardsWithRecordButtonAndPager() {
        MainActivity activity = open(null);
        RecyclerView cards = activity.findViewById(R.id.cards_list);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.action_button));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().getCount() >= 1);
        ViewPager screens = activity.findViewById(R.id.main_pager);
        assertEquals(3, screens.getAdapter().getCount());
    }

    @Test
    public void recordButtonShowsRecordingPausedAndStopped() throws Exception {
        SkiService service = startedService();
        MainActivity activity = open(service);
        Button button = activity.findViewById(R.id.action_button);

        button.performClick();
        Intent started = nextCommand(activity);
        assertTrue(started.hasExtra("start_measurement"));
        service.onStartCommand(started, 0, 1);
        assertTrue(activity.isRecording());
        // the service's clock (wall time) reaches the time card
        Thread.sleep(1200);
        idle(3);
        TextView total = activity.findViewById(R.id.timeTextViewTotal);
        assertTrue(service.getElapsedTime() >= 1000);
        assertTrue(!"00:00:00".equals(total.getText().toString()));
        assertButton(button, R.drawable.ic_stop_no_sign, true);

        Thread.sleep(1500); // the button takes a tap 1.5 s after the last
        button.performClick();
        Intent paused = nextCommand(activity);
        assertTrue(paused.hasExtra("pause_measurement"));
        service.onStartCommand(paused, 0, 2);
        idle(2);
        assertTrue(activity.isServicePaused());
        assertButton(button, R.drawable.ic_start_no_sign, true);

        Thread.sleep(1500);
        button.performClick();
        Intent resumed = nextCommand(activity);
        assertTrue(resumed.hasExtra("play_measurement"));
        service.onStartCommand(resumed, 0, 3);
        idle(2);
        assertButton(button, R.drawable.ic_stop_no_sign, true);

        activity.stopAndSaveRide();
        service.onStartCommand(nextCommand(activity), 0, 4);
        idle(2);
        assertTrue(!activity.isMeasuring());
        assertButton(button, R.drawable.ic_start_no_sign, false);
    }

    /** The button's icon, and the cards' values lit while a recording (paused or not) feeds them. */
    private static void assertButton(Button button, int icon, boolean cardsLit) {
        assertEquals(icon, shadowOf(button.getBackground()).getCreatedFromResId());
        TextView top = button.getRootView().findViewById(R.id.speedTextViewMax);
        int lit = ContextCompat.getColor(button.getContext(), R.color.barPrimaryNormal);
        assertEquals(cardsLit, top.getCurrentTextColor() == lit);
    }

    @Test
    public void stopFromTheLocationPromptSavesTheSession() throws Exception {
        SkiService service = serviceWithSensors();
        MainActivity activity = open(service);
        activity.findViewById(R.id.action_button).performClick();
        service.onStartCommand(nextCommand(activity), 0, 1);
        long id = service.getSessionId();

        // location switched off while recording pauses it; coming back to the screen offers to stop and save
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLm.setLocationEnabled(false);
        idle(1);
        assertTrue(activity.isServicePaused());
        controller.pause().stop().start().resume();
        idle(1);
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LocationPromptDialog");
        AlertDialog dialog = (AlertDialog) prompt.getDialog();
        assertEquals(activity.getString(R.string.resume_location_off),
                ((TextView) dialog.findViewById(R.id.messsage_content)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1);

        Intent stopped = nextCommand(activity);
        assertTrue(stopped.hasExtra("stop_measurement"));
        service.onStartCommand(stopped, 0, 2);
        assertTrue(!activity.isMeasuring());
        SkiSession saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(50);
            saved = SkiDatabase.getInstance(app()).loadSkiSession(id);
        }
        assertNotNull(saved);
    }

    @Test
    public void liveValuesAreTheServicesDownAndUpASlope() throws Exception {
        SkiService service = serviceWithSensors();
        SettingsPrefs.setBarometerAltitude(app(), false); // altitude from GPS only
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("show_runs_lifts_on_cards", true).commit();
        MainActivity activity = open(service);
        activity.findViewById(R.id.action_button).performClick();
        service.onStartCommand(nextCommand(activity), 0, 1);

        // run 1: 150 m down, lift: 150 m up, run 2: 150 m down, at 10 m/s (36 km/h), the top at 15 m/s
        warmUp(2000);
        double alt = 2000;
        for (int i = 0; i < 10; i++) fix(alt -= 15, i == 5 ? 15f : 10f);
        for (int i = 0; i < 10; i++) fix(alt += 15, 4f);
        for (int i = 0; i < 10; i++) fix(alt -= 15, 10f);
        // the altitude card shows its values 8 s into the recording
        while (System.currentTimeMillis() - service.getSessionStartTime() < 8000) Thread.sleep(100);
        idle(2);

        UnitFormatter units = new UnitFormatter(activity);
        float[] speeds = service.computeAverages();
        assertEquals(54f, speeds[0], 0.5f);
        // the current speed is the last fix's, 10 m/s
        assertEquals(36f, speeds[2], 0.01f);
        assertEquals(units.formatSpeed(speeds[2]).toString(), text(activity, R.id.speedTextViewTop));
        assertEquals(units.formatSpeed(speeds[0]).toString(), text(activity, R.id.speedTextViewMax));
        assertEquals(units.formatSpeed(speeds[1]).toString(), text(activity, R.id.speedTextViewAverage));
        String distance = units.formatLongDistance((float) service.getTotalDistance()).toString();
        assertTrue(distance.endsWith(" km"));
        assertEquals(distance, text(activity, R.id.distanceTextViewTotal));
        int[] counts = service.getElevationCounts();
        assertEquals(2, counts[0]);
        assertEquals(1, counts[1]);
        assertTrue(text(activity, R.id.timeTextViewMoving).endsWith("[2]"));
        assertTrue(text(activity, R.id.timeTextViewStopped).endsWith("[1]"));
        float[] vertical = service.getElevationStats(); // gained, lost, total
        assertEquals(150f, vertical[0], 20f);
        assertEquals(300f, vertical[1], 30f);
        assertEquals(units.formatDistanceValue(vertical[0]).toString(), text(activity, R.id.altitudeTextViewAverage));
        assertEquals(units.formatDistanceValue(vertical[1]).toString(), text(activity, R.id.altitudeTextViewMin));
        assertEquals(units.formatAltitude(service.getCurrentAltitude()).toString(), text(activity, R.id.altitudeTextViewMax));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.altitudeTextViewMax).getVisibility());
    }

    @Test
    public void fastRideFromItsCardCountsDownTimesTheRunAndIsSaved() throws Exception {
        SkiService service = serviceWithSensors();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("fast_ride_countdown_value", 2).commit();
        MainActivity activity = open(service);
        RecyclerView cards = activity.findViewById(R.id.cards_list);

        cards.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle(0);
        AlertDialog hint = (AlertDialog) ((DialogFragment) activity.getMainSkiFragment().getChildFragmentManager()
                .findFragmentByTag("FastRideStartDialog")).getDialog();
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        service.onStartCommand(nextCommand(activity), 0, 1);
        assertTrue(activity.isRecording());
        long id = service.getSessionId();
        idle(1);
        // the countdown on the record button, then the timed run
        assertTrue(text(activity, R.id.action_button).matches("[0-2]"));
        for (int i = 0; i < 100 && !service.isFastRideRunning(); i++) Thread.sleep(50);
        assertTrue(service.isFastRideRunning());
        warmUp(2000);
        double alt = 2000;
        for (int i = 0; i < 6; i++) fix(alt -= 10, 20f);
        Thread.sleep(1200);

        // a tap on the card ends the ride; the card keeps its values while the session goes on faster
        cards.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertTrue(!service.isFastRideRunning());
        fix(alt -= 10, 25f);
        idle(2);
        assertEquals(90f, service.computeAverages()[0], 0.5f);
        UnitFormatter units = new UnitFormatter(activity);
        assertTrue(service.getFastRideDistance() > 200);
        assertTrue(!"00:00:00".equals(text(activity, R.id.fastRideLabelAverage)));
        assertEquals(units.formatLongDistance(service.getFastRideDistance()).toString(), text(activity, R.id.fastRideLabelMax));
        assertEquals(units.formatSpeed(72f).toString(), text(activity, R.id.fastRideTextViewCount));

        // stop keeps the ride with the session
        activity.stopAndSaveRide();
        service.onStartCommand(nextCommand(activity), 0, 2);
        List rides = new ArrayList();
        for (int i = 0; i < 100 && rides.isEmpty(); i++) {
            Thread.sleep(50);
            rides = SkiDatabase.getInstance(app()).getFastRidesForSession(id);
        }
        assertEquals(1, rides.size());
        assertTrue(((FastRide) rides.get(0)).getTime() >= 1000);
        assertEquals(72f, ((FastRide) rides.get(0)).getTopSpeed(), 0.5f);
    }

    @Test
    public void statusPanelShowsTheBarometerAltitude() {
        SkiService service = serviceWithSensors();
        MainActivity activity = open(service);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(pressureSensor, new float[]{pressureAt(2000)}).build());
        idle(2);
        assertEquals(2000, service.barometricAltitude, 5);

        RecyclerView cards = activity.findViewById(R.id.cards_list);
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        TextView barometer = panel.findViewById(R.id.altitude_status_text);
        assertTrue(barometer.getText().toString().contains(String.valueOf(Math.round(service.barometricAltitude))));
    }

    @Test
    public void coordinatesJustSouthAndWestOfZeroAreMarkedSAndW() {
        SkiService service = startedService();
        AltitudeReading position = ReflectionHelpers.getField(service, "measurement");
        position.setLatitude(-0.5);
        position.setLongitude(-0.25);
        MainActivity activity = open(service);
        idle(2);
        assertEquals("0°30'0\"S", text(activity, R.id.latitude_text));
        assertEquals("0°15'0\"W", text(activity, R.id.longitude_text));
    }

    @Test
    public void locationTextOpensTheActivityDialog() {
        SkiService service = startedService();
        MainActivity activity = open(service);
        activity.findViewById(R.id.action_button).performClick();
        service.onStartCommand(nextCommand(activity), 0, 1);
        idle(1);
        String title = service.getActivity().getDateTitle();
        assertEquals(title, text(activity, R.id.location_view));

        activity.findViewById(R.id.location_view).performClick();
        idle(1);
        DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ActivityDataDialog");
        assertTrue(edit.getDialog().isShowing());
        assertEquals(title, ((TextView) edit.getDialog().findViewById(R.id.ride_info_activity_name)).getText().toString());
    }

    @Test
    public void turningTheScreenKeepsTheRecordingScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SkiService service = startedService();
        MainActivity activity = open(service);
        activity.findViewById(R.id.action_button).performClick();
        service.onStartCommand(nextCommand(activity), 0, 1);

        RuntimeEnvironment.setQualifiers("+land");
        activity = controller.recreate().get();
        idle(3);
        RecyclerView cards = activity.findViewById(R.id.cards_list);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertTrue(activity.isRecording());
        assertEquals(R.drawable.ic_stop_no_sign,
                shadowOf(activity.findViewById(R.id.action_button).getBackground()).getCreatedFromResId());
    }

    /** SkiService created on this device's networks, named as Android names them. */
    private static SkiService startedService() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
        ServiceController<SkiService> controller = Robolectric.buildService(SkiService.class).create();
        return controller.get();
    }

    /** SkiService on a device with location on and permitted, GPS and a barometer; its web services at loopback. */
    private SkiService serviceWithSensors() {
        for (String service : new String[]{"geocode", "elevation", "openelevation", "metar", "metno"}) {
            System.setProperty("exalocation." + service + ".url", "http://127.0.0.1:1/");
        }
        ReflectionHelpers.setStaticField(SkiDatabase.class, "instance", null); // one database per test's app
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("location_mode", 0).commit();
        shadowLm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(pressureSensor);
        SkiService service = startedService();
        // location mode "fastest" (read when the service renews its location manager): fixes, altitude and speed as often as they come
        app().sendBroadcast(new Intent("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"));
        idle(0);
        // GPS switched on: the service starts its speed sensing
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return service;
    }

    private static float pressureAt(double altitude) {
        return (float) (1013.25 * Math.pow(1 - altitude / 44330.0, 5.255));
    }

    /** One fix 5 s after the last, as GpsManager receives it: pressure, NMEA GGA and RMC, a GPS location with speed. */
    private void fix(double altitude, float speed) {
        double lat = LAT0 + fixIndex * STEP;
        String t = String.format("12%02d%02d.00", (fixIndex * 5) / 60, (fixIndex * 5) % 60);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(pressureSensor, new float[]{pressureAt(altitude)}).build());
        String la = SkiServiceTest.coordinate(lat, 2);
        String lo = SkiServiceTest.coordinate(LON0, 3);
        shadowLm.simulateNmeaMessage(SkiServiceTest.nmea("GPGGA," + t + "," + la + ",N," + lo + ",E,1,09,0.9,"
                + String.format(Locale.US, "%.1f", altitude) + ",M,0.0,M,,"), 0);
        shadowLm.simulateNmeaMessage(SkiServiceTest.nmea("GPRMC," + t + ",A," + la + ",N," + lo + ",E,10.0,0.0,101226,,,A"), 0);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(LON0);
        l.setSpeed(speed);
        l.setAccuracy(5f);
        l.setAltitude(altitude);
        l.setTime(System.currentTimeMillis());
        shadowLm.simulateLocation(l);
        fixIndex++;
        idle(5);
    }

    /** NMEA warm-up: the parser trusts the fixes after 15 sentences. */
    private void warmUp(double altitude) {
        for (int i = 0; i < 10; i++) {
            fix(altitude, 0f);
        }
    }

    @Test
    public void altitudeCardOpensTheStatusPanelWhoseTogglesResetTheirSource() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = open(null);
        RecyclerView cards = activity.findViewById(R.id.cards_list);
        cards.findViewHolderForAdapterPosition(3).itemView.performClick();

        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof StatusDialog);
        assertTrue(panel.isShowing());

        CheckBox gps = panel.findViewById(R.id.checkBox_location);
        boolean wasOn = SettingsPrefs.isGpsAltitudeEnabled(activity);
        gps.setChecked(!wasOn);
        gps.performClick(); // a click toggles it back: the panel reads the box after the click
        assertEquals(gps.isChecked(), SettingsPrefs.isGpsAltitudeEnabled(activity));
        boolean reset = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            reset |= "com.dranotia.skitracker.resetgps".equals(sent.getAction());
        }
        assertTrue(reset);

        panel.findViewById(R.id.dismissButton).performClick();
        assertTrue(!panel.isShowing());
    }
}
