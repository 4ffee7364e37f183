package mapstubs;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the Google map that Play services draws (its delegate lives in the Play services app, which
 * isn't on the JVM): it keeps the map type, style, camera, the polylines and markers the code adds, and
 * answers the map's questions from them. It draws nothing; it reports itself loaded once shown, other
 * listeners and settings are taken and not called. {@link #install()} also gives CameraUpdateFactory and
 * BitmapDescriptorFactory their delegates.
 */
public class StandInGoogleMap implements InvocationHandler {

    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final List<MarkerOptions> markers = new ArrayList<>();
    public int mapType = 1;
    public MapStyleOptions style;
    public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    public boolean myLocationEnabled;

    /** The map's delegate: hand it to {@code new GoogleMap(...)}. */
    public IGoogleMapDelegate delegate() {
        return (IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, this);
    }

    /** Camera updates and bitmap descriptors are made by Play services too: make them here. */
    public static void install() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(ICameraUpdateFactoryDelegate.class.getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, StandInGoogleMap::cameraUpdate));
        Class<?> descriptors = com.google.android.gms.internal.maps.zze.class;
        BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zze) Proxy.newProxyInstance(descriptors.getClassLoader(),
                new Class<?>[]{descriptors}, (p, m, a) -> m.getReturnType() == IObjectWrapper.class
                        ? ObjectWrapper.wrap(a == null || a.length == 0 ? m.getName() : a[0]) : null));
    }

    private static Object cameraUpdate(Object proxy, Method method, Object[] a) {
        UnaryOperator<CameraPosition> update;
        switch (method.getName()) {
            case "newCameraPosition":
                update = c -> (CameraPosition) a[0];
                break;
            case "newLatLng":
                update = c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing);
                break;
            case "newLatLngZoom":
                update = c -> new CameraPosition((LatLng) a[0], (Float) a[1], c.tilt, c.bearing);
                break;
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize": {
                LatLngBounds b = (LatLngBounds) a[0];
                double span = Math.max(b.northeast.latitude - b.southwest.latitude, Math.abs(b.northeast.longitude - b.southwest.longitude));
                float zoom = span <= 0 ? 21 : (float) Math.min(21, Math.log(360 / span) / Math.log(2));
                update = c -> new CameraPosition(b.getCenter(), zoom, c.tilt, c.bearing);
                break;
            }
            case "zoomTo":
                update = c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing);
                break;
            case "zoomBy":
            case "zoomByWithFocus":
                update = c -> new CameraPosition(c.target, c.zoom + (Float) a[0], c.tilt, c.bearing);
                break;
            case "zoomIn":
                update = c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing);
                break;
            case "zoomOut":
                update = c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing);
                break;
            default:
                update = c -> c;
        }
        return ObjectWrapper.wrap(update);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0])).apply(camera);
                return null;
            case "getCameraPosition":
                return camera;
            case "getMaxZoomLevel":
                return 21f;
            case "getMinZoomLevel":
                return 2f;
            case "setMapType":
                mapType = (Integer) a[0];
                return null;
            case "getMapType":
                return mapType;
            case "setMapStyle":
                style = (MapStyleOptions) a[0];
                return true;
            case "addPolyline":
                polylines.add((PolylineOptions) a[0]);
                return element(method.getReturnType());
            case "addMarker":
                markers.add((MarkerOptions) a[0]);
                return element(method.getReturnType());
            case "clear":
                polylines.clear();
                markers.clear();
                return null;
            case "setOnMapLoadedCallback": // the map has nothing to load: it is loaded once shown
                if (a[0] != null) new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ((zzal) a[0]).onMapLoaded();
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            case "setMyLocationEnabled":
                myLocationEnabled = (Boolean) a[0];
                return null;
            case "isMyLocationEnabled":
                return myLocationEnabled;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == a[0];
            case "toString":
                return "StandInGoogleMap";
            default:
                return method.getReturnType().isInterface() ? element(method.getReturnType()) : defaultValue(method.getReturnType());
        }
    }

    /** A map element's delegate (polyline, marker, UI settings ...) that takes its calls. */
    private static Object element(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(p)
                        : m.getName().equals("equals") ? p == a[0] : defaultValue(m.getReturnType()));
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        if (type == int.class) return 0;
        return (char) 0;
    }
}
