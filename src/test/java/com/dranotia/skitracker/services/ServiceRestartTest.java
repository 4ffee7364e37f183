package com.dranotia.skitracker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.receivers.ServiceRestarterBroadcastReceiver;
import com.dranotia.skitracker.utils.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.session.RoutePoint;
import app.session.SkiSession;
import app.session.TrackingValues;
import storage.SkiDatabase;

@RunWith(RobolectricTestRunner.class)
public class ServiceRestartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // one SkiDatabase and one repair run per process; each test has a fresh app
        Field instance = SkiDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field started = Class.forName("com.dranotia.skitracker.utils.TripRepairThread").getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        System.setProperty("exalocation.geocode.url", "http://127.0.0.1:1/geocode");
        SkiServiceTest.goOffline(app);
    }

    @Test
    public void restarterStartsTheServiceAndTheRepairFillsMissingVerticals() throws Exception {
        SkiDatabase db = SkiDatabase.getInstance(app);
        long id = 1700000000000L;
        db.insertSkiSession(new SkiSession(id, "old", "", 0, 40, 20, 1000, 500, 1500, 3600000, 1800000, 900000,
                900000, 2100, 1900, 1, 1, 10, -1, -1, -1, 0, 0L));
        double[] altitudes = {2000, 2100, 2050, 1900, 1950};
        for (int i = 0; i < altitudes.length; i++) {
            db.insertRoutePoint(new RoutePoint(id, 47 + i * 0.001, 11, id + i * 10000L, altitudes[i], 20, 30, id, 0));
        }
        // set when the database was upgraded: old sessions have no verticals yet
        SettingsPrefs.setVerticalUpgrade(app, 1);

        new ServiceRestarterBroadcastReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SkiService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(SkiService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 100 && SettingsPrefs.getVerticalUpgrade(app) != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, SettingsPrefs.getVerticalUpgrade(app));
        SkiSession repaired = db.loadSkiSession(id);
        assertEquals(150f, repaired.getVerticalUphill(), 0.01f);
        assertEquals(200f, repaired.getVerticalDownhill(), 0.01f);
        assertEquals(350f, repaired.getVerticalTotal(), 0.01f);
    }

    /** The service the restarter started, as the system creates it and hands it the restarter's intent. */
    private SkiService restarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        return Robolectric.buildService(SkiService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void aRecordingKilledMidWayGoesOnAfterTheRestarterRuns() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SkiService service = Robolectric.buildService(SkiService.class,
                new Intent(app, SkiService.class).putExtra("start_measurement", true)).create().startCommand(0, 1).get();
        assertTrue(service.isRecordingActive());

        // the app's task is removed while recording: the service sends its restarter a broadcast; the system
        // ends the process (no onDestroy), and the restarter runs
        service.onTaskRemoved(null);
        shadowOf(Looper.getMainLooper()).idle();
        service = restarted();
        assertTrue(service.isRecordingActive());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // killed again, then the device restarts
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restarted().isRecordingActive());
    }

    /** The last notice of a recording the system ended (PowerSaverDialog's terminated mode, with its "send us the log" row). */
    private AlertDialog terminatedNotice() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView contact = shown.get(i).findViewById(R.id.contactText);
            if (contact != null && contact.getText().toString().equals(app.getString(R.string.send_us_log_mail_please))) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    @Test
    public void aRecordingTheServiceCouldNotKeepIsEndedAndToldOnceInTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(terminatedNotice()); // a normal start: no notice

        // the stored state says a recording goes on, and the location permission is not granted
        long id = 1700000000000L;
        SkiDatabase.getInstance(app).saveTrackingValues(new TrackingValues(0, id, 47, 11, id, true));
        new ServiceRestarterBroadcastReceiver().onReceive(app, new Intent());
        assertFalse(restarted().isRecordingActive());
        assertFalse(SkiDatabase.getInstance(app).getTrackingValues().isMeasuring());

        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog notice = terminatedNotice();
        assertNotNull(notice);
        assertTrue(notice.isShowing());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.contactTableRow).getVisibility());
        // OK closes it; the other button sends the report
        assertEquals("OK", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(notice.getContext().getString(R.string.email_error_report),
                notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(!notice.isShowing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(notice, terminatedNotice()); // told once
    }
}
