package gps;

public class SpeedSample {
    private final float speed;
    private final long time;

    public SpeedSample(float speed, long time) {
        this.speed = speed;
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }
}
