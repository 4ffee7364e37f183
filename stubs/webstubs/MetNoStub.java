/*
 * Stand-in for the met.no Locationforecast 2.0 API (https://api.met.no/weatherdata/locationforecast/2.0/complete
 * ?lat=..&lon=..&altitude=..), used by app.weather.MetNoForecast. Answers on loopback in the service's GeoJSON
 * format: the nearest point of forecast.csv, its sea-level temperature brought to the requested altitude
 * (-6.5 °C/km) and the dew point from the humidity (Magnus formula). Like met.no it refuses (403) a request
 * without User-Agent. Point the app at it with the system property exalocation.metno.url =
 * start() + "/weatherdata/locationforecast/2.0/complete".
 */
package webstubs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class MetNoStub {

    private MetNoStub() {}

    public static String start() {
        final List<String[]> points = StubData.rows("forecast.csv");
        return StubData.serve("/weatherdata/locationforecast/2.0/complete", ex -> {
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            Map<String, String> q = StubData.query(ex);
            if (ua == null || ua.isEmpty() || !q.containsKey("lat") || !q.containsKey("lon")) {
                StubData.reply(ex, ua == null || ua.isEmpty() ? 403 : 400, "text/plain", new byte[0]);
                return;
            }
            double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
            double altitude = q.containsKey("altitude") ? Double.parseDouble(q.get("altitude")) : 0;
            String[] p = null;
            double best = Double.MAX_VALUE;
            for (String[] r : points) {
                double km = StubData.distanceKm(lat, lon, Double.parseDouble(r[0]), Double.parseDouble(r[1]));
                if (km < best) { best = km; p = r; }
            }
            double temp = Double.parseDouble(p[2]) - 0.0065 * altitude;
            double rh = Double.parseDouble(p[4]);
            double gamma = Math.log(rh / 100.0) + 17.625 * temp / (243.04 + temp);
            double dew = 243.04 * gamma / (17.625 - gamma);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = iso.format(new Date());
            String body = String.format(Locale.US, "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[%.4f,%.4f,%d]},"
                            + "\"properties\":{\"meta\":{\"updated_at\":\"%s\",\"units\":{\"air_pressure_at_sea_level\":\"hPa\","
                            + "\"air_temperature\":\"celsius\",\"dew_point_temperature\":\"celsius\",\"precipitation_amount\":\"mm\","
                            + "\"relative_humidity\":\"%%\"}},\"timeseries\":[{\"time\":\"%s\",\"data\":{\"instant\":{\"details\":{"
                            + "\"air_pressure_at_sea_level\":%s,\"air_temperature\":%.1f,\"dew_point_temperature\":%.1f,"
                            + "\"relative_humidity\":%.1f}},\"next_1_hours\":{\"summary\":{\"symbol_code\":\"%s\"},"
                            + "\"details\":{\"precipitation_amount\":%s}}}}]}}",
                    lon, lat, Math.round(altitude), now, now, p[3], temp, dew, rh, p[6], p[5]);
            StubData.reply(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
    }
}
