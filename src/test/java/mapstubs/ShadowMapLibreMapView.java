package mapstubs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapLibreMapOptions;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Stand-in for MapLibre's MapView renderer (GL surface and native map, which don't run on the JVM): the view
 * opens without them and getMapAsync hands the real MapLibreMap, built on a StandInNativeMap that keeps the
 * camera, style, sources and layers the code sets. Styles "load" at once (on the main looper).
 */
@Implements(MapView.class)
public class ShadowMapLibreMapView extends ShadowViewGroup {

    @RealObject
    private MapView realMapView;
    private MapLibreMap map;
    private StandInNativeMap nativeMap;

    @Implementation
    protected void initialize(Context context, MapLibreMapOptions options) {
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void onLowMemory() {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
    }

    /** The map this view hands out (made on first use). */
    public MapLibreMap getMap() {
        if (map == null) {
            ClassLoader loader = MapView.class.getClassLoader();
            Class<?> nativeType = ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.NativeMap");
            nativeMap = new StandInNativeMap();
            Object nativeMapProxy = Proxy.newProxyInstance(loader, new Class<?>[]{nativeType}, nativeMap);
            Class<?> dispatcherType = ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.CameraChangeDispatcher");
            Object dispatcher = ReflectionHelpers.callConstructor(dispatcherType);
            Object transform = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.Transform"),
                    ClassParameter.from(MapView.class, realMapView), ClassParameter.from(nativeType, nativeMapProxy),
                    ClassParameter.from(dispatcherType, dispatcher));
            Class<?> projectionType = ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.Projection");
            Object projection = ReflectionHelpers.callConstructor(projectionType,
                    ClassParameter.from(nativeType, nativeMapProxy), ClassParameter.from(MapView.class, realMapView));
            Class<?> focalType = ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.FocalPointChangeListener");
            Object focal = Proxy.newProxyInstance(loader, new Class<?>[]{focalType}, (p, m, a) -> null);
            Object uiSettings = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.UiSettings"),
                    ClassParameter.from(projectionType, projection), ClassParameter.from(focalType, focal),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(MapView.class, realMapView));
            Class<?> gesturesType = ReflectionHelpers.loadClass(loader, "org.maplibre.android.maps.MapLibreMap$OnGesturesManagerInteractionListener");
            Object gestures = Proxy.newProxyInstance(loader, new Class<?>[]{gesturesType}, (p, m, a) -> null);
            map = ReflectionHelpers.callConstructor(MapLibreMap.class,
                    ClassParameter.from(nativeType, nativeMapProxy),
                    ClassParameter.from(transform.getClass(), transform),
                    ClassParameter.from(uiSettings.getClass(), uiSettings),
                    ClassParameter.from(projectionType, projection),
                    ClassParameter.from(gesturesType, gestures),
                    ClassParameter.from(dispatcherType, dispatcher),
                    ClassParameter.from(java.util.List.class, new ArrayList<>()));
            LocationComponent locationComponent = ReflectionHelpers.callConstructor(LocationComponent.class,
                    ClassParameter.from(MapLibreMap.class, map), ClassParameter.from(transform.getClass(), transform),
                    ClassParameter.from(java.util.List.class, new ArrayList<>()));
            ReflectionHelpers.callInstanceMethod(map, "injectLocationComponent", ClassParameter.from(LocationComponent.class, locationComponent));
            ReflectionHelpers.setField(realMapView, "maplibreMap", map);
            ReflectionHelpers.callInstanceMethod(map, "initialise",
                    ClassParameter.from(Context.class, realMapView.getContext()),
                    ClassParameter.from(MapLibreMapOptions.class, MapLibreMapOptions.createFromAttributes(realMapView.getContext())));
            ReflectionHelpers.callInstanceMethod(map, "onStart"); // the view is shown: the map and its location component start
            nativeMap.onStyleSet = () -> new Handler(Looper.getMainLooper()).post(
                    () -> ReflectionHelpers.callInstanceMethod(map, "onFinishLoadingStyle"));
        }
        return map;
    }

    /** What the map was given: style, sources, layers and camera. */
    public StandInNativeMap getNativeMap() {
        getMap();
        return nativeMap;
    }
}
