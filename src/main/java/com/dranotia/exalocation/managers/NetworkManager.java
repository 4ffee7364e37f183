/*
 * Fetches network-derived elevation, sea-level pressure and weather for the device's position and
 * pushes the results to weakly held listeners, the barometer manager and the altitude receiver.
 * onUpdateLocation drives the three check methods; each compares an optional UpdateCondition
 * against the last result's location and time, then either replays the cached value or starts
 * background work: a plain Thread for elevation and AsyncTasks for pressure and weather. Elevation
 * and sea-level pressure each have a busy flag and one pending coordinate slot; requests arriving
 * while busy overwrite that slot and are started when the running load completes. Weather requests
 * made while a weather load runs are dropped, and isOnline caches connectivity for three seconds.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import app.elevation.ElevationSources;
import app.results.ElevationResult;
import app.sources.CombinedElevationSource;
import gps.WeatherData;
import sensors.AltitudeTracker;
import sensors.SensorCallback;
import measurement.AltitudeReading;
import measurement.UpdateCondition;
import com.dranotia.exalocation.receivers.NetworkStateReceiver;
import config.PressureSource;
import app.weather.MetNoForecast;
import app.weather.MetarClient;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class NetworkManager {

    private final static long INTERVAL_BETWEEN_RETRIES = 3000;

    /**
     * Milliseconds during which isOnline returns its cached answer instead of querying the
     * ConnectivityManager again.
     */
    private final static long NETWORK_CHECK_INTERVAL = 3000;

    private static final String default_user_agent_format = "Mozilla/5.0 (Linux; Android %s; %s Build/%s; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/68.0.3440.91 Mobile Safari/537.36";
    /**
     * Built once when the class loads, from the device's release, model and build id; the tasks
     * use it only when their manager has already been garbage collected.
     */
    private static final String DEFAULT_USER_AGENT = String.format(Locale.US, default_user_agent_format, Build.VERSION.RELEASE, Build.MODEL, Build.ID);

    /**
     * The maximum number of retries for loading data.
     */
    private static final int MAX_LOAD_RETRIES = 3;

    // Dependencies
    private final AltitudeReading reading;
    private final Context context;
    private final BarometerManager barometerManager;
    private final AltitudeReceiver altitudeReceiver;
    /**
     * Listeners are held weakly, so callers must keep their own strong references or callbacks
     * silently stop once the listener is collected.
     */
    private final WeakReference<AltitudeTracker> onAltitudeChangedListener;
    private final WeakReference<SensorCallback> onPressureChangedListener;
    private final WeakReference<SensorCallback> onWeatherConditionsChangedListener;

    // weather and pressure conditions
    private WeatherData weather = null;
    private Location lastWeatherLocation = null;
    private UpdateCondition weatherUpdateCondition = null;
    private boolean isObtainingWeatherConditions;
    /**
     * -1 means no network local pressure has loaded yet; the getter returns it unchanged.
     */
    private double localPressure = -1;
    private long lastLocalPressureUpdate = -1;
    private Location lastLocalPressureLocation = null;
    private UpdateCondition localPressureUpdateCondition = null;
    /**
     * -1 until a positive sea-level pressure arrives; checkForPressure can replay this -1 to the
     * listener when offline.
     */
    private double seaLevelPressure = -1;
    private long lastSeaLevelPressureUpdate = -1;
    private Location lastSeaLevelPressureLocation = null;
    private UpdateCondition seaLevelPressureUpdateCondition = null;

    // elevation
    private CombinedElevationSource sources = null;
    /**
     * Pending [latitude, longitude] to load once the running elevation load completes; a newer
     * request overwrites it, so only the latest is kept.
     */
    private double[] lastLocationToLoadNetworkElevation = null;
    private WeakReference<ErrorListener> onErrorListener;
    /**
     * Set and cleared inside ElevationAPIRunnable.run on the worker thread, around the blocking
     * findElevation call.
     */
    private boolean isLoadingAltitude = false;
    private double[] lastLocationToLoadSeaLevelPressure = null;
    private boolean isLoadingSeaLevelPressure = false;
    /**
     * Start value below the -100 threshold that onNetworkElevationChanged accepts, so it never
     * equals a stored result; it is still passed as the elevation to the pressure and weather
     * sources until a real value arrives.
     */
    private double networkElevation = -9998.0;
    private long lastNetworkElevationUpdate = -1;
    private Location lastNetworkElevationUpdateLocation = null;
    private UpdateCondition networkElevationUpdateCondition = null;
    private NetworkStateReceiver networkStateReceiver;
    private ConnectivityManager connMgr = null;
    /**
     * Zero makes the first isOnline call always query the system, since the elapsed time is far
     * above the interval.
     */
    private long lastNetworkAvailabilityCheck = 0;
    private boolean lastNetworkAvailability = false;

    public NetworkManager(Context context, BarometerManager barometerManager, AltitudeReading reading, AltitudeReceiver altitudeReceiver, AltitudeTracker onAltitudeChangedListener, SensorCallback onPressureChangedListener, SensorCallback onWeatherConditionsChangedListener) {
        this.reading = reading;
        this.context = context;
        this.barometerManager = barometerManager;
        this.altitudeReceiver = altitudeReceiver;
        this.onAltitudeChangedListener = new WeakReference<>(onAltitudeChangedListener);
        this.onPressureChangedListener  = new WeakReference<>(onPressureChangedListener);
        this.onWeatherConditionsChangedListener = new WeakReference<>(onWeatherConditionsChangedListener);
    }

    private CombinedElevationSource getElevationSources() {
        // Returns the source set through setElevationNetworkSources, or otherwise asks
        // ElevationSources for a combined source on each call without storing it.
        return sources == null ? ElevationSources.getCombinedSource(context) : sources;
    }

    /**
     * Messages from onNetworkElevationChanged carry a "Part I" to "Part IV" prefix naming the step
     * that failed.
     */
    private void onError(String errorString) {
        if (onErrorListener != null && onErrorListener.get() != null) {
            onErrorListener.get().onError(errorString);
        }
    }

    /**
     * Also called from ElevationAPIRunnable on its worker thread, so the listener's
     * onElevationLost may run off the main thread.
     */
    private void onFailedToLoadNetworkElevation(Location requestedLocation) {
        if (onAltitudeChangedListener != null && onAltitudeChangedListener.get() != null) {
            onAltitudeChangedListener.get().onElevationLost();
        }

    }

    /**
     * Non-positive pressures are ignored, leaving the previous value, time and location in place.
     */
    private void onLocalPressureLoaded(float pressure, Location requestedLocation) {
        if (pressure > 0) {
            lastLocalPressureUpdate = System.currentTimeMillis();
            localPressure = pressure;
            lastLocalPressureLocation = requestedLocation;
            if (onPressureChangedListener.get() != null) {
                onPressureChangedListener.get().onPressureReading(localPressure, PressureSource.NETWORK_LOCAL);
            }
        }
    }

    /**
     * Called from ElevationAPIRunnable on the worker thread. Values of -100 or less are discarded
     * (e.g. -150 stores nothing), but the pending-request step below still runs either way.
     */
    private void onNetworkElevationChanged(double elevation, Location requestedLocation) {
        if (elevation > -100.0){
            try {
                networkElevation = elevation;
                lastNetworkElevationUpdateLocation = requestedLocation;
                lastNetworkElevationUpdate = System.currentTimeMillis();
                if (onAltitudeChangedListener.get() != null) {
                    onAltitudeChangedListener.get().onNetworkElevation(elevation);
                }
            } catch (Exception e) {
                onError("onNetworkElevationChanged: Part I. " + e.getLocalizedMessage());
            }

            // Kept in a separate try so a throwing altitude listener cannot stop the reading and
            // receiver from being updated.
            try {
                if(reading != null){
                     reading.setNetworkAltitude((float) elevation);
                    if(altitudeReceiver != null){
                        altitudeReceiver.onAltitudeUpdate(reading);
                    }
                }
            }catch (Exception e){
                onError("onNetworkElevationChanged: Part II. " + e.getLocalizedMessage());
            }
        }



        // Drains the single pending request; isLoadingAltitude was already cleared by the runnable
        // before this call.
        if (!isLoadingAltitude && lastLocationToLoadNetworkElevation != null) {
            boolean isNetworkAvailable = false;
            try {
                isNetworkAvailable = isOnline();
            }catch (Exception e){
                onError("onNetworkElevationChanged: Part III. " + e.getLocalizedMessage());
            }

            try {
                // A load starts even offline when the source reports local sources; isOffline is
                // the inverse of connectivity, so offline with sources gives isOffline = true.
                if (isNetworkAvailable || getElevationSources().hasSources()) {
                    if(lastLocationToLoadNetworkElevation != null){
                        double lat = lastLocationToLoadNetworkElevation[0];
                        double lon = lastLocationToLoadNetworkElevation[1];
                        Thread t = new Thread(new ElevationAPIRunnable(this, !isNetworkAvailable, lat, lon));
                        t.start();
                    }
                    // Cleared only when a load was started; offline with no sources keeps the
                    // pending coordinate for the next completion.
                    lastLocationToLoadNetworkElevation = null;
                }
            }catch (Exception er){
                onError("onNetworkElevationChanged: Part IV. " + er.getLocalizedMessage());
            }

        }
    }

    /**
     * Reached from deliverPressure on the main thread after isLoadingSeaLevelPressure is reset, so
     * the pending-request step below can start a new task.
     */
    private void onSeaLevelPressureLoaded(float pressure, Location requestedLocation) {
        if (pressure > 0) {
            lastSeaLevelPressureUpdate = System.currentTimeMillis();
            lastSeaLevelPressureLocation = requestedLocation;
            seaLevelPressure = pressure;
            if (onPressureChangedListener.get() != null) {
                onPressureChangedListener.get().onPressureReading(seaLevelPressure, PressureSource.NETWORK_SEA_LEVEL);
            }

            if (barometerManager != null) {
                barometerManager.setSeaLevelPressure(pressure);
                barometerManager.setWaitForSeaLevelPressure(false);
                // Needs the ServicesManager singleton to already hold a location services manager;
                // GPS is turned on once a sea-level pressure is known.
                final ServiceGpsManager gpsManager = ServicesManager.getInstance().getLocationServicesManager().getGpsManager();
                gpsManager.setGpsEnabled(true);
            }
        }

        // If the executor rejects the task, the assignment to null is skipped and the pending
        // coordinate survives for the next completion.
        if (isOnline() && !isLoadingSeaLevelPressure && lastLocationToLoadSeaLevelPressure!=null) {
            try{
                // there are queued requests, execute them
                SeaLevelPressureTask task = new SeaLevelPressureTask(this);
                Location loc = new Location("ExaLocation");
                loc.setLatitude(lastLocationToLoadSeaLevelPressure[0]);
                loc.setLongitude(lastLocationToLoadSeaLevelPressure[1]);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loc);
                lastLocationToLoadSeaLevelPressure = null;

            }catch (RejectedExecutionException ex){
            }
        }
    }

    /**
     * A null result is ignored, keeping the previous weather and location.
     */
    private void onWeatherConditionsChanged(WeatherData weather, Location requestedLocation) {
        if (weather != null) {
            this.weather = weather;
            lastWeatherLocation = requestedLocation;
            if (onWeatherConditionsChangedListener.get() != null) {
                onWeatherConditionsChangedListener.get().onWeatherData(weather);
            }
        }
    }

    /**
     * Returns true only when online and an update was needed, after a load was started or queued;
     * every other path returns false.
     */
    public boolean checkForAltitude(Location currentLocation) {
        if (currentLocation != null && !ServicesManager.getInstance().getLocationServicesManager().haveUserDisabledLocationNetworkData()) {
            // A null condition means an update is always treated as needed.
            if (networkElevationUpdateCondition == null || networkElevationUpdateCondition.isUpdateNeeded(lastNetworkElevationUpdateLocation, currentLocation, lastNetworkElevationUpdate, System.currentTimeMillis())) {
                if (isOnline()) {
                    // A load is running, so only the latest coordinate is remembered for
                    // onNetworkElevationChanged to start later.
                    if (isLoadingAltitude) {
                        lastLocationToLoadNetworkElevation = new double[]{currentLocation.getLatitude(), currentLocation.getLongitude()};
                    } else {
                        // not currently loading
                        Thread t = new Thread(new ElevationAPIRunnable(this, false, currentLocation.getLatitude(), currentLocation.getLongitude()));
                        t.start();
                        lastLocationToLoadNetworkElevation = null;
                    }
                    // With a barometer whose pressure is not stale, a sea-level pressure fetch is
                    // also requested for the same location.
                    if (barometerManager != null && barometerManager.hasBarometer() && !barometerManager.isPressureStale()) {
                        checkForPressure(currentLocation, PressureSource.NETWORK_SEA_LEVEL);
                    }
                    return true;
                } else {
                    // Offline: the barometer stops waiting for a network sea-level pressure and
                    // listeners get onElevationLost.
                    if (barometerManager != null) {
                        barometerManager.setWaitForSeaLevelPressure(false);
                    }
                    onFailedToLoadNetworkElevation(currentLocation);
                }
                return false;
            } else {
                // No update needed: the cached networkElevation is replayed, which is still -9998
                // if nothing has loaded yet.
                if (onAltitudeChangedListener.get() != null) {
                    onAltitudeChangedListener.get().onNetworkElevation(networkElevation);
                }
                return false;
            }
        }
        // Reached when the location is null or the user disabled network location data. The
        // default combined source must have no sources, yet a load still starts if a custom source
        // set through setElevationNetworkSources has sources and the location is not null.
        if (!ElevationSources.getCombinedSource(context).hasSources() && isOnline()) {
            if (currentLocation == null || !getElevationSources().hasSources()) {
                onFailedToLoadNetworkElevation(currentLocation);
            } else {
                Thread t = new Thread(new ElevationAPIRunnable(this, false, currentLocation.getLatitude(), currentLocation.getLongitude()));
                t.start();
            }
        }
        return false;
    }

    /**
     * Only NETWORK_SEA_LEVEL with a non-null location does anything. Cases: condition null and
     * online fetches; condition null and offline replays the cached value; condition set and not
     * needed replays; condition set and needed fetches even when offline.
     */
    public void checkForPressure(Location currentLocation, PressureSource source) {
        if (source == PressureSource.NETWORK_SEA_LEVEL && currentLocation != null) {
            if ((!isOnline() || seaLevelPressureUpdateCondition != null) && (seaLevelPressureUpdateCondition == null || !seaLevelPressureUpdateCondition.isUpdateNeeded(lastSeaLevelPressureLocation, currentLocation, lastSeaLevelPressureUpdate, System.currentTimeMillis()))) {
                if (onPressureChangedListener != null && onPressureChangedListener.get() != null) {
                    onPressureChangedListener.get().onPressureReading(seaLevelPressure, PressureSource.NETWORK_SEA_LEVEL);
                }
            } else {
                // A sea-level load is running, so this coordinate replaces any pending one and is
                // started from onSeaLevelPressureLoaded.
                if (isLoadingSeaLevelPressure) {
                    lastLocationToLoadSeaLevelPressure = new double[]{currentLocation.getLatitude(), currentLocation.getLongitude()};
                } else {
                    try {
                        final SeaLevelPressureTask task = new SeaLevelPressureTask(this);
                        // AsyncTask requires executeOnExecutor on the main thread; onPreExecute
                        // runs inside this call and sets isLoadingSeaLevelPressure before it
                        // returns.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLocation);
                        lastLocationToLoadSeaLevelPressure = null;
                    } catch (RejectedExecutionException ex) {
                        // On rejection the coordinate is queued, so the next completed load
                        // retries it.
                        lastLocationToLoadSeaLevelPressure = new double[]{currentLocation.getLatitude(), currentLocation.getLongitude()};
                    }
                }
            }
        }
    }

    public void checkForWeatherConditions(Location currentLocation, boolean force) {
        // The age comes from the weather data's own timestamp, or 0 when there is none.
        long lastWeatherUpdate =  weather==null ? 0 : weather.getTimestamp();
        // Unlike elevation and pressure, a request made while busy is not queued; it is simply
        // dropped.
        if(isObtainingWeatherConditions){
            return;
        }
        else if (!force && weatherUpdateCondition!=null && !weatherUpdateCondition.isUpdateNeeded(lastWeatherLocation, currentLocation, lastWeatherUpdate, System.currentTimeMillis())) {
            if (this.onWeatherConditionsChangedListener.get() != null) {
                this.onWeatherConditionsChangedListener.get().onWeatherData(weather);
            }
        } else {
            try{
                WeatherTask weatherTask = new WeatherTask(this);
                weatherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLocation);
            }catch (RejectedExecutionException ex){
                //The maximumPoolSize has been reached and all threads are busy.
            }
        }
    }

    /**
     * Delegates to the static version with the stored context, so it reports the system WebView
     * user agent.
     */
    public String getHTTPUserAgent(){
        return getHTTPUserAgent(context);
    }

    public Location getLastLocalPressureLocation() {
        return lastLocalPressureLocation;
    }

    public long getLastLocalPressureTime() {
        return lastLocalPressureUpdate;
    }

    public Location getLastNetworkElevationLocation() {
        return lastNetworkElevationUpdateLocation;
    }

    public long getLastNetworkElevationTime() {
        return lastNetworkElevationUpdate;
    }

    public Location getLastSeaLevelPressureLocation() {
        return lastSeaLevelPressureLocation;
    }

    public long getLastSeaLevelPressureTime() {
        return lastSeaLevelPressureUpdate;
    }

    public Location getLastWeatherLocation() {
        return lastWeatherLocation;
    }

    /**
     * Uses the weather data's own timestamp, not the time this manager received it; 0 when nothing
     * has loaded.
     */
    public long getLastWeatherTime() {
        return weather!=null ? weather.getTimestamp() : 0;
    }

    public double getLocalPressure() {
        return localPressure;
    }

    public UpdateCondition getLocalPressureUpdateCondition() {
        return localPressureUpdateCondition;
    }

    public double getNetworkElevation() {
        return networkElevation;
    }

    public UpdateCondition getNetworkElevationUpdateCondition() {
        return networkElevationUpdateCondition;
    }

    public double getSeaLevelPressure() {
        return seaLevelPressure;
    }

    public UpdateCondition getSeaLevelPressureUpdateCondition() {
        return seaLevelPressureUpdateCondition;
    }

    public WeatherData getWeather() {
        return weather;
    }

    public UpdateCondition getWeatherUpdateCondition() {
        return weatherUpdateCondition;
    }

    /**
     * Registers for connectivity-change broadcasts on the given context; pair with
     * unregisterNetworkStateReceiver on the same context.
     */
    public void initNetworkStateReceiver(Context context, NetworkStateReceiver.NetworkStateListener listener) {
        this.networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(listener);
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStateReceiver, filter);
    }

    /**
     * Example: a query at 10000 ms is reused for calls up to 12999 ms, and a call at 13000 ms
     * queries the system again.
     */
    public boolean isOnline() {
        long now = System.currentTimeMillis();
        if(now- lastNetworkAvailabilityCheck < NETWORK_CHECK_INTERVAL){
            return lastNetworkAvailability;
        }

        // With a null context the previous answer is kept but the timestamp is still refreshed, so
        // it is reused for another interval.
        if(this.context != null){
            try {
                if(connMgr == null){
                    connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                }

                if(connMgr != null){
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when there is no default network, which
                    // counts as offline.
                    lastNetworkAvailability = networkInfo != null && networkInfo.isConnected();
                }else{
                    lastNetworkAvailability = false;
                }


            }catch (Exception e){
                /*
                    Could not get a reference to the connectivity manager.
                */

                lastNetworkAvailability = false;
            }
        }

        lastNetworkAvailabilityCheck = System.currentTimeMillis();
        return lastNetworkAvailability;
    }
    /**
     * Altitude is checked first and may itself start a sea-level load; when called on the main
     * thread, the third call then finds the loading flag set and queues the location instead of
     * starting a second task.
     */
    public void onUpdateLocation(Location location) {
        checkForAltitude(location);
        checkForWeatherConditions(location, false);
        checkForPressure(location, PressureSource.NETWORK_SEA_LEVEL);
    }

    /**
     * Passing null makes getElevationSources fall back to the default combined source again.
     */
    public void setElevationNetworkSources(CombinedElevationSource sources){
        this.sources = sources;
    }

    public void setErrorListener(ErrorListener listener){
        // Held weakly like the other listeners, so the caller must keep the listener alive.
        this.onErrorListener = new WeakReference<>(listener);
    }

    public void setLocalPressureUpdateCondition(UpdateCondition localPressureUpdateCondition) {
        this.localPressureUpdateCondition = localPressureUpdateCondition;
    }

    public void setNetworkElevationUpdateCondition(UpdateCondition networkElevationUpdateCondition) {
        this.networkElevationUpdateCondition = networkElevationUpdateCondition;
    }

    public void setSeaLevelPressureUpdateCondition(UpdateCondition seaLevelPressureUpdateCondition) {
        this.seaLevelPressureUpdateCondition = seaLevelPressureUpdateCondition;
    }

    public void setWeatherUpdateCondition(UpdateCondition weatherUpdateCondition) {
        this.weatherUpdateCondition = weatherUpdateCondition;
    }

    /**
     * Unregisters the receiver created by the most recent initNetworkStateReceiver call.
     */
    public void unregisterNetworkStateReceiver(Context context) {
        context.unregisterReceiver(networkStateReceiver);
    }

    /**
     * Loads sea-level pressure for one location in the background and hands it back on the main
     * thread; the manager is referenced weakly so a pending task does not keep it alive.
     */
    private static class SeaLevelPressureTask extends AsyncTask<Location, Void, NetworkManager.LoadResult> {

        private final WeakReference<NetworkManager> managerRef;

        SeaLevelPressureTask(NetworkManager manager) {
            super();
            this.managerRef = new WeakReference<>(manager);
        }

        /**
         * Asks MetarClient for the nearest reported pressure first and falls back to
         * MetNoForecast, given the manager's current network elevation, when that result is zero
         * or negative.
         */
        protected LoadResult loadPressure(Location... args) {
            // get parameters
            double latitude = args[0].getLatitude(), longitude = args[0].getLongitude();
            LoadResult result = new LoadResult();
            double elevation;
            String userAgent = DEFAULT_USER_AGENT;
            // Reads the manager's fields on the background thread; with no manager it falls back
            // to the fixed user agent and elevation 0.
            if(managerRef.get()!=null){
                userAgent = managerRef.get().getHTTPUserAgent();
                elevation = managerRef.get().networkElevation;
            }else{
                elevation = 0D;
            }

            result.location = args[0];
            result.timestamp = System.currentTimeMillis();
            result.pressure = MetarClient.findNearestPressure(userAgent, latitude, longitude);
            if (result.pressure <= 0) {
                result.pressure = MetNoForecast.getPressure(userAgent, latitude, longitude, elevation);
            }
            return result;
        }

        /**
         * Clears the busy flag before onSeaLevelPressureLoaded so its pending-request step can
         * start; a non-positive result skips that call, so a pending coordinate then waits for a
         * later completion.
         */
        protected void deliverPressure(LoadResult result) {
            super.onPostExecute(result);
            if(managerRef.get() == null){
                return;
            }
            managerRef.get().isLoadingSeaLevelPressure = false;
            if (result != null && result.pressure > 0) {
                managerRef.get().onSeaLevelPressureLoaded(result.pressure, result.location);
            }
        }

        @Override
        protected LoadResult doInBackground(Location... voids) {
            return loadPressure(voids);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            deliverPressure(result);
        }

        @Override
        /**
         * Sets the status as running.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside executeOnExecutor, so the flag is visible to the very
            // next check call.
            if (managerRef.get() != null) {
                managerRef.get().isLoadingSeaLevelPressure = true;
            }
        }
    }

    /**
     * One instance per elevation request, each run on a new Thread; results are delivered from
     * that thread, not the main thread.
     */
    private static class ElevationAPIRunnable implements Runnable {
        private final WeakReference<NetworkManager> managerRef;
        private final double requestedLat;
        private final double requestedLon;
        private final boolean isOffline;

        /**
         * Expects at least two values, latitude then longitude; fewer throws
         * ArrayIndexOutOfBoundsException.
         */
        ElevationAPIRunnable(NetworkManager manager, boolean isOffline, double... in) {
            this.managerRef = new WeakReference<>(manager);
            this.requestedLat = in[0];
            this.requestedLon = in[1];
            this.isOffline = isOffline;
        }

        @Override
        public void run() {
            final NetworkManager manager = managerRef.get();
            if(manager == null){
                return;
            }

            manager.isLoadingAltitude = true;
            final CombinedElevationSource sources = manager.getElevationSources();
            // Blocking lookup with the offline flag passed through to the combined source.
            final ElevationResult networkElevation = sources.findElevation(requestedLat, requestedLon, isOffline);
            manager.isLoadingAltitude = false;
            final Location out = new Location("ExaLocation.NetworkManager");
            // The reported location comes from the result's own coordinates, which may differ from
            // the requested ones; on failure the requested coordinates are used.
            if (networkElevation != null) {
                out.setLatitude(networkElevation.getLatitude());
                out.setLongitude(networkElevation.getLongitude());
                manager.onNetworkElevationChanged(networkElevation.getElevation(), out);
            } else {
                out.setLatitude(requestedLat);
                out.setLongitude(requestedLon);
                manager.onFailedToLoadNetworkElevation(out);
            }
        }
    }

    /**
     * Loads weather in the background by merging a MetNo forecast with the nearest METAR report,
     * then delivers it on the main thread.
     */
    private static class WeatherTask extends AsyncTask<Location, Void, NetworkManager.LoadResult> {

        private final WeakReference<NetworkManager> managerRef;
        WeatherTask(NetworkManager manager) {
            super();
            this.managerRef = new WeakReference<>(manager);
        }

        /**
         * Always returns a LoadResult; its weather is null only when the forecast failed and no
         * METAR report was found.
         */
        protected LoadResult loadWeather(Location... args) {
            LoadResult result = new LoadResult();
            result.location = args[0];
            result.timestamp = System.currentTimeMillis();
            double elevation;
            String userAgent = DEFAULT_USER_AGENT;

            if(managerRef.get()!=null){
                elevation = managerRef.get().networkElevation;
                userAgent = managerRef.get().getHTTPUserAgent();
            }else{
                elevation = 0;
            }

            try {
                // Failures are logged and leave result.weather null, so the METAR step can still
                // supply data.
                result.weather = MetNoForecast.fetchForecast(userAgent, args[0].getLatitude(), args[0].getLongitude(), elevation);
            } catch (Exception e) {
                Log.d("Barometer", "Failed to get weather conditions: " + e.toString());
                e.printStackTrace();
            }

            WeatherData metarWeather = null;
            try {
                metarWeather = MetarClient.findNearest(userAgent, args[0].getLatitude(), args[0].getLongitude());
            } catch (Exception e) {}

            // Missing forecast fields use sentinels (temperature below -100, pressure or humidity
            // or precipitation below 0, dew point below -1000) and are filled from METAR only when
            // the METAR value is plausible.
            if (metarWeather != null) {
                if(result.weather == null){
                    result.weather = new WeatherData();
                }
                // Coordinates come from the METAR station whenever its latitude is valid,
                // replacing the forecast's.
                if (metarWeather.getLatitude() >= -90.0 && metarWeather.getLatitude() <= 90.0) {
                    result.weather.setLatitude(metarWeather.getLatitude());
                    result.weather.setLongitude(metarWeather.getLongitude());
                }
                if (result.weather.getTemperature() < -100.0 && metarWeather.getTemperature() >= -100.0 && metarWeather.getTemperature()<100.0) {
                    result.weather.setTemperature(metarWeather.getTemperature());
                }
                if (result.weather.getPressure() < 0.0 && metarWeather.getPressure() > 0.0) {
                    result.weather.setPressure(metarWeather.getPressure());
                }
                if (result.weather.getDewPoint() < -1000.0 && metarWeather.getDewPoint() > -1000.0) {
                    result.weather.setDewPoint(metarWeather.getDewPoint());
                }
                // Humidity from dew point and temperature with the Magnus approximation; e.g. dew
                // point 10 and temperature 20 give 100 * 2.0069 / 3.8193 ≈ 52.5, stored as 52.
                if (result.weather.getHumidity() < 0 && metarWeather.getTemperature() > -100.0 && metarWeather.getDewPoint() > -100.0) {
                    // compute humidity from dew point
                    double dwpt = metarWeather.getDewPoint(), temp = metarWeather.getTemperature();
                    double humidity = 100.0 * Math.exp((17.625 * dwpt) / (dwpt + 243.04)) / Math.exp((17.625 * temp) / (temp + 243.04));
                    // Results outside 0 to 100 are discarded and humidity stays missing.
                    if(humidity>=0.0 && humidity<=100.0){
                        result.weather.setHumidity((int) humidity);
                    }
                    // Also overwrites the temperature with the METAR value, even when the forecast
                    // had already supplied one.
                    result.weather.setTemperature(metarWeather.getTemperature());
                }
                if (result.weather.getPrecipitation() < 0.0 && metarWeather.getPrecipitation() > 0.0) {
                    result.weather.setPrecipitation(metarWeather.getPrecipitation());
                }
            }
            return result;
        }

        /**
         * loadWeather never returns null, so while the manager exists the busy flag is reset on
         * every completion, before the result is handed over.
         */
        protected void deliverWeather(LoadResult result) {
            super.onPostExecute(result);
            if(result != null && managerRef.get()!=null){
                managerRef.get().isObtainingWeatherConditions = false;
                managerRef.get().onWeatherConditionsChanged(result.weather, result.location);
            }
        }

        @Override
        protected LoadResult doInBackground(Location... voids) {
            return loadWeather(voids);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            deliverWeather(result);
        }

        @Override
        /**
         * Sets the status as running.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if(managerRef.get() != null){
                managerRef.get().isObtainingWeatherConditions = true;
            }
        }
    }

    /**
     * Receives the messages that onError builds from caught exceptions.
     */
    public interface ErrorListener {
        void onError(String str);
    }
    /**
     * Carries one background result to the main thread: weather for WeatherTask, pressure for
     * SeaLevelPressureTask, plus the requested location and the fetch time.
     */
    static class LoadResult {

        WeatherData weather;
        float pressure;
        long timestamp;
        Location location;
    }

    /**
     * Returns the system WebView's default user agent for the given context.
     */
    public static String getHTTPUserAgent(Context context) {

        return WebSettings.getDefaultUserAgent(context);

    }

}
