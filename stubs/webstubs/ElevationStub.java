/*
 * Stand-in for the Exa elevation tile service (POST https://elevation.example/tile/api_tile_<key>.php?lat=..&lon=..
 * with the signed app key as body), from which CachedTileSource downloads SRTM .hgt tiles. Answers on loopback
 * with an SRTM3 tile (1201 x 1201 big-endian 16-bit heights, north row first) of the one-degree square holding
 * the position, computed from the hills of peaks.csv over a 600 m base; 403 without a key. Also the Exa elevation
 * API itself (POST .../api_<key>.php?lat=..&lon=.., used by app.weather.ExaElevationProvider), answering the
 * results[].elevation/location JSON. Point the app at it with the system property
 * exalocation.elevation.url = start() + "/tile/".
 */
package webstubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public final class ElevationStub {

    static final int SIZE = 1201;
    static final double BASE = 600;

    private ElevationStub() {}

    public static String start() {
        final List<String[]> peaks = StubData.rows("peaks.csv");
        return StubData.serve("/tile/", ex -> {
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) key.write(buf, 0, n);
            }
            Map<String, String> q = StubData.query(ex);
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && key.size() > 0 && path.matches("/tile/api_\\w+\\.php")
                    && !path.startsWith("/tile/api_tile_")) {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                String json = String.format(java.util.Locale.US, "{\"results\":[{\"elevation\":%.1f,\"location\":{\"lat\":%s,\"lng\":%s}}],\"status\":\"OK\"}",
                        height(peaks, lat, lon), q.get("lat"), q.get("lon"));
                StubData.reply(ex, 200, "application/json", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || key.size() == 0 || !path.matches("/tile/api_tile_\\w+\\.php")) {
                StubData.reply(ex, 403, "text/plain", new byte[0]);
                return;
            }
            int la = (int) Math.floor(Double.parseDouble(q.get("lat")));
            int lo = (int) Math.floor(Double.parseDouble(q.get("lon")));
            ByteBuffer tile = ByteBuffer.allocate(SIZE * SIZE * 2);
            for (int r = 0; r < SIZE; r++) {
                double lat = la + 1 - r / (double) (SIZE - 1);
                for (int c = 0; c < SIZE; c++) {
                    tile.putShort((short) Math.round(height(peaks, lat, lo + c / (double) (SIZE - 1))));
                }
            }
            StubData.reply(ex, 200, "application/octet-stream", tile.array());
        });
    }

    static double height(List<String[]> peaks, double lat, double lon) {
        double h = BASE;
        for (String[] p : peaks) {
            double dLat = lat - Double.parseDouble(p[1]);
            if (Math.abs(dLat) > 0.5) continue;
            double d = StubData.distanceKm(lat, lon, Double.parseDouble(p[1]), Double.parseDouble(p[2])) / Double.parseDouble(p[4]);
            h += Double.parseDouble(p[3]) * Math.exp(-d * d);
        }
        return h;
    }
}
