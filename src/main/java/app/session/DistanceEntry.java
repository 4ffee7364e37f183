package app.session;

import java.util.Calendar;

/** Month entry of the history list: the sessions from the first to the last millisecond of a month. */
public class DistanceEntry extends ListItem {
    private final long startTime;
    private final long endTime;

    public DistanceEntry(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        endTime = calendar.getTimeInMillis() - 1;
    }

    @Override
    public int getType() {
        return 0;
    }

    public long getTime() {
        return startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DistanceEntry && ((DistanceEntry) other).startTime == startTime;
    }

    @Override
    public int hashCode() {
        return (int) (startTime ^ (startTime >>> 32));
    }
}
