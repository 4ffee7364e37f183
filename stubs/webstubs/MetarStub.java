/*
 * Stand-in for the aviation weather METAR JSON API (https://aviationweather.gov/api/data/metar?format=json&bbox=
 * LAT0,LON0,LAT1,LON1), used by app.weather.MetarClient. Answers on loopback, in the service's JSON format, the
 * stations of stations.csv inside the box, each observed at the last half hour. Point the app at it with the
 * system property exalocation.metar.url = start() + "/api/data/metar".
 */
package webstubs;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MetarStub {

    private MetarStub() {}

    public static String start() {
        final List<String[]> stations = StubData.rows("stations.csv");
        return StubData.serve("/api/data/metar", ex -> {
            String bbox = StubData.query(ex).get("bbox");
            if (bbox == null) {
                StubData.reply(ex, 400, "text/plain", "bbox required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] b = bbox.split(",");
            double lat0 = Double.parseDouble(b[0]), lon0 = Double.parseDouble(b[1]);
            double lat1 = Double.parseDouble(b[2]), lon1 = Double.parseDouble(b[3]);
            long obs = System.currentTimeMillis() / 1800_000L * 1800L;
            SimpleDateFormat day = new SimpleDateFormat("ddHHmm", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            StringBuilder out = new StringBuilder("[");
            for (String[] s : stations) {
                double lat = Double.parseDouble(s[1]), lon = Double.parseDouble(s[2]);
                if (lat < lat0 || lat > lat1 || lon < lon0 || lon > lon1) continue;
                int temp = Integer.parseInt(s[4]), dewp = Integer.parseInt(s[5]), qnh = Integer.parseInt(s[6]);
                String raw = String.format(Locale.US, "%s %sZ AUTO 00000KT 9999 %s/%s Q%04d", s[0], day.format(new Date(obs * 1000L)),
                        (temp < 0 ? "M" : "") + String.format(Locale.US, "%02d", Math.abs(temp)),
                        (dewp < 0 ? "M" : "") + String.format(Locale.US, "%02d", Math.abs(dewp)), qnh);
                if (out.length() > 1) out.append(',');
                out.append(String.format(Locale.US, "{\"icaoId\":\"%s\",\"obsTime\":%d,\"temp\":%d,\"dewp\":%d,\"altim\":%d,"
                                + "\"precip\":%s,\"lat\":%s,\"lon\":%s,\"elev\":%s,\"rawOb\":%s}",
                        s[0], obs, temp, dewp, qnh, s[7], s[1], s[2], s[3], StubData.json(raw)));
            }
            out.append(']');
            StubData.reply(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
