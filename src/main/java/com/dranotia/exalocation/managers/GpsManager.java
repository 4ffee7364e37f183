/*
 * Merges fixes from the platform GPS and network providers, a Play Services fused client and an
 * NMEA sentence parser, and turns them into position, altitude, speed and address updates for
 * several listeners. The constructor connects the fused client, builds the parser, registers the
 * providers, and then creates the speed source and the geocoder. Platform and fused fixes enter
 * onLocationChanged, which handles the fallback timer, speed, fused altitude and address requests,
 * in that order. NMEA results arrive through onGoodFix and onPoorFix. The fusedActive flag decides
 * which source publishes altitude, and a one-shot timer reports a weak signal when no accepted fix
 * cancels it in time.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import sensors.AltitudeTracker;
import sensors.AnalyticsListener;
import sensors.ConsentListener;
import sensors.SensorCallback;
import sensors.LocationCallback;
import sensors.UsageListener;
import gps.GpsFix;
import gps.SpeedSample;
import playservices.ConnectionCallbacks;
import playservices.LocationClient;
import playservices.LocationClientImpl;
import playservices.ResolutionCallbacks;
import playservices.ResolutionLauncher;
import com.dranotia.exalocation.enums.AddressUpdateInterval;
import com.dranotia.exalocation.enums.GpsAltitudeUpdateInterval;
import com.dranotia.exalocation.enums.GpsUpdateInterval;
import com.dranotia.exalocation.enums.NmeaUpdateInterval;
import measurement.AltitudeReading;
import utils.AltitudeSmoother;
import utils.FixFilter;

/**
 * Acts as the connection callback for the fused client, the platform location listener, the speed
 * source listener, the NMEA parser callback and the geocoder's address listener, so every source
 * reports back into this one object.
 */
public class GpsManager implements ConnectionCallbacks, LocationListener, SpeedSource.SpeedListener,
        NmeaParser.NmeaCallback, AnalyticsListener {

    private LocationClient playServices;

    /**
     * Passed to NmeaParser as its HDOP limit; hasGoodNmea writes the same limit as the literal 6,
     * so changing this field alone does not change that check.
     */
    private final int maxHdop = 6;
    /**
     * Passed to NmeaParser at construction; hasGoodNmea separately requires more than 15 counted
     * sentences, written as a literal.
     */
    private final int firstSentencesToReject = 15;

    // 30m accuracy for valid
    private final int maxAccuracy = 30;

    /**
     * Delay before a pending fallback timer calls onWeakSignal; an accepted fix restarts it by
     * cancelling and rescheduling.
     */
    private final int timerDelayMs = 12000;

    /**
     * The 20 s windows in isNmeaStarting, isFixExpired and isFusedStale are written as literals
     * and do not read this field.
     */
    private final int staleFixMs = 20000;

    private LocationManager locationManager;
    private boolean active;
    private boolean speedEnabled;
    private boolean reportEnabled;
    private boolean debugEnabled;
    /**
     * Set the first time a fused altitude is published and cleared by the first accepted NMEA fix
     * after that; each change notifies statusListener with "fused" or "nmea".
     */
    private boolean fusedActive;

    /**
     * These flags guard each registration so that repeated calls to startProviders, startGps or
     * startNetwork register only once; stopUpdates clears the GPS and network flags and stopAll
     * clears the NMEA and fused-listener flags.
     */
    private boolean started;
    private boolean gpsRequested;
    private boolean networkRequested;
    private boolean nmeaRegistered;
    private boolean fusedListenerAdded;

    /**
     * When true, each qualifying fused fix resets the NMEA reader and is re-sent to trackingSink
     * as an NMEA-style fix.
     */
    private boolean nmeaResetEnabled = true;

    /**
     * True after onWeakSignal has been sent and before the matching onGoodSignal, so neither
     * callback repeats while the state is unchanged.
     */
    private boolean offlineFired;

    private NmeaParser nmeaParser;

    private SpeedSource speedSource;
    /**
     * OR-ed with fusedActive in isFusedActive, so when true every fused-path check behaves as if
     * fused were the active source.
     */
    private boolean sensorOverride;
    /**
     * Shared by the fused and NMEA altitude paths, so the altitude interval limits how often the
     * two together publish, not each one separately.
     */
    private long lastAltitudeTime;
    private ReverseGeocoder geocoder;
    /**
     * Updated only in onAddressChanged, so until an address comes back every incoming fix asks for
     * one again.
     */
    private long lastAddressTime;
    /**
     * Null whenever no timer is pending; startFallbackTimer and cancelFallbackTimer rely on that.
     */
    private Timer fallbackTimer;
    private AltitudeSmoother altitudeFilter = new AltitudeSmoother(10000);
    /**
     * Consulted in onGoodFix only while fused is active, to decide whether an NMEA fix may take
     * back control.
     */
    private FixFilter fixFilter = new FixFilter(60_000, 45_000L, 1 * 5);
    private AltitudeReading locationModel;
    private AltitudeReceiver altitudeReceiver;


    private GpsUpdateInterval gpsSettings;
    private NmeaUpdateInterval nmeaSettings;
    private GpsAltitudeUpdateInterval altitudeSettings;
    private AddressUpdateInterval addressSettings;
    private AltitudeTracker altitudeSink;
    private LocationCallback trackingSink;
    private ConsentListener statusListener;
    private UsageListener uiCallback;
    private Context context;
    private SensorCallback speedCallback;
    private AnalyticsListener downstream;

    /**
     * Order matters here: playServices must exist before startProviders calls connect, and the
     * parser must exist before startProviders registers its listener and starts it.
     */
    public GpsManager(Context context, AltitudeReading locationModel, AltitudeReceiver altitudeReceiver, GpsUpdateInterval gpsSettings, NmeaUpdateInterval nmeaSettings, GpsAltitudeUpdateInterval altitudeSettings, AddressUpdateInterval addressSettings, AltitudeTracker altitudeSink, LocationCallback trackingSink, ConsentListener statusListener, UsageListener uiCallback, SensorCallback speedCallback, AnalyticsListener downstream ) {
        this.context = context;
        this.locationModel = locationModel;
        this.altitudeReceiver = altitudeReceiver;
        this.gpsSettings = gpsSettings;
        this.nmeaSettings = nmeaSettings;
        this.altitudeSettings = altitudeSettings;
        this.addressSettings = addressSettings;
        this.altitudeSink = altitudeSink;
        this.trackingSink = trackingSink;
        this.statusListener = statusListener;
        this.uiCallback = uiCallback;
        this.speedCallback = speedCallback;
        this.downstream = downstream;

        // Passes this as the ConnectionCallbacks, so a successful connection leads to onConnected
        // and the settings check.
        playServices = new LocationClientImpl(this);
        createNmeaParser();
        startProviders();

        createSpeedTracker();

        createGeocoder();
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestPlayServices();
    }

    @Override
    public void onConnectionSuspended(int cause) { }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            if (debugEnabled)
                Log.d("GPSManager", "Location Received:" + location.toString());

            long now = System.currentTimeMillis();

            // The timer step runs first, so a good fused fix clears the weak-signal state before
            // speed and altitude are handled.
            onFixReceived(location);

            handleSpeed(location, now);

            handleFusedAltitude(location, now);

            requestAddressIfDue(location, now);
        }
    }

    /**
     * Uses a fix's speed only if its accuracy is present, nonzero and at most maxAccuracy. It then
     * needs good NMEA, an active fused source, or an expired NMEA fix. Example: HDOP 8, fused
     * inactive and the last NMEA fix 5 s old fails all three, so it returns early and pushes no
     * sample.
     */
    private void handleSpeed(Location location, long now) {
        if (location.hasSpeed() && location.hasAccuracy() && location.getAccuracy() != 0 && location.getAccuracy() <= maxAccuracy) {
            if (!hasGoodNmea() && !isFusedActive() && !isFixExpired(now))
                return;
            if (speedEnabled && locationModel.isLocationReady()) {
                speedSource.push(new SpeedSample(location.getSpeed(), now));
            }
        }
    }

    /**
     * Sends every fix, including network ones, to trackingSink, but takes altitude only from good
     * FUSED_PROVIDER fixes. It publishes when fused is active, NMEA has expired, or NMEA DOP is
     * stale, provided the user allows network location data.
     */
    private void handleFusedAltitude(Location location, long now) {
        if (trackingSink != null) {
            trackingSink.onFusedLocation(location);

            if (isGoodAltitudeFix(location) && location.getProvider().equals(LocationManager.FUSED_PROVIDER)) {

                if (isFusedActive() || isFixExpired(now) || isFusedStale(now)) {
                    if (!ServicesManager.getInstance().getLocationServicesManager().haveUserDisabledLocationNetworkData()) {
                        // Smoothing runs before the interval check, so every qualifying fix feeds
                        // the smoother even when nothing is published.
                        float altitudeAverage = altitudeFilter.smooth((float) location.getAltitude());
                        if (isAltitudeDue(now))
                        {
                            // The first fused altitude publication switches the source to fused.
                            if (!fusedActive) {
                                fusedActive = true;
                                if (statusListener != null)
                                    statusListener.onLocationSourceChanged("fused");
                            }
                            if (debugEnabled)
                                Log.d("ExaLocationAltitude", location.getProvider() + ": " + location.getAltitude() + " acc:" + location.getAccuracy() + " avg:" + altitudeAverage);

                            altitudeSink.onGpsAltitudeChanged((float)altitudeAverage);

                            locationModel.setGpsAltitude(altitudeAverage);

                            altitudeReceiver.onAltitudeUpdate(locationModel);

                            lastAltitudeTime = System.currentTimeMillis();
                        }
                    }
                }
                // Separate from the altitude branch: it runs even when altitude was not due or
                // network data was refused, and feeds the fused fix into the NMEA pipeline.
                if (isFusedActive() || isFixExpired(now)) {
                    if (nmeaResetEnabled) {
                        nmeaParser.resetReader();
                        GpsFix model = nmeaParser.fromLocation(location);
                        trackingSink.onNmeaLocationChanged(model);
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (statusListener != null)
                statusListener.onGpsDisabled();
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (statusListener != null)
                statusListener.onNetworkDisabled();
        }
    }

    /**
     * Each call without fine-location permission broadcasts a permission request. The start and
     * stop methods call it, so repeated calls can send several broadcasts.
     */
    private boolean hasLocationPermission() {
        // Permission is missing — ask for it
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Intent intentPermission = new Intent("com.dranotia.skitracker.REQUEST_GPS_PERMISSION");
            context.sendBroadcast(intentPermission);
            return false;
        } else
            return true;
    }

    // True while no NMEA fix has arrived yet and the parser started less than 20 s ago.
    private boolean isNmeaStarting(long now) {
        return nmeaParser.getLastValidTime() == 0 && System.currentTimeMillis() - nmeaParser.getStartTime() < 20_000;
    }

    /**
     * Before the first valid NMEA fix, getLastValidTime is 0. Inside the 20 s start window this is
     * false; after it, now minus 0 exceeds 20000, so it becomes true. Once there is a fix at time
     * t, it becomes true at t+20000.
     */
    private boolean isFixExpired(long now) {
        return !isNmeaStarting(now) && now-nmeaParser.getLastValidTime() >= 20_000;
    }

    /**
     * Both conditions must hold: HDOP at most 6 and more than 15 sentences counted.
     */
    private boolean hasGoodNmea() {
        return nmeaParser.getLastHdop() <= 6 && nmeaParser.getSentenceCount() > 15;
    }

    /**
     * The setting is in seconds; for example, 5 means at least 5000 ms since the last altitude.
     * Because lastAltitudeTime starts at 0, the first check passes.
     */
    private boolean isAltitudeDue(long now) {
        return now - lastAltitudeTime >= (altitudeSettings.getNumericType() * 1000);
    }

    /**
     * True once the start window is over, the parser reports inaccurate DOP, and at least 20 s
     * have passed since getLastWrongDopTime.
     */
    private boolean isFusedStale(long now) {
        return !isNmeaStarting(now) && !nmeaParser.isDopAccurate() && (now - nmeaParser.getLastWrongDopTime() >= 20_000);
    }

    /**
     * An accuracy of 0 or an altitude of exactly 0 counts as missing, as does accuracy above
     * maxAccuracy.
     */
    private boolean isGoodAltitudeFix(Location location) {
        if (location!=null && location.hasAccuracy() && location.getAccuracy() != 0 && location.getAccuracy() <= maxAccuracy && location.hasAltitude() && location.getAltitude() != 0)
            return true;
        return false;
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            if (statusListener != null)
                statusListener.onGpsEnabled();
        }
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            if (statusListener != null)
                statusListener.onNetworkEnabled();
        }
    }

    @Override
    public void onPoorFix() {
        if (!isFusedActive()) {
            if (!offlineFired) {
                trackingSink.onWeakSignal();
                offlineFired = true;
            }
        }
    }

    @Override
    public void onGoodFix(GpsFix fix, long now) {

        if (!isFusedActive() || fixFilter.accept()) {

            if (fusedActive) {
                fusedActive = false;
                if (statusListener != null)
                    statusListener.onLocationSourceChanged("nmea");
            }

            trackingSink.onNmeaLocationChanged(fix);

            // Cancel then start gives a fresh timeout; start alone would keep the old deadline.
            cancelFallbackTimer();
            if (offlineFired) {
                offlineFired = false;
                trackingSink.onGoodSignal();
            }
            startFallbackTimer();

            locationModel.setLatitude(fix.getLatitude());
            locationModel.setLongitude(fix.getLongitude());

            if (isAltitudeDue(now)) {
                // Gated by the user's GPS-data setting, whereas the fused path checks the
                // network-data setting.
                if (!ServicesManager.getInstance().getLocationServicesManager().haveUserDisabledGpsData()) {
                    if (debugEnabled)
                        Log.d("ExaLocationAltitude", "NMEA: " + fix.getAltitude() + " hdop:" + fix.getHdop());

                    // A non-positive NMEA altitude is published as -9999f to both the sink and the
                    // model.
                    altitudeSink.onGpsAltitudeChanged(fix.getAltitude() <= 0 ? -9999f : fix.getAltitude());

                    locationModel.setGpsAltitude(fix.getAltitude() <= 0 ? -9999f : fix.getAltitude());
                    altitudeReceiver.onAltitudeUpdate(locationModel);

                    lastAltitudeTime = System.currentTimeMillis();
                }

            }
        }
    }

    private void cancelFallbackTimer() {
        if (fallbackTimer != null) {
            fallbackTimer.cancel();
            fallbackTimer = null;
        }
    }

    /**
     * Does nothing while a timer is pending, so calls without a cancel do not push the deadline
     * back. After it fires, the field stays non-null, so nothing is rescheduled until
     * cancelFallbackTimer runs.
     */
    private void startFallbackTimer() {
        if (fallbackTimer == null) {
            fallbackTimer = new Timer();
            fallbackTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the java.util.Timer background thread, not the caller's thread.
                    trackingSink.onWeakSignal();
                    offlineFired = true;
                }
            }, timerDelayMs);
        }
    }

    @Override
    public void onSpeedUpdate(SpeedSample previous, SpeedSample current, float speedInMps) {
        speedCallback.onVelocityChanged(current, previous, speedInMps);
    }

    @Override
    public void onRestartRequested() {
        if (isGpsEnabled())
            startGps();
    }

    /**
     * Only a good fix that is not from the network, arriving while fused is active, cancels the
     * timer and clears the weak-signal state. In every case it then makes sure a timer is pending.
     */
    private void onFixReceived(Location location) {
        if (isFusedActive() && isGoodAltitudeFix(location) && !location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
            cancelFallbackTimer();
            if (offlineFired) {
                trackingSink.onGoodSignal();
                offlineFired = false;
            }
        }

        startFallbackTimer();
    }

    /**
     * The interval is in seconds; a setting of 60 allows a request once 60000 ms have passed since
     * the last delivered address.
     */
    private void requestAddressIfDue(Location location, long now) {

        if (now - lastAddressTime >= addressSettings.getNumericType() * 1000) {
            geocoder.requestAddress(location);
        }
    }

    public boolean isFusedActive() {
        return fusedActive || sensorOverride;
    }

    @Override
    public void onAddressChanged(String address) {
        locationModel.setAddress(address);
        if (downstream!=null) {
            lastAddressTime = System.currentTimeMillis();
            downstream.onAddressChanged(address);
        }
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public boolean isSpeedEnabled() { return speedEnabled; }

    public void setSpeedEnabled(boolean speedEnabled) {
        this.speedEnabled = speedEnabled;
    }

    /**
     * Forwarded to the parser when it already exists.
     */
    public void setDebugEnabled(boolean debuggable) {
        this.debugEnabled = debuggable;
        if (nmeaParser != null)
            nmeaParser.setDebugEnabled(debuggable);
    }

    public boolean getReportEnabled() { return reportEnabled; }

    /**
     * The constructor calls this. It reconnects the fused client on each call and registers GPS,
     * network and NMEA at most once each. Both providers use the GPS interval in milliseconds with
     * a minimum distance of 0.
     */
    public void startProviders() {
        if (playServices != null)
            playServices.connect(context);
        if (hasLocationPermission()) {
            if (locationManager == null)
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!gpsRequested) {
                if (locationManager.getAllProviders().contains(locationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, gpsSettings.getNumericType()*1000, 0, this);
                    gpsRequested = true;
                }
            }
            if (!networkRequested) {
                if (locationManager.getAllProviders().contains(locationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(locationManager.NETWORK_PROVIDER, gpsSettings.getNumericType()*1000, 0, this);
                    networkRequested = true;
                }
            }
            if (!nmeaRegistered) {
                // The listener is added before nmeaParser.start, so the parser's listener is in
                // place when it starts.
                locationManager.addNmeaListener(nmeaParser.getNmeaListener());
                nmeaParser.start(locationManager);
                nmeaRegistered = true;
            }
            boolean gpsEnabled = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);
            ServiceGpsManager.getInstance().setGpsEnabled(gpsEnabled);
            ServiceLocationDataManager.getInstance().setLocationDataEnabled(networkEnabled);
        } else {
            ServiceGpsManager.getInstance().setGpsEnabled(false);
            ServiceLocationDataManager.getInstance().setLocationDataEnabled(false);
        }
        // This overwrites the GPS state set above with the provider's enabled state, so the result
        // can be true even when permission is missing.
        if (isGpsEnabled())
            ServiceGpsManager.getInstance().setGpsEnabled(true);
        else
            ServiceGpsManager.getInstance().setGpsEnabled(false);
    }

    /**
     * Unlike startProviders, this schedules the fallback timer, marks the manager started and
     * active, adds the fused listener once and notifies uiCallback; it does not call connect.
     */
    public void startGps() {
        if (hasLocationPermission()) {

            startFallbackTimer();

            started = true;
            active = true;

            if (playServices != null && !fusedListenerAdded) {
                fusedListenerAdded = true;
                // Wraps the fused client's callbacks so that fused fixes follow the same
                // onLocationChanged path as platform fixes. The flag is set first, so the listener
                // is added only once until stopAll.
                playServices.addLocationListener(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        GpsManager.this.onLocationChanged(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        GpsManager.this.onStatusChanged(provider, status, extras);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        GpsManager.this.onProviderEnabled(provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        GpsManager.this.onProviderDisabled(provider);
                    }
                });
            }

            if (locationManager == null)
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!gpsRequested) {
                if (locationManager.getAllProviders().contains(locationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, gpsSettings.getNumericType()*1000, 0, this);
                    gpsRequested = true;
                }
            }
            if (!networkRequested) {
                if (locationManager.getAllProviders().contains(locationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(locationManager.NETWORK_PROVIDER, gpsSettings.getNumericType()*1000, 0, this);
                    networkRequested = true;
                }
            }
            if (!nmeaRegistered) {
                locationManager.addNmeaListener(nmeaParser.getNmeaListener());
                nmeaParser.start(locationManager);
                nmeaRegistered = true;
            }

            if (uiCallback != null) uiCallback.onSensorsStart();

            boolean gpsEnabled = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);
            ServiceGpsManager.getInstance().setGpsEnabled(gpsEnabled);
            ServiceLocationDataManager.getInstance().setLocationDataEnabled(networkEnabled);
        } else {
            ServiceGpsManager.getInstance().setGpsEnabled(false);
            ServiceLocationDataManager.getInstance().setLocationDataEnabled(false);
        }
    }

    public boolean isGpsEnabled() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);
    }

    /**
     * Requires the network provider to be enabled as well. Despite its name, it also registers GPS
     * and NMEA if they are not yet registered, but it does not set started or schedule the
     * fallback timer.
     */
    public void startNetwork() {
        if (hasLocationPermission() && isNetworkEnabled()) {

            active = true;

            if (locationManager == null)
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!gpsRequested) {
                if (locationManager.getAllProviders().contains(locationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, gpsSettings.getNumericType()*1000, 0, this);
                    gpsRequested = true;
                }
            }
            if (!networkRequested) {
                if (locationManager.getAllProviders().contains(locationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(locationManager.NETWORK_PROVIDER, gpsSettings.getNumericType()*1000, 0, this);
                    networkRequested = true;
                }
            }
            if (!nmeaRegistered) {
                locationManager.addNmeaListener(nmeaParser.getNmeaListener());
                nmeaParser.start(locationManager);
                nmeaRegistered = true;
            }

            if (uiCallback != null) uiCallback.onSensorsStart();
        }
    }

    /**
     * Removes only the platform GPS and network registrations made with this listener and clears
     * their flags so a later start registers again; the NMEA listener and the fused client stay in
     * place.
     */
    public void stopUpdates() {
        if (locationManager != null) {
            if (hasLocationPermission()) {
                locationManager.removeUpdates(this);
                gpsRequested = false;
                networkRequested = false;
            }
        }
    }

    /**
     * Disconnects the fused client, removes the NMEA listener and stops speed tracking. Platform
     * provider updates stay registered; stopUpdates removes those.
     */
    public void stopAll() {
        if (playServices != null) {
            playServices.disconnect();
            fusedListenerAdded = false;
        }
        if (locationManager != null) {
            if (hasLocationPermission()) {
                locationManager.removeNmeaListener(nmeaParser.getNmeaListener());
                nmeaRegistered = false;
            }
        }

        speedSource.stop();
        started = false;
        active = false;
    }

    /**
     * Three outcomes: resolution needed goes to the UI, success starts GPS, and unavailable starts
     * GPS if the provider is on, otherwise it broadcasts the no-GPS action.
     */
    private void requestPlayServices() {
        playServices.checkSettings(gpsSettings, new ResolutionCallbacks() {
            @Override
            public void onResolutionRequired(final ResolutionLauncher launcher) {
                uiCallback.showResolution(launcher);
            }

            @Override
            public void onUnavailable() {
                if (isGpsEnabled()) {
                    startGps();
                } else {
                    final Intent intent = new Intent("com.dranotia.skitracker.NO_GPS_DIALOG");
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onSuccess() { startGps(); }
        });
    }

    private void createGeocoder() {
        geocoder = new ReverseGeocoder(context, this);
    }

    /**
     * The parser gets the NMEA update setting, the reject count and the HDOP limit, and reports
     * back through this object's NmeaCallback methods.
     */
    private void createNmeaParser() {
        nmeaParser = new NmeaParser(nmeaSettings.getNumericType(), firstSentencesToReject, maxHdop, this);
    }

    private void createSpeedTracker() {
        // Speed results come back through onSpeedUpdate and onRestartRequested.
        speedSource = new SpeedSource(this);
    }

}
