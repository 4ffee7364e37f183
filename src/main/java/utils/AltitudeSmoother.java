package utils;

import java.util.ArrayDeque;

/** Moving average of the altitudes received within the last window. */
public class AltitudeSmoother {

    private final long windowMs;
    private final ArrayDeque<long[]> times = new ArrayDeque<>();
    private final ArrayDeque<Float> values = new ArrayDeque<>();
    private double sum;

    public AltitudeSmoother(long windowMs) {
        this.windowMs = windowMs;
    }

    public float smooth(float altitude) {
        long now = System.currentTimeMillis();
        times.addLast(new long[]{now});
        values.addLast(altitude);
        sum += altitude;
        while (times.size() > 1 && now - times.peekFirst()[0] > windowMs) {
            times.removeFirst();
            sum -= values.removeFirst();
        }
        return (float) (sum / values.size());
    }
}
