package playservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import com.dranotia.exalocation.enums.GpsUpdateInterval;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;

import java.util.ArrayList;
import java.util.List;

/** The fused location provider of Google Play services, used only where Play services are present. */
public class LocationClientImpl implements LocationClient {

    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connected;
    private Context context;
    private FusedLocationProviderClient client;
    private LocationRequest request;
    private final List<LocationListener> listeners = new ArrayList<>();
    private final com.google.android.gms.location.LocationCallback fusedCallback = new com.google.android.gms.location.LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (location == null) return;
            for (LocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(location);
        }
    };

    public LocationClientImpl(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
        this.connected = () -> callbacks.onConnected(null);
    }

    @Override
    public void connect(Context context) {
        this.context = context;
        if (client == null) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                client = LocationServices.getFusedLocationProviderClient(context);
            // with or without Play services the caller hears back, later on the main looper as from Play services;
            // without them checkSettings answers onUnavailable
            handler.post(connected);
        }
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(connected);
        if (client != null) client.removeLocationUpdates(fusedCallback);
        client = null;
        listeners.clear();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void addLocationListener(LocationListener listener) {
        if (client == null || listeners.contains(listener)) return;
        listeners.add(listener);
        if (listeners.size() == 1 && request != null)
            client.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper());
    }

    @Override
    public void checkSettings(GpsUpdateInterval interval, final ResolutionCallbacks cb) {
        if (client == null) {
            cb.onUnavailable();
            return;
        }
        request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval.getNumericType() * 1000L).build();
        LocationServices.getSettingsClient(context)
                .checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(request).build())
                .addOnSuccessListener(r -> cb.onSuccess())
                .addOnFailureListener(e -> {
                    if (e instanceof ResolvableApiException)
                        cb.onResolutionRequired(new ResolutionLauncher((ResolvableApiException) e));
                    else
                        cb.onUnavailable();
                });
    }
}
