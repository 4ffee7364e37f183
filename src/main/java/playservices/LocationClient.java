package playservices;

import android.content.Context;
import android.location.LocationListener;

import com.dranotia.exalocation.enums.GpsUpdateInterval;

public interface LocationClient {
    void connect(Context context);

    void disconnect();

    void addLocationListener(LocationListener listener);

    void checkSettings(GpsUpdateInterval interval, ResolutionCallbacks callbacks);
}
