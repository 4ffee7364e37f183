package utils;

/**
 * Lets through at most {@code maxCount} NMEA fixes per {@code windowMs} while the fused provider is active,
 * and always one when none was let through for {@code maxGapMs}.
 */
public class FixFilter {

    private final long windowMs;
    private final long maxGapMs;
    private final int maxCount;
    private long windowStart;
    private long lastAccepted;
    private int count;

    public FixFilter(long windowMs, long maxGapMs, int maxCount) {
        this.windowMs = windowMs;
        this.maxGapMs = maxGapMs;
        this.maxCount = maxCount;
    }

    public boolean accept() {
        long now = System.currentTimeMillis();
        if (now - windowStart > windowMs) {
            windowStart = now;
            count = 0;
        }
        if (count < maxCount || now - lastAccepted >= maxGapMs) {
            count++;
            lastAccepted = now;
            return true;
        }
        return false;
    }
}
