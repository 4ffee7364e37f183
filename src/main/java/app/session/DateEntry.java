package app.session;

import java.util.Calendar;

/** Day entry of the history list: the sessions from the first to the last millisecond of a day. */
public class DateEntry extends ListItem {
    private final long startTime;
    private final long endTime;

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
}
