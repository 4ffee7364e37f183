package listeners;

import app.session.TrackPoint;

public interface PositionListener {
    void onPointSelected(TrackPoint point);
}
