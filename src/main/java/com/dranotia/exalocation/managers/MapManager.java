/*
 * Turns a stream of located altitude readings into a thinned route, a sparser set of markers and a
 * cumulative distance and elevation series, and reports each accepted point to an
 * OnMapManagerEventsListener. updateNewLocation is the entry point. It first tests a fix against
 * the last route point and folds the speeds buffered through addSpeed into the route record. It
 * then tests the same fix against the last marker, independently of the route test. Speed samples
 * pile up between accepted route points and are cleared at each one, so every route record
 * summarises only the speeds seen since the previous record. getBoundsZoomLevel and
 * getDistanceBetweenPositions are standalone helpers that use no tracking state.
 */
package com.dranotia.exalocation.managers;

import android.location.Location;

import com.dranotia.exalocation.interfaces.OnMapManagerEventsListener;
import com.dranotia.exalocation.models.MapElevationChartModel;
import com.dranotia.exalocation.models.MapMarkerDbModel;
import com.dranotia.exalocation.models.MapMarkerModel;
import com.dranotia.exalocation.models.MapRouteDbModel;
import com.dranotia.exalocation.models.MapRouteModel;
import com.dranotia.exalocation.models.SpeedModel;
import com.dranotia.exalocation.utils.Data;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapManager {

    public final int PAUSE_DISTANCE = 100;
    /**
     * A new marker needs strictly more than this many metres from the previous marker, so markers
     * are spaced independently of route points.
     */
    private final int MINIMAL_DISTANCE_BETWEEN_MARKERS = 500;
    private final long MINIMUM_REST_TIME = 1000 * 15; //15 s
    private final double LN2 = 0.6931471805599453;
    private final int WORLD_PX_HEIGHT = 256;
    private final int WORLD_PX_WIDTH = 256;
    private final int ZOOM_MAX = 21;
    /**
     * The getters below return these same list objects, not copies, so callers see live state;
     * resetData clears them in place.
     */
    private List<MapRouteModel> mapRoutesArray = new ArrayList<>();
    private List<MapMarkerModel> markersList = new ArrayList<>();
    private List<LatLng> routeArray = new ArrayList<>();
    private List<Double> accuracyArray = new ArrayList<>();
    private List<SpeedModel> speedArray = new ArrayList<>();
    /**
     * Each entry's distance is cumulative from the first accepted point, so the last entry holds
     * the total route distance so far.
     */
    private LinkedList<MapElevationChartModel> elevationChartModels = new LinkedList<>();
    /**
     * Metres a new fix must be from the last route point to be stored; with zero, every fix is
     * accepted.
     */
    private int minimialDistanceInMetersBetweenPoints;
    private long pauseTime;
    /**
     * Zero means no fix has been taken yet; it is set by the first fix with a usable altitude, and
     * again after resetData.
     */
    private long firstLocationTime;
    private long segmentRestTime;
    private long previousArraySize;

    private OnMapManagerEventsListener onMapManagerEventsListener;
    private Data data;

    public MapManager(OnMapManagerEventsListener onMapManagerEventsListener, Data data,
                      int minimialDistanceInMetersBetweenPoints) {
        this.minimialDistanceInMetersBetweenPoints = minimialDistanceInMetersBetweenPoints;
        this.onMapManagerEventsListener = onMapManagerEventsListener;
        this.data = data;
    }

    /**
     * Clears tracking state so the next fix starts a new route; pauseTime and previousArraySize
     * are left unchanged.
     */
    public void resetData() {
        mapRoutesArray.clear();
        markersList.clear();
        routeArray.clear();
        accuracyArray.clear();
        speedArray.clear();
        elevationChartModels.clear();
        firstLocationTime = 0;
        segmentRestTime = 0;
    }

    /**
     * Returns true when the fix was stored as a route point, a marker, or both.
     */
    public boolean updateNewLocation(LatLng location, long locationTimeStamp, float altitude) {
        boolean locationHasChanged = false;
        // A fix whose altitude is exactly -9999.0f is ignored entirely: no route point, no marker,
        // no listener call, and the method returns false.
        if (altitude != -9999.0f) {
            if (firstLocationTime == 0) {
                firstLocationTime = locationTimeStamp;
            }

            LatLng averagedLatlng = location;
            // Returns metres from the last route point, or -1 for the first point of a route; the
            // point is appended only when it meets the threshold.
            float distance = checkDistanceBetweenPointsAndAdd(averagedLatlng);
            // Example: with a threshold of 10, a fix 12 m from the last point is accepted, while
            // one 8 m away is not stored and leaves the speed buffer growing.
            if (distance >= minimialDistanceInMetersBetweenPoints || distance == -1) {
                SpeedModel maxSpeedModel = calculateMaxSpeed();
                float averageSpeed = calculateAverageSpeed();
                // Cleared only after both summaries are computed, so the next route point
                // summarises just the speeds added after this one.
                speedArray.clear();
                MapRouteDbModel mapRouteDbModel;
                // An average of -1 (empty buffer) is clamped to 0 in both branches; with no
                // samples, the max speed and its time are recorded as 0.
                if (maxSpeedModel != null) {
                    mapRouteDbModel = new MapRouteDbModel(averagedLatlng.latitude,
                            averagedLatlng.longitude, locationTimeStamp, altitude,
                            (averageSpeed < 0) ? 0 : averageSpeed,
                            (maxSpeedModel.getSpeed() < 0) ? 0 : maxSpeedModel.getSpeed(),
                            maxSpeedModel.getSpeedTime());
                } else {
                    mapRouteDbModel = new MapRouteDbModel(averagedLatlng.latitude,
                            averagedLatlng.longitude, locationTimeStamp, altitude,
                            (averageSpeed < 0) ? 0 : averageSpeed, 0, 0);
                }

                // The first point adds no distance, so -1 must not leak into the cumulative total.
                if (distance == -1) {
                    distance = 0;
                }
                // Example: a previous cumulative 1200 m plus a 15 m step gives 1215 m, which is
                // also the value onRouteDistanceChanged receives.
                if (elevationChartModels.size() > 0) {
                    distance += elevationChartModels.getLast().getDistanceTraveled();
                }
                long millis = 0;
                // Milliseconds since the previous chart entry; 0 for the first entry.
                if (elevationChartModels.size() > 0) {
                    millis = locationTimeStamp - elevationChartModels.getLast().getTimestamp();
                }
                float speed;
                // The chart plots the max buffered speed when there was one, otherwise the clamped
                // average, which is 0 when the buffer was empty.
                if (maxSpeedModel != null) {
                    speed = (maxSpeedModel.getSpeed() < 0) ? 0 : maxSpeedModel.getSpeed();
                } else {
                    speed = (averageSpeed < 0) ? 0 : averageSpeed;
                }
                MapElevationChartModel mapElevationChartModel = new MapElevationChartModel(altitude,
                        distance, speed, new LatLng(averagedLatlng.latitude, averagedLatlng.longitude),
                        locationTimeStamp, millis);
                // The entry is appended before listeners are called, so a listener reading
                // getElevationChartModels already sees it.
                elevationChartModels.addLast(mapElevationChartModel);
                onMapManagerEventsListener.onRouteUpdate(mapRouteDbModel);
                onMapManagerEventsListener.onRouteDistanceChanged(distance);

                locationHasChanged = true;
            }
            // A fix too close to become a route point can still become a marker if it is far
            // enough from the last marker.
            boolean isMarkerUpdated = false;
            if (altitude != -9999.0f) {
                isMarkerUpdated = checkDistanceBetweenMarkersAndAdd(averagedLatlng,
                        locationTimeStamp, altitude);
            }
            if (isMarkerUpdated) {
                MapMarkerDbModel mapMarkerDbModel = new MapMarkerDbModel(averagedLatlng.latitude,
                        averagedLatlng.longitude, locationTimeStamp, altitude);
                onMapManagerEventsListener.onMarkerUpdate(mapMarkerDbModel);
            }

            if (distance >= minimialDistanceInMetersBetweenPoints || distance == -1
                    || isMarkerUpdated) {
                locationHasChanged = true;
            }
        }
        return locationHasChanged;
    }

    public void setPauseTime(long time) {
        pauseTime += time;
        previousArraySize = mapRoutesArray.size();
    }


    public long getFirstLocationTime() {
        return firstLocationTime;
    }

    public void addSpeed(SpeedModel speedModel) {
        speedArray.add(speedModel);
    }

    public List<LatLng> getRouteArray() {
        return routeArray;
    }

    public List<Double> getAccuracyArray() {
        return accuracyArray;
    }

    public List<MapMarkerModel> getMarkersList() {
        return markersList;
    }

    public void setSegmentRestTime(long restTime) {
        segmentRestTime = restTime;
    }

    public long getSegmentRestTime() {
        return segmentRestTime;
    }

    public List<MapRouteModel> getMapRoutesArray() {
        return mapRoutesArray;
    }

    public LinkedList<MapElevationChartModel> getElevationChartModels() {
        return elevationChartModels;
    }

    /**
     * Get zoom level for specified boundaries and screen dimensions.
     */
    public int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        // Latitude span as a fraction of the full Mercator height, using projected latitudes
        // rather than raw degrees.
        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI;

        double lngDiff = ne.longitude - sw.longitude;
        // A span crossing the antimeridian gives a negative difference: ne at -175 and sw at 175
        // give -350, shifted to 10, so the fraction is 10/360.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        double latZoom = zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction);
        double lngZoom = zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction);

        // Take smaller of two calculated zoom values.
        // In case latitude zoom is infinite use the longitude one.
        int result;
        if (Double.isInfinite(latZoom) && !Double.isInfinite(lngZoom)) {
            latZoom = lngZoom;
        }
        // If both zooms are infinite, the int cast yields Integer.MAX_VALUE and the result falls
        // back to ZOOM_MAX.
        result = Math.min((int) latZoom, (int) lngZoom);
        result = Math.min(result, ZOOM_MAX);
        return result;
    }

    /**
     * Returns metres as computed by Location.distanceBetween, read from the first element of the
     * results array.
     */
    public float getDistanceBetweenPositions(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Calculates current maximal speed from last speed array.
     *
     * @return maximal speed from array
     */
    private SpeedModel calculateMaxSpeed() {
        SpeedModel result;
        if (!speedArray.isEmpty()) {
            // Starting at 0 means only positive speeds can win; if none are positive, the result
            // is speed 0 at time 0. With speeds 2, 5, 5, the first 5 and its time are kept,
            // because a tie does not replace the current maximum.
            float maxSpeed = 0;
            long maxSpeedTime = 0;

            for (SpeedModel speedModel : speedArray) {
                if (speedModel.getSpeed() > maxSpeed) {
                    maxSpeed = speedModel.getSpeed();
                    maxSpeedTime = speedModel.getSpeedTime();
                }
            }

            result = new SpeedModel(maxSpeed, maxSpeedTime);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Calculates current average speed from last speed array.
     *
     * @return average speed from array
     */
    private float calculateAverageSpeed() {
        float result;
        if (!speedArray.isEmpty()) {
            float speed = 0;
            for (SpeedModel speedModel : speedArray) {
                speed += speedModel.getSpeed();
            }
            // Example: speeds 2, 5 and 3 give 10 / 3 ≈ 3.33.
            result = speed / speedArray.size();
        } else {
            // -1 marks an empty buffer; the caller clamps it to 0.
            result = -1;
        }
        return result;
    }

    private float checkDistanceBetweenPointsAndAdd(LatLng newLatlng) {
        float distance;
        // The first fix of a route is always stored and reported as -1, so the caller treats it as
        // accepted.
        if (routeArray.size() == 0) {
            routeArray.add(newLatlng);
            distance = -1;
        } else {
            LatLng lastPosition = routeArray.get(routeArray.size() - 1);
            float[] results = new float[1];
            Location.distanceBetween(lastPosition.latitude, lastPosition.longitude,
                    newLatlng.latitude, newLatlng.longitude, results);

            if (results[0] >= minimialDistanceInMetersBetweenPoints) {
                routeArray.add(newLatlng);
            }
            // The measured distance is returned even when the point was not stored, since the
            // caller compares it against the same threshold.
            distance = results[0];
        }
        return distance;
    }

    private boolean checkDistanceBetweenMarkersAndAdd(LatLng newLatlng, long time, double altitude) {
        boolean markerUpdated;
        if (markersList.size() > 0) {
            float[] results = new float[1];
            LatLng lastMarkerPosition = markersList.get(markersList.size() - 1).getLocation();
            Location.distanceBetween(lastMarkerPosition.latitude, lastMarkerPosition.longitude,
                    newLatlng.latitude, newLatlng.longitude, results);

            // Strictly greater, so a fix exactly 500 m from the last marker does not create one.
            if (results[0] > MINIMAL_DISTANCE_BETWEEN_MARKERS) {
                MapMarkerModel mapMarkerModel = new MapMarkerModel(newLatlng, time, altitude);
                markersList.add(mapMarkerModel);
                markerUpdated = true;
            } else {
                markerUpdated = false;
            }
        } else {
            // With no markers yet, the fix always becomes the first marker.
            MapMarkerModel mapMarkerModel = new MapMarkerModel(newLatlng, time, altitude);
            markersList.add(mapMarkerModel);
            markerUpdated = true;
        }
        return markerUpdated;
    }

    private double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        // Half the Mercator y for a latitude in degrees; the doubled value is clamped to ±π so
        // that poles (sin of ±1, giving log of infinity or of 0) stay finite.
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private double zoom(int mapPx, int worldPx, double fraction) {
        // Example: a 512 px map, a 256 px world and a fraction of 0.25 give floor(log2(512 / 256 /
        // 0.25)) = floor(log2 8) = 3.
        return Math.floor(Math.log((double) mapPx / worldPx / fraction) / LN2);
    }

}
