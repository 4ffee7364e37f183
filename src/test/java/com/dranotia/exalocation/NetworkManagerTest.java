package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.dranotia.exalocation.managers.BarometerManager;
import com.dranotia.exalocation.managers.NetworkManager;

import config.PressureSource;
import measurement.AltitudeReading;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import webstubs.ElevationStub;
import webstubs.MetNoStub;
import webstubs.MetarStub;
import webstubs.OpenElevationStub;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SensorEvents sink;
    private AltitudeReading reading;
    private BarometerManager baro;
    private NetworkManager network;
    private Sensor pressure;
    private SensorManager sm;

    @Before
    public void setUp() {
        System.setProperty("exalocation.elevation.url", ElevationStub.start() + "/tile/");
        System.setProperty("exalocation.openelevation.url", OpenElevationStub.start() + "/api/v1/lookup");
        System.setProperty("exalocation.metno.url", MetNoStub.start() + "/weatherdata/locationforecast/2.0/complete");
        System.setProperty("exalocation.metar.url", MetarStub.start() + "/api/data/metar");
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(pressure);
        sink = new SensorEvents();
        reading = new AltitudeReading();
        baro = new BarometerManager(app, reading, sink.receiver, sink, sink, true);
        baro.setLocalConfig(new BarometerManager.SamplingConfig(0));
        baro.start();
        network = new NetworkManager(app, baro, reading, sink.receiver, sink, sink, sink);
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void networkElevationForThePosition() throws Exception {
        network.checkForAltitude(at(45.9766, 7.6585));
        ReverseGeocoderTest.waitFor(() -> sink.lastElevation > -9999);

        assertEquals(4480, sink.lastElevation, 2);
        assertEquals(4480, reading.getNetworkAltitude(), 2);
    }

    @Test
    public void weatherConditionsForThePosition() throws Exception {
        network.checkForWeatherConditions(at(47.27, 11.40), true);
        ReverseGeocoderTest.waitFor(() -> sink.weather != null);

        assertEquals(6.0, sink.weather.getTemperature(), 0.05);
        assertEquals(1024.3, sink.weather.getPressure(), 1e-9);
        assertEquals(72, sink.weather.getHumidity());
    }

    @Test
    public void seaLevelPressureFromWeatherCalibratesTheBarometer() throws Exception {
        network.checkForPressure(at(47.27, 11.40), PressureSource.NETWORK_SEA_LEVEL);
        ReverseGeocoderTest.waitFor(() -> sink.lastPressureSource == PressureSource.NETWORK_SEA_LEVEL);
        assertEquals(1024, sink.lastPressure, 1e-6);

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, new float[]{780f}).build());
        assertEquals(SensorManager.getAltitude(1024f, 780f), reading.getBarometerAltitude(), 0.01f);
    }
}
