/*
 * Stand-in for the Open-Elevation lookup API (https://api.open-elevation.com/api/v1/lookup?locations=LAT,LON|...),
 * used by app.weather.OpenElevationProvider. Answers on loopback in the service's JSON format, the heights computed
 * from the hills of peaks.csv as ElevationStub does. Point the app at it with the system property
 * exalocation.openelevation.url = start() + "/api/v1/lookup".
 */
package webstubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public final class OpenElevationStub {

    private OpenElevationStub() {}

    public static String start() {
        final List<String[]> peaks = StubData.rows("peaks.csv");
        return StubData.serve("/api/v1/lookup", ex -> {
            String locations = StubData.query(ex).get("locations");
            if (locations == null) {
                StubData.reply(ex, 400, "application/json", "{\"error\":\"Invalid JSON.\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder out = new StringBuilder("{\"results\":[");
            for (String loc : locations.split("\\|")) {
                String[] ll = loc.split(",");
                double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
                if (out.charAt(out.length() - 1) != '[') out.append(',');
                out.append(String.format(Locale.US, "{\"latitude\":%s,\"longitude\":%s,\"elevation\":%d}",
                        ll[0], ll[1], Math.round(ElevationStub.height(peaks, lat, lon))));
            }
            out.append("]}");
            StubData.reply(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
