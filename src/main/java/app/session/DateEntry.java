package app.session;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/** Day entry of the history list: the sessions from the first to the last millisecond of a day. */
public class DateEntry extends ListItem {
    private final long startTime;
    private final long endTime;
    /** 0: the day's sessions are shown under it, 1: its fast rides. */
    private int displayMode;
    private LinkedList fastRides;

    public DateEntry(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endTime = calendar.getTimeInMillis() - 1;
    }

    @Override
    public int getType() {
        return 1;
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

    public Date getDate() {
        return new Date(startTime);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** Children for a display mode: 0 the sessions, 1 the fast rides. */
    public LinkedList getChildItems(int mode) {
        return mode == 0 ? super.getItems() : fastRides;
    }

    @Override
    public LinkedList getItems() {
        return getChildItems(displayMode);
    }

    @Override
    public void setItems(LinkedList items) {
        if (displayMode == 0) {
            super.setItems(items);
        } else {
            fastRides = items;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DateEntry && ((DateEntry) other).startTime == startTime;
    }

    @Override
    public int hashCode() {
        return (int) (startTime ^ (startTime >>> 32));
    }
}
