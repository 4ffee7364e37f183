package app.session;

import com.dranotia.skitracker.enums.StatType;

/** The time card: total, moving, stopped (lifts) and paused time (ms), with the runs and lifts counted. */
public class TimeCard extends DataCard {
    private long totalTime;
    private long movingTime;
    private long stoppedTime;
    private long elapsedTime;
    private int runCount;
    private int liftCount;

    public TimeCard(int id, StatType type) {
        super(id, type);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setMovingTime(long movingTime) {
        this.movingTime = movingTime;
    }

    public void setStoppedTime(long stoppedTime) {
        this.stoppedTime = stoppedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setRunCount(int runs) {
        this.runCount = runs;
    }

    public void setLiftCount(int lifts) {
        this.liftCount = lifts;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getMovingTime() {
        return movingTime;
    }

    public long getStoppedTime() {
        return stoppedTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getRunCount() {
        return runCount;
    }

    public int getLiftCount() {
        return liftCount;
    }
}
