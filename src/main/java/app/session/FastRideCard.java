package app.session;

import com.dranotia.skitracker.enums.StatType;

/** The fast-ride card: whether a fast ride runs, its time (ms), distance (m), top and average speed (m/s). */
public class FastRideCard extends DataCard {
    private boolean inProgress;
    private long duration;
    private float distance;
    private float maxSpeed;
    private float averageSpeed;

    public FastRideCard(int id, StatType type) {
        super(id, type);
    }

    public void setRunning(boolean running) {
        this.inProgress = running;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public long getDuration() {
        return duration;
    }

    public float getDistance() {
        return distance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }
}
