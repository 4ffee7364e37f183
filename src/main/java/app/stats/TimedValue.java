package app.stats;

/** A value and the time it was taken. */
public class TimedValue {
    protected final float value;
    protected final long time;

    public TimedValue(float value, long time) {
        this.value = value;
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
