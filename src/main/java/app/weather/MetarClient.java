package app.weather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

import gps.WeatherData;

/**
 * Latest METAR observations of the aviation weather service (JSON API), nearest station to a position.
 * The service URL is the system property exalocation.metar.url.
 */
public final class MetarClient {

    /** Half-size in degrees of the box searched around the position. */
    private static final double SEARCH_DEGREES = 1.0;

    private MetarClient() {}

    static String baseUrl() {
        return System.getProperty("exalocation.metar.url", "https://aviationweather.gov/api/data/metar");
    }

    /** Observation of the nearest station, or null when none reports near the position. */
    public static WeatherData findNearest(String userAgent, double latitude, double longitude) {
        try {
            String url = String.format(Locale.US, "%s?format=json&bbox=%.4f,%.4f,%.4f,%.4f", baseUrl(),
                    latitude - SEARCH_DEGREES, longitude - SEARCH_DEGREES, latitude + SEARCH_DEGREES, longitude + SEARCH_DEGREES);
            String body = WeatherHttp.get(url, userAgent);
            if (body == null) return null;
            JSONArray stations = new JSONArray(body);
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < stations.length(); i++) {
                JSONObject s = stations.getJSONObject(i);
                double dLat = s.getDouble("lat") - latitude;
                double dLon = (s.getDouble("lon") - longitude) * Math.cos(Math.toRadians(latitude));
                double d = dLat * dLat + dLon * dLon;
                if (d < best) {
                    best = d;
                    nearest = s;
                }
            }
            if (nearest == null) return null;
            WeatherData w = new WeatherData();
            w.setStation(nearest.optString("icaoId"));
            w.setLatitude(nearest.getDouble("lat"));
            w.setLongitude(nearest.getDouble("lon"));
            if (nearest.has("temp") && !nearest.isNull("temp")) w.setTemperature(nearest.getDouble("temp"));
            if (nearest.has("dewp") && !nearest.isNull("dewp")) w.setDewPoint(nearest.getDouble("dewp"));
            if (nearest.has("altim") && !nearest.isNull("altim")) w.setPressure(nearest.getDouble("altim"));
            if (nearest.has("precip") && !nearest.isNull("precip")) w.setPrecipitation(nearest.getDouble("precip"));
            if (nearest.has("obsTime")) w.setTimestamp(nearest.getLong("obsTime") * 1000L);
            return w;
        } catch (Exception e) {
            return null;
        }
    }

    /** Sea-level pressure (QNH, hPa) of the nearest station, or -1. */
    public static float findNearestPressure(String userAgent, double latitude, double longitude) {
        WeatherData w = findNearest(userAgent, latitude, longitude);
        return w == null || w.getPressure() <= 0 ? -1 : (float) w.getPressure();
    }
}
