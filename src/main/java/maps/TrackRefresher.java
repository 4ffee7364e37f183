package maps;

import org.osmdroid.views.MapView;

/** Asks its listener to rebuild a map's track overlays when the map was resized. */
public class TrackRefresher {

    public interface Listener {
        void onRefresh();
    }

    private final MapView mapView;
    private final Listener listener;
    private int width = -1;
    private int height = -1;

    public TrackRefresher(MapView mapView, Listener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    void onDraw(int width, int height) {
        boolean resized = this.width >= 0 && (this.width != width || this.height != height);
        this.width = width;
        this.height = height;
        if (resized) mapView.post(listener::onRefresh);
    }
}
