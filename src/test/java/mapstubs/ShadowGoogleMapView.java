package mapstubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for Google's map renderer behind MapView (Play services, not on the JVM): the view opens without
 * it and getMapAsync hands a real GoogleMap on a StandInGoogleMap delegate, which keeps what the code draws.
 */
@Implements(MapView.class)
public class ShadowGoogleMapView extends ShadowViewGroup {

    private StandInGoogleMap standIn;
    private GoogleMap map;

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

    public GoogleMap getMap() {
        if (map == null) {
            StandInGoogleMap.install();
            standIn = new StandInGoogleMap();
            map = new GoogleMap(standIn.delegate());
        }
        return map;
    }

    /** What the map was given: type, style, camera, polylines, markers. */
    public StandInGoogleMap getStandIn() {
        getMap();
        return standIn;
    }
}
