package app.resort.model;

/**
 * User visit to a resort.
 */
public class ResortVisit {
    public final long id;
    public final long startTime;
    public final int level;
    public final float minValue;
    public final float maxValue;
    public final long endTime;
    public final long length;

    public ResortVisit(long id, long startTime, int level, float minValue, float maxValue, long endTime, long length) {
        this.id = id;
        this.startTime = startTime;
        this.level = level;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.endTime = endTime;
        this.length = length;
    }
}
