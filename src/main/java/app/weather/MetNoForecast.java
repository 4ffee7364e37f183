package app.weather;

import org.json.JSONObject;

import java.util.Locale;

import gps.WeatherData;

/**
 * The met.no Locationforecast 2.0 ("complete" JSON): the conditions of the first forecast step for a position.
 * The service URL is the system property exalocation.metno.url.
 */
public final class MetNoForecast {

    private MetNoForecast() {}

    static String baseUrl() {
        return System.getProperty("exalocation.metno.url", "https://api.met.no/weatherdata/locationforecast/2.0/complete");
    }

    public static WeatherData fetchForecast(String userAgent, double latitude, double longitude, double elevation) throws Exception {
        // met.no takes at most 4 decimals and a whole-metre altitude
        String url = String.format(Locale.US, "%s?lat=%.4f&lon=%.4f", baseUrl(), latitude, longitude);
        if (elevation > -100) url += "&altitude=" + Math.round(elevation);
        String body = WeatherHttp.get(url, userAgent);
        if (body == null) return null;
        JSONObject step = new JSONObject(body).getJSONObject("properties").getJSONArray("timeseries").getJSONObject(0);
        JSONObject data = step.getJSONObject("data");
        JSONObject details = data.getJSONObject("instant").getJSONObject("details");
        WeatherData w = new WeatherData();
        w.setLatitude(latitude);
        w.setLongitude(longitude);
        if (details.has("air_temperature")) w.setTemperature(details.getDouble("air_temperature"));
        if (details.has("air_pressure_at_sea_level")) w.setPressure(details.getDouble("air_pressure_at_sea_level"));
        if (details.has("dew_point_temperature")) w.setDewPoint(details.getDouble("dew_point_temperature"));
        if (details.has("relative_humidity")) w.setHumidity((int) Math.round(details.getDouble("relative_humidity")));
        JSONObject next = data.optJSONObject("next_1_hours");
        if (next != null && next.has("details") && next.getJSONObject("details").has("precipitation_amount"))
            w.setPrecipitation(next.getJSONObject("details").getDouble("precipitation_amount"));
        return w;
    }

    /** Forecast sea-level pressure (hPa) for the position, or -1. */
    public static float getPressure(String userAgent, double latitude, double longitude, double elevation) {
        try {
            WeatherData w = fetchForecast(userAgent, latitude, longitude, elevation);
            return w == null || w.getPressure() <= 0 ? -1 : (float) w.getPressure();
        } catch (Exception e) {
            return -1;
        }
    }
}
