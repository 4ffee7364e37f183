package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dranotia.exalocation.enums.AddressUpdateInterval;
import com.dranotia.exalocation.enums.GpsAltitudeUpdateInterval;
import com.dranotia.exalocation.enums.GpsUpdateInterval;
import com.dranotia.exalocation.enums.NmeaUpdateInterval;
import com.dranotia.exalocation.managers.GpsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import gps.GpsFix;
import measurement.AltitudeReading;

@RunWith(RobolectricTestRunner.class)
public class GpsManagerTest {

    private ShadowLocationManager shadowLm;
    private SensorEvents sink;
    private AltitudeReading reading;
    private GpsManager gps;

    @Before
    public void setUp() {
        System.setProperty("exalocation.geocode.url", "http://127.0.0.1:1/geocode");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowLm = shadowOf(lm);
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sink = new SensorEvents();
        reading = new AltitudeReading();
        gps = new GpsManager(app, reading, sink.receiver, GpsUpdateInterval.FASTEST, NmeaUpdateInterval.FASTEST,
                GpsAltitudeUpdateInterval.FASTEST, AddressUpdateInterval.BATTERY_SAVE, sink, sink, sink, sink, sink, sink);
        gps.setSpeedEnabled(true);
        gps.startGps();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X", body, sum);
    }

    private void feedGoodFixes(int count, String hdop) {
        for (int i = 0; i < count; i++) {
            String t = String.format("1200%02d.00", i);
            shadowLm.simulateNmeaMessage(nmea("GPRMC," + t + ",A,4702.8200,N,01123.4500,E,10.0,90.0,101226,,,A"), 0);
            shadowLm.simulateNmeaMessage(nmea("GPGGA," + t + ",4702.8200,N,01123.4500,E,1,09," + hdop + ",2105.4,M,47.3,M,,"), 0);
            idle();
        }
    }

    /** A GPS location with speed, good enough for a speed sample. */
    private static Location gpsLocation() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(47.05);
        l.setLongitude(11.39);
        l.setSpeed(12.5f);
        l.setAccuracy(6f);
        l.setAltitude(2100);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void nmeaSentencesBecomeFixesWithAltitudeAndHdop() {
        feedGoodFixes(20, "0.9");

        assertTrue(sink.fixes.size() > 0);
        GpsFix fix = sink.fixes.get(sink.fixes.size() - 1);
        assertEquals(47.047, fix.getLatitude(), 1e-3);
        assertEquals(11.3908, fix.getLongitude(), 1e-3);
        assertEquals(2105.4f, fix.getAltitude(), 0.01f);
        assertEquals(0.9, fix.getHdop(), 1e-6);
        assertEquals(9, fix.getSatellites());
        assertEquals(2105.4f, reading.getGpsAltitude(), 0.01f);
        assertEquals(47.047, reading.getLatitude(), 1e-3);
        // the GPS altitude reading goes to onGpsAltitudeChanged
        assertTrue(sink.events.contains("gpsAltitude 2105.4"));
    }

    @Test
    public void poorNmeaFixIsReportedAsWeakSignal() {
        feedGoodFixes(20, "0.9");
        assertTrue(!sink.events.contains("weakSignal"));

        for (int i = 30; i < 33; i++) {
            String t = String.format("1200%02d.00", i);
            shadowLm.simulateNmeaMessage(nmea("GPGGA," + t + ",4702.8200,N,01123.4500,E,1,04,12.5,2105.4,M,47.3,M,,"), 0);
            idle();
        }
        assertTrue(sink.events.contains("weakSignal"));
    }

    @Test
    public void locationFixReachesListenersWithPositionSpeedAndAccuracy() {
        feedGoodFixes(20, "0.9");

        shadowLm.simulateLocation(gpsLocation());
        idle();

        Location got = sink.locations.get(sink.locations.size() - 1);
        assertEquals(47.05, got.getLatitude(), 1e-9);
        assertEquals(6f, got.getAccuracy(), 0f);
        assertEquals(12.5f, sink.lastSpeed, 0f);
    }

    @Test
    public void speedSamplesStoppingForAMinuteRestartTheGpsUnlessItWasStopped() {
        feedGoodFixes(20, "0.9");
        Location l = gpsLocation();
        shadowLm.simulateLocation(l);
        idle();
        sink.events.clear();

        // no sample for a minute: the GPS is started again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(sink.events.contains("sensorsStart"));

        sink.events.clear();
        shadowLm.simulateLocation(l);
        idle();
        gps.stopAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(sink.events.contains("sensorsStart"));
    }

    @Test
    public void turningGpsOffIsReported() {
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertTrue(sink.events.contains("gpsDisabled"));
        shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertTrue(sink.events.contains("gpsEnabled"));
    }
}
