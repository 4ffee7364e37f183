package mapstubs;

import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-ins for the native halves of MapLibre's style sources and layers (their peers live in the C++
 * renderer): they keep each one's id, the GeoJSON data a source is given and a layer's source and visibility,
 * so that the style finds them by id and a test can read what the map would draw.
 */
public final class ShadowMapLibreStyleParts {

    static final Map<Object, String> IDS = new WeakHashMap<>();
    static final Map<Object, Object> DATA = new WeakHashMap<>();

    private ShadowMapLibreStyleParts() {
    }

    /** The last GeoJSON (FeatureCollection, Feature, Geometry or JSON text) given to the source. */
    public static Object dataOf(Source source) {
        return DATA.get(source);
    }

    public static final Class<?>[] ALL = {ShadowSource.class, ShadowGeoJsonSource.class, ShadowRasterSource.class,
            ShadowLayer.class, ShadowLineLayer.class, ShadowSymbolLayer.class, ShadowRasterLayer.class};

    @Implements(Source.class)
    public static class ShadowSource {
        @RealObject Source real;

        @Implementation
        protected String nativeGetId() {
            return IDS.get(real);
        }
    }

    @Implements(GeoJsonSource.class)
    public static class ShadowGeoJsonSource extends ShadowSource {
        @RealObject GeoJsonSource self;

        @Implementation
        protected void initialize(String id, Object options) {
            IDS.put(self, id);
        }

        @Implementation
        protected void nativeSetGeoJsonString(String json) {
            DATA.put(self, json);
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection collection) {
            DATA.put(self, collection);
        }

        @Implementation
        protected void nativeSetFeature(Feature feature) {
            DATA.put(self, feature);
        }

        @Implementation
        protected void nativeSetGeometry(Geometry geometry) {
            DATA.put(self, geometry);
        }
    }

    @Implements(RasterSource.class)
    public static class ShadowRasterSource extends ShadowSource {
        @RealObject RasterSource self;

        @Implementation
        protected void initialize(String id, Object tiles, int tileSize) {
            IDS.put(self, id);
        }
    }

    @Implements(Layer.class)
    public static class ShadowLayer {
        @RealObject Layer real;
        String sourceId;
        private Object visibility = "visible";

        @Implementation
        protected String nativeGetId() {
            return IDS.get(real);
        }

        @Implementation
        protected String nativeGetSourceId() {
            return sourceId;
        }

        @Implementation
        protected void nativeSetLayoutProperty(String name, Object value) {
            if (name.equals("visibility")) visibility = value;
        }

        @Implementation
        protected Object nativeGetVisibility() {
            return visibility;
        }
    }

    @Implements(LineLayer.class)
    public static class ShadowLineLayer extends ShadowLayer {
        @RealObject LineLayer self;

        @Implementation
        protected void initialize(String layerId, String sourceId) {
            IDS.put(self, layerId);
            this.sourceId = sourceId;
        }
    }

    @Implements(SymbolLayer.class)
    public static class ShadowSymbolLayer extends ShadowLayer {
        @RealObject SymbolLayer self;

        @Implementation
        protected void initialize(String layerId, String sourceId) {
            IDS.put(self, layerId);
            this.sourceId = sourceId;
        }
    }

    @Implements(RasterLayer.class)
    public static class ShadowRasterLayer extends ShadowLayer {
        @RealObject RasterLayer self;

        @Implementation
        protected void initialize(String layerId, String sourceId) {
            IDS.put(self, layerId);
            this.sourceId = sourceId;
        }
    }
}
