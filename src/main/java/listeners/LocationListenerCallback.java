package listeners;

import com.dranotia.skitracker.enums.ConnectionState;

public interface LocationListenerCallback {
    void onSignalStateChanged(ConnectionState state);
}
