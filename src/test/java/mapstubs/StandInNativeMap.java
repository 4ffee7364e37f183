package mapstubs;

import android.graphics.Bitmap;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MapLibre's native map (NativeMapView, a C++ renderer that doesn't run on the JVM): it keeps
 * the camera, the style address and the style's sources and layers that the app's code hands to it, and
 * answers the map's questions from them. It draws nothing. Other calls do nothing.
 */
public class StandInNativeMap implements InvocationHandler {

    public final List<Source> sources = new ArrayList<>();
    public final List<Layer> layers = new ArrayList<>();
    public String styleUri;
    public String styleJson;
    public CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(1).build();
    /** Called when a style is set: the map finishes loading it. */
    Runnable onStyleSet;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "setStyleUri":
                styleUri = (String) args[0];
                sources.clear();
                layers.clear();
                if (onStyleSet != null) onStyleSet.run();
                return null;
            case "setStyleJson":
                styleJson = (String) args[0];
                sources.clear();
                layers.clear();
                if (onStyleSet != null) onStyleSet.run();
                return null;
            case "getStyleUri":
                return styleUri;
            case "getStyleJson":
                return styleJson;
            case "addSource":
                sources.add((Source) args[0]);
                return null;
            case "getSources":
                return new ArrayList<>(sources);
            case "getSource":
                for (Source s : sources) if (args[0].equals(s.getId())) return s;
                return null;
            case "removeSource":
                return args[0] instanceof String ? sources.removeIf(s -> args[0].equals(s.getId())) : sources.remove(args[0]);
            case "addLayer":
                layers.add((Layer) args[0]);
                return null;
            case "addLayerAt":
                layers.add(Math.min((Integer) args[1], layers.size()), (Layer) args[0]);
                return null;
            case "addLayerBelow":
            case "addLayerAbove": {
                int at = layers.size();
                for (int i = 0; i < layers.size(); i++) {
                    if (args[1].equals(layers.get(i).getId())) at = name.equals("addLayerBelow") ? i : i + 1;
                }
                layers.add(at, (Layer) args[0]);
                return null;
            }
            case "getLayers":
                return new ArrayList<>(layers);
            case "getLayer":
                for (Layer l : layers) if (args[0].equals(l.getId())) return l;
                return null;
            case "removeLayer":
                return args[0] instanceof String ? layers.removeIf(l -> args[0].equals(l.getId())) : layers.remove(args[0]);
            case "jumpTo": // (target, zoom, tilt, bearing, padding)
                moveCamera((LatLng) args[0], (Double) args[3], (Double) args[2], (Double) args[1]);
                return null;
            case "easeTo": // (target, zoom, bearing, tilt, padding, duration ...)
            case "flyTo":
                moveCamera((LatLng) args[0], (Double) args[2], (Double) args[3], (Double) args[1]);
                return null;
            case "getCameraPosition":
                return camera;
            case "getCameraForLatLngBounds": {
                LatLngBounds bounds = (LatLngBounds) args[0];
                return new CameraPosition.Builder().target(bounds.getCenter()).zoom(zoomFor(bounds))
                        .bearing((Double) args[2]).tilt((Double) args[3]).build();
            }
            case "setLatLngBounds":
                if (args[0] != null) moveCamera(((LatLngBounds) args[0]).getCenter(), camera.bearing, camera.tilt, camera.zoom);
                return null;
            case "setLatLng":
                moveCamera((LatLng) args[0], camera.bearing, camera.tilt, camera.zoom);
                return null;
            case "getLatLng":
                return camera.target;
            case "setZoom":
                moveCamera(camera.target, camera.bearing, camera.tilt, (Double) args[0]);
                return null;
            case "getZoom":
                return camera.zoom;
            case "getPixelRatio":
                return 1f;
            case "getContentPadding":
                return new double[4];
            case "isDestroyed":
                return false;
            case "queryRenderedFeatures":
                return new ArrayList<>();
            case "addSnapshotCallback": // nothing is drawn: the picture of the map is blank
                ((MapLibreMap.SnapshotReadyCallback) args[0]).onSnapshotReady(
                        Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
                return null;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "StandInNativeMap";
            default:
                return defaultValue(method.getReturnType());
        }
    }

    private void moveCamera(LatLng target, double bearing, double tilt, double zoom) {
        CameraPosition.Builder builder = new CameraPosition.Builder(camera);
        if (target != null) builder.target(target);
        // negative values are "keep the current one" (CameraPosition's unset fields)
        if (bearing >= 0) builder.bearing(bearing);
        if (tilt >= 0) builder.tilt(tilt);
        if (zoom >= 0) builder.zoom(zoom);
        camera = builder.build();
    }

    /** The zoom at which the bounds fill a 256-pixel tile. */
    private static double zoomFor(LatLngBounds bounds) {
        double span = Math.max(bounds.getLatitudeSpan(), bounds.getLongitudeSpan());
        return span <= 0 ? 20 : Math.min(20, Math.log(360 / span) / Math.log(2));
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        if (type == int.class) return 0;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        return (char) 0;
    }
}
