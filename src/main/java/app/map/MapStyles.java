/*
 * Turns a map type into a raster tile URL template and wraps that template in a minimal MapLibre
 * style document with one raster source and one raster layer.
 */
package app.map;

import com.dranotia.skitracker.enums.MapType;

public abstract class MapStyles {

    /**
     * SATELLITE uses a {z}/{y}/{x} template; TERRAIN and HYBRID share one tile set; every other
     * type, NORMAL included, falls to the default.
     */
    public static String tileUrl(MapType type) {
        switch (type) {
            case SATELLITE:
                return "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}";
            case TERRAIN:
            case HYBRID:
                return "https://tile.opentopomap.org/{z}/{x}/{y}.png";
            default:
                return "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
        }
    }

    /**
     * The URL is inserted without escaping, so it must contain no double quotes. Source and layer
     * ids are fixed, and the attribution text is the same for every type.
     */
    public static String rasterStyleJson(String tileUrl) {
        return "{" +
                "\"version\": 8," +
                "\"sources\": {" +
                "\"osm-base\": {" +
                "\"type\": \"raster\"," +
                "\"tiles\": [\"" + tileUrl + "\"]," +
                "\"tileSize\": 256," +
                "\"attribution\": \"\u00a9 OpenStreetMap contributors\"" +
                "}" +
                "}," +
                "\"layers\": [{" +
                "\"id\": \"osm-base-layer\"," +
                "\"type\": \"raster\"," +
                "\"source\": \"osm-base\"" +
                "}]" +
                "}";
    }
}
