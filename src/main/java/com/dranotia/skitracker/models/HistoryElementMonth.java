/*
 * A history-tree month node holding its start and end times plus running totals of activity time
 * and distance, which the add methods increase. Its children and expansion come from
 * AbstractHistoryElement. It compares equal by start time and prints as a localized long-style
 * date.
 */
package com.dranotia.skitracker.models;

import java.text.DateFormat;

public class HistoryElementMonth extends AbstractHistoryElement {

    /**
     * Shared by all instances and created lazily by the first constructor using the default
     * locale's long date style.
     */
    private static DateFormat monthFormat;

    private boolean expanded;
    private long startTime, endTime, totalActivityTime;
    private float totalDistance;

    public HistoryElementMonth(long startTime, long endTime, long totalActivityTime, float totalDistance) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalActivityTime = totalActivityTime;
        this.totalDistance = totalDistance;
        if (monthFormat == null) monthFormat = DateFormat.getDateInstance(DateFormat.LONG);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns totalActivityTime: the constructor value plus every amount passed to
     * addActivityTime.
     */
    public long getTotalTime() {
        return totalActivityTime;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void addActivityTime(long time) {
        totalActivityTime += time;
    }

    public void addActivityDistance(float distance) {
        totalDistance += distance;
    }

    @Override
    public int getElementType() {
        return TYPE_MONTH;
    }

    @Override
    public String toString() {
        // Formats startTime as epoch milliseconds in the shared long-style date format.
        return "Month: " + monthFormat.format(startTime);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on startTime. Totals and children are ignored.
        return obj != null
                && HistoryElementMonth.class.isAssignableFrom(obj.getClass())
                && ((HistoryElementMonth) obj).getStartTime() == getStartTime();
    }
}
