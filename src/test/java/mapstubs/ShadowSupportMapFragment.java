package mapstubs;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google's map renderer behind SupportMapFragment (Play services, not on the JVM): getMapAsync
 * hands a real GoogleMap on a StandInGoogleMap delegate, which keeps what the code draws.
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    private StandInGoogleMap standIn;
    private GoogleMap map;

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
