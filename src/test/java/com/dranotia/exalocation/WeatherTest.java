package com.dranotia.exalocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.weather.MetNoForecast;
import app.weather.MetarClient;
import gps.WeatherData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webstubs.MetNoStub;
import webstubs.MetarStub;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @BeforeClass
    public static void services() {
        System.setProperty("exalocation.metno.url", MetNoStub.start() + "/weatherdata/locationforecast/2.0/complete");
        System.setProperty("exalocation.metar.url", MetarStub.start() + "/api/data/metar");
    }

    @Test
    public void forecastForThePositionAndAltitude() throws Exception {
        WeatherData w = MetNoForecast.fetchForecast("SkiTracker test", 47.26, 11.39, 2000);

        assertEquals(6.0 - 13.0, w.getTemperature(), 0.05);
        assertEquals(1024.3, w.getPressure(), 1e-9);
        assertEquals(72, w.getHumidity());
        assertEquals(-11.2, w.getDewPoint(), 0.2);
        assertEquals(0.0, w.getPrecipitation(), 1e-9);
    }

    @Test
    public void nearestMetarStationAndItsSeaLevelPressure() {
        WeatherData w = MetarClient.findNearest("SkiTracker test", 47.40, 11.60);

        assertEquals(47.2602, w.getLatitude(), 1e-9);
        assertEquals(-2, w.getTemperature(), 1e-9);
        assertEquals(-6, w.getDewPoint(), 1e-9);
        assertEquals(1024f, MetarClient.findNearestPressure("SkiTracker test", 47.40, 11.60), 0f);
        assertNull(MetarClient.findNearest("SkiTracker test", 0.0, 0.0));
    }
}
