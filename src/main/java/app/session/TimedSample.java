package app.session;

import app.stats.TimedValue;

public class TimedSample extends TimedValue {
    private TrackPoint sample;

    public TimedSample(float value, long time, TrackPoint sample) {
        super(value, time);
        this.sample = sample;
    }

    public TrackPoint getSample() {
        return this.sample;
    }
}
