package app.session;

import app.ride.StatsAccumulator;
import app.stats.TimedValue;

public class TimedSample extends TimedValue {
    private StatsAccumulator.SegmentType segmentType;

    public TimedSample(float value, long time, StatsAccumulator.SegmentType segmentType) {
        super(value, time);
        this.segmentType = segmentType;
    }

    public float getSpeed() {
        return this.value;
    }

    public StatsAccumulator.SegmentType getSegmentType() {
        return this.segmentType;
    }
}
