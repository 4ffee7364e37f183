package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.dranotia.exalocation.managers.ReverseGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webstubs.GeocodingStub;

@RunWith(RobolectricTestRunner.class)
public class ReverseGeocoderTest {

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void placeNameComesFromTheWebWhenGeocoderHasNone() throws Exception {
        System.setProperty("exalocation.geocode.url", GeocodingStub.start() + "/maps/api/geocode/json");
        SensorEvents sink = new SensorEvents();
        ReverseGeocoder geocoder = new ReverseGeocoder(RuntimeEnvironment.getApplication(), sink);

        Location l = new Location("gps");
        l.setLatitude(46.97);
        l.setLongitude(11.01);
        geocoder.requestAddress(l);
        waitFor(() -> sink.address != null);

        assertEquals("Sölden, AT", sink.address);
    }
}
