package app.session;

import com.dranotia.skitracker.enums.StatType;

/** The speed card: current, top and average speed (m/s). */
public class SpeedCard extends DataCard {
    private float currentSpeed;
    private float maxSpeed;
    private float averageSpeed;

    public SpeedCard(int id, StatType type) {
        super(id, type);
    }

    public void setSpeed(float speed) {
        this.currentSpeed = speed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.averageSpeed = avgSpeed;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }
}
