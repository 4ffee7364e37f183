package maps;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * The overlay that keeps a map's track drawings current: while enabled, each redraw of the map lets its
 * TrackRefresher rebuild the track overlays after the map's size changed.
 */
public class TrackOverlay extends Overlay {
    private final TrackRefresher refresher;
    private final MapView mapView;

    public TrackOverlay(Context context, TrackRefresher refresher, MapView mapView) {
        this.refresher = refresher;
        this.mapView = mapView;
        setEnabled(false);
    }

    public void enable() {
        setEnabled(true);
    }

    @Override
    public void draw(Canvas canvas, MapView map, boolean shadow) {
        if (!shadow && isEnabled()) refresher.onDraw(map.getWidth(), map.getHeight());
    }
}
