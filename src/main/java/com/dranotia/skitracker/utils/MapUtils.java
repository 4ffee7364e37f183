/*
 * Converts route and geo points into Google Maps objects and camera settings. drawRoute turns a
 * list of RoutePoints into two polylines over the same path, a wider border line and a thinner
 * main line, colored by the theme stored in default shared preferences. It then centers the camera
 * through buildCameraPosition, which relies on calculateZoom. calculateZoom projects the bounding
 * box with mercatorY and asks zoomForSize for the zoom that fits each axis. The remaining helpers
 * measure distances and convert GeoPoints to LatLng.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import app.geo.GeoPoint;
import app.session.RoutePoint;

import java.util.ArrayList;
import java.util.List;

public abstract class MapUtils {

    /**
     * Returns null for a null or empty list; otherwise it fits all points into one LatLngBounds
     * and builds an update with 10 pixels of padding around them.
     */
    public static CameraUpdate buildBoundsUpdate(final ArrayList<RoutePoint> routePoints) {
        if (routePoints == null || routePoints.size() == 0) return null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (final RoutePoint rp : routePoints){
            builder.include(new LatLng(rp.getLatitude(), rp.getLongitude()));
        }
        LatLngBounds bounds = builder.build();

        return CameraUpdateFactory.newLatLngBounds(bounds, 10);
    }

    /**
     * Centers the camera on the middle of the points' bounding box, using the zoom calculateZoom
     * derives from that box and the given view width and height in pixels; returns null for null
     * or empty input.
     */
    public static CameraPosition buildCameraPosition(final ArrayList<RoutePoint> routePoints, int w, int h) {
        if (routePoints == null || routePoints.size() == 0) return null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (final RoutePoint rp : routePoints){
            builder.include(new LatLng(rp.getLatitude(), rp.getLongitude()));
        }
        LatLngBounds bounds = builder.build();
        return CameraPosition.fromLatLngZoom(new LatLng(bounds.getCenter().latitude, bounds.getCenter().longitude), MapUtils.calculateZoom(bounds, w, h));
    }

    public static void drawRoute(final Context context, ArrayList<RoutePoint> locations, GoogleMap googleMap, View viewMap) {
        // Nothing is drawn when there are no points or no map.
        if (locations == null || locations.size() == 0 || googleMap == null) return;
        ArrayList<LatLng> pathData = new ArrayList<>();
        for (final RoutePoint location : locations) {
            pathData.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        final PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(pathData);
        polylineOptions.width(8);

        // Both polylines share the same points; the border is 12 wide against 8 for the main line,
        // leaving a 2-unit edge of border color on each side.
        final PolylineOptions borderPolylineOptions = new PolylineOptions();
        borderPolylineOptions.addAll(pathData);
        borderPolylineOptions.width(12);

        // The theme index is read from the "theme" key with a default of 0; NORMAL, DARK and BLACK
        // use the same pair of colors, while GOLD uses the secondary text color over the
        // background color.
        ColorTheme theme = ColorTheme.fromIndex(PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("theme", 0));
        switch (theme) {
            case NORMAL:
                polylineOptions.color(context.getResources().getColor(R.color.app_text_primary));
                borderPolylineOptions.color(context.getResources().getColor(R.color.app_primary));
                break;
            case DARK:
                polylineOptions.color(context.getResources().getColor(R.color.app_text_primary));
                borderPolylineOptions.color(context.getResources().getColor(R.color.app_primary));
                break;
            case BLACK:
                polylineOptions.color(context.getResources().getColor(R.color.app_text_primary));
                borderPolylineOptions.color(context.getResources().getColor(R.color.app_primary));
                break;
            case GOLD:
                polylineOptions.color(context.getResources().getColor(R.color.app_text_secondary));
                borderPolylineOptions.color(context.getResources().getColor(R.color.app_background));
                break;
        }

        googleMap.addPolyline(borderPolylineOptions);
        googleMap.addPolyline(polylineOptions);

        GoogleMapOptions options = new GoogleMapOptions();
        // The zoom is derived from the map view's current width and height in pixels.
        CameraPosition cameraPosition = MapUtils.buildCameraPosition(locations,
                viewMap.getWidth(), viewMap.getHeight());
        if (cameraPosition != null) {
            options.camera(cameraPosition);
        }
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Finds the largest integer zoom at which the bounds fit a w by h pixel view, capped at 21.
     * The vertical span is the Mercator height difference divided by π, and the horizontal span is
     * the longitude difference as a fraction of 360 degrees, adding 360 when the box crosses the
     * antimeridian. Example: 0.9 degrees of longitude in a 1080-pixel-wide view gives a span of
     * 0.0025, 1080 / 256 = 4 by integer division, and log2(4 / 0.0025) = log2(1600) ≈ 10.6,
     * floored to 10.
     */
    public static int calculateZoom(LatLngBounds latLngBounds, int w, int h) {
        LatLng ne = latLngBounds.northeast;
        LatLng sw = latLngBounds.southwest;
        double horizontalAngle;
        double verticalAngle = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / Math.PI;
        double dlon = ne.longitude - sw.longitude;
        if (dlon < 0) horizontalAngle = (dlon + 360) / 360;
        else horizontalAngle = dlon / 360.0;

        int pixelX = 256;
        int pixelY = 256;

        double latZoom = zoomForSize(h, pixelX, verticalAngle);
        double lngZoom = zoomForSize(w, pixelY, horizontalAngle);
        // When all points share one latitude the vertical span is 0, so for a height of at least
        // 256 pixels zoomForSize returns positive infinity and the longitude zoom is used instead.
        // If both spans are 0, the int cast turns infinity into Integer.MAX_VALUE and the cap of
        // 21 applies.
        if (Double.isInfinite(latZoom) && !Double.isInfinite(lngZoom)) {
            Log.d("AltimeterMap", "heh");
            latZoom = lngZoom;
        }
        // The smaller of the two zooms makes the box fit in both dimensions at once.
        int result = Math.min((int) latZoom, (int) lngZoom);

        Log.d("AltimeterMap", "Map zoom: " + Math.min(result, 21) +", w: " + w + ", h: " + h + ", result: " + result + ", ne: " + latZoom + " sw: " + lngZoom + ", friction: " + verticalAngle);
        return Math.min(result, 21);
    }

    /**
     * Location.distanceBetween writes the distance into the one-element array, and that value in
     * meters is returned.
     */
    public static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    /**
     * Returns the Mercator y of a latitude in degrees: atanh(sin(lat)), clamped to ±π and halved,
     * so results lie between -π/2 and π/2. At ±90 degrees the log reaches infinity, and the clamp
     * holds it to the limit.
     */
    public static double mercatorY(double lat) {
        double temp = Math.sin(lat * Math.PI / 180);
        return Math.max(Math.min(0.5 * Math.log((1 + temp) / (1 - temp)), Math.PI), -Math.PI) / 2.0;
    }

    // sizeX / pixel is an integer division
    public static double zoomForSize(int sizeX, int pixel, double borderLength) {
        // A span of 1, the whole world, in a 512-pixel side gives 512 / 256 = 2 and log2(2) = 1,
        // so zoom 1.
        return Math.floor(Math.log(sizeX / pixel / borderLength) / Math.log(2));
    }

    /**
     * A null point gives null.
     */
    public static LatLng toLatLng(GeoPoint point) {
        if (point != null) {
            return new LatLng(point.latitude, point.longitude);
        }
        return null;
    }

    /**
     * Returns null for a null list, and otherwise a new list with one LatLng per GeoPoint in the
     * same order.
     */
    public static ArrayList<LatLng> toLatLngList(List<GeoPoint> geoPoints) {
        if (geoPoints == null) {
            return null;
        }
        ArrayList<LatLng> result = new ArrayList<>();
        for (GeoPoint geoPoint : geoPoints) {
            result.add(new LatLng(geoPoint.latitude, geoPoint.longitude));
        }
        return result;
    }

}
