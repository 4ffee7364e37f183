/*
 * Stand-in for the Google Geocoding web API (reverse geocoding,
 * https://maps.googleapis.com/maps/api/geocode/json?latlng=LAT,LON), the web fallback of
 * com.dranotia.exalocation.managers.ReverseGeocoder. Answers on loopback in Google's JSON format with the
 * nearest place (within 50 km) of places.csv, or status ZERO_RESULTS. Point the app at it with the system
 * property exalocation.geocode.url = start() + "/maps/api/geocode/json".
 */
package webstubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public final class GeocodingStub {

    private GeocodingStub() {}

    public static String start() {
        final List<String[]> places = StubData.rows("places.csv");
        return StubData.serve("/maps/api/geocode/json", ex -> {
            String latlng = StubData.query(ex).get("latlng");
            String body;
            int code = 200;
            try {
                String[] ll = latlng.split(",");
                double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
                String[] best = null;
                double bestKm = 50;
                for (String[] p : places) {
                    double km = StubData.distanceKm(lat, lon, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
                    if (km <= bestKm) { bestKm = km; best = p; }
                }
                if (best == null) {
                    body = "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
                } else {
                    body = String.format(Locale.US, "{\"results\":[{\"address_components\":["
                                    + "{\"long_name\":%s,\"short_name\":%s,\"types\":[\"locality\",\"political\"]},"
                                    + "{\"long_name\":%s,\"short_name\":%s,\"types\":[\"country\",\"political\"]}],"
                                    + "\"formatted_address\":%s,\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}],\"status\":\"OK\"}",
                            StubData.json(best[0]), StubData.json(best[0]), StubData.json(best[1]), StubData.json(best[2]),
                            StubData.json(best[0] + ", " + best[1]), best[3], best[4]);
                }
            } catch (RuntimeException e) {
                code = 400;
                body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
            }
            StubData.reply(ex, code, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        });
    }
}
