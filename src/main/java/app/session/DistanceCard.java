package app.session;

import com.dranotia.skitracker.enums.StatType;

/** The distance card: the downhill distance, the whole distance and the session's distance (m). */
public class DistanceCard extends DataCard {
    private float distance;
    private float totalDistance;
    private float sessionDistance;

    public DistanceCard(int id, StatType type) {
        super(id, type);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setSessionDistance(float sessionDistance) {
        this.sessionDistance = sessionDistance;
    }

    public float getDistance() {
        return distance;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public float getSessionDistance() {
        return sessionDistance;
    }
}
