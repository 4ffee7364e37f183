package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.weather.MetarClient;
import com.dranotia.exalocation.managers.BarometerManager;

import config.PressureSource;
import measurement.AltitudeReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import webstubs.MetarStub;

@RunWith(RobolectricTestRunner.class)
public class BarometerManagerTest {

    @Test
    public void altitudeFromPressureWithSeaLevelPressureFromWeather() throws Exception {
        System.setProperty("exalocation.metar.url", MetarStub.start() + "/api/data/metar");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sm).addSensor(pressure);
        SensorEvents sink = new SensorEvents();
        AltitudeReading reading = new AltitudeReading();
        BarometerManager baro = new BarometerManager(RuntimeEnvironment.getApplication(), reading, sink.receiver, sink, sink, true);
        baro.setLocalConfig(new BarometerManager.SamplingConfig(0));
        baro.start();
        assertTrue(shadowOf(sm).hasListener(baro, pressure));

        // waiting for the sea-level pressure: the reading is passed on, no altitude yet
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, new float[]{780f}).build());
        assertEquals(780.0, sink.lastPressure, 1e-3);
        assertEquals(PressureSource.SENSOR, sink.lastPressureSource);
        assertEquals(-9999, reading.getBarometerAltitude(), 0f);

        float qnh = MetarClient.findNearestPressure("SkiTracker test", 47.27, 11.40);
        baro.setSeaLevelPressure(qnh);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, new float[]{780f}).build());

        float expected = SensorManager.getAltitude(1024f, 780f);
        assertEquals(expected, reading.getBarometerAltitude(), 0.01f);
        assertEquals(expected, sink.lastBaroAltitude, 0.01);
        assertTrue(sink.events.contains("altitudeUpdate"));
    }
}
