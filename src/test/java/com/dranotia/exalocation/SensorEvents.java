package com.dranotia.exalocation;

import android.location.Location;

import com.dranotia.exalocation.managers.AltitudeReceiver;

import java.util.ArrayList;
import java.util.List;

import config.PressureSource;
import gps.GpsFix;
import gps.SpeedSample;
import gps.WeatherData;
import measurement.AltitudeReading;
import playservices.ResolutionLauncher;
import sensors.AltitudeTracker;
import sensors.AnalyticsListener;
import sensors.ConsentListener;
import sensors.LocationCallback;
import sensors.SensorCallback;
import sensors.UsageListener;

/** Records what the location stack reports, as SkiService would receive it. */
class SensorEvents implements AltitudeTracker, LocationCallback, ConsentListener, UsageListener, SensorCallback, AnalyticsListener {
    final List<String> events = new ArrayList<>();
    final List<GpsFix> fixes = new ArrayList<>();
    final List<Location> locations = new ArrayList<>();
    float lastSpeed = -1;
    double lastElevation = -9999;
    double lastPressure = -1;
    PressureSource lastPressureSource;
    double lastBaroAltitude = -9999;
    WeatherData weather;
    String address;

    final AltitudeReceiver receiver = new AltitudeReceiver(this) {
        @Override
        public void onAltitudeUpdate(AltitudeReading model) {
            events.add("altitudeUpdate");
        }
    };

    @Override public void onAverageAltitudeChanged(float altitude) { events.add("altitude " + altitude); }
    @Override public void onHighestAltitudeChanged(float altitude) { events.add("highest " + altitude); }
    @Override public void onLowestAltitudeChanged(float altitude) { events.add("lowest " + altitude); }
    @Override public void onNetworkElevation(double elevation) { lastElevation = elevation; events.add("networkElevation"); }
    @Override public void onElevationLost() { events.add("elevationLost"); }
    @Override public void onFusedLocation(Location location) { locations.add(location); }
    @Override public void onNmeaLocationChanged(GpsFix fix) { fixes.add(fix); }
    @Override public void onLostFix() { events.add("lostFix"); }
    @Override public void onWeakSignal() { events.add("weakSignal"); }
    @Override public void onGoodSignal() { events.add("goodSignal"); }
    @Override public void onGpsEnabled() { events.add("gpsEnabled"); }
    @Override public void onGpsDisabled() { events.add("gpsDisabled"); }
    @Override public void onNetworkEnabled() { events.add("networkEnabled"); }
    @Override public void onNetworkDisabled() { events.add("networkDisabled"); }
    @Override public void onLocationSourceChanged(String source) { events.add("source " + source); }
    @Override public void onSensorsStart() { events.add("sensorsStart"); }
    @Override public void showResolution(ResolutionLauncher launcher) { events.add("resolution"); }
    @Override public void onLocationLost() { events.add("locationLost"); }
    @Override public void onSensorStatus(status.SensorStatus status) { events.add("status " + status); }
    @Override public void onVelocityChanged(SpeedSample sample, SpeedSample previous, float value) { lastSpeed = value; }
    @Override public void onGpsAltitudeChanged(float altitude) { events.add("gpsAltitude " + altitude); }
    @Override public void onPressureReading(double pressure, PressureSource source) { lastPressure = pressure; lastPressureSource = source; }
    @Override public void onWeatherData(WeatherData weather) { this.weather = weather; }
    @Override public void onPressureUpdate(double altitude, boolean hasSensor) { lastBaroAltitude = altitude; }
    @Override public void onAddressChanged(String address) { this.address = address; }
}
