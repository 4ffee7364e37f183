/*
 * A history-tree day node with two child lists: sessions in the inherited list and fast rides in
 * its own field. The expansionType field, which starts on sessions, chooses which list
 * getChildren, getDescendants and setChildren use. To fill both lists, call setChildren,
 * toggleExpansionType, setChildren again, then toggle back. The node also accumulates the day's
 * activity time and distance.
 */
package com.dranotia.skitracker.models;

import java.text.DateFormat;
import java.util.LinkedList;

public class HistoryElementDay extends AbstractHistoryElement {

    public static final int EXPANSION_TYPE_SESSIONS = 0;
    public static final int EXPANSION_TYPE_FAST_RIDES = 1;

    private LinkedList<AbstractHistoryElement> fastRides;

    /**
     * Shared by all instances and created by the first constructor call, using the default
     * locale's short date style.
     */
    private static DateFormat dayFormat;

    private long startTime, endTime, totalActivityTime;
    private float totalDistance;
    private int expansionType;
    /**
     * Set only from outside; nothing here derives it from the fastRides list.
     */
    private boolean _hasFastRides;

    public HistoryElementDay(long startTime, long endTime, long totalActivityTime, float totalDistance) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalActivityTime = totalActivityTime;
        this.totalDistance = totalDistance;
        if (dayFormat == null) dayFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTotalActivityTime() {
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

    public int getExpansionType() {
        // Reports sessions when hasFastRides is false, even if the field is set to fast rides.
        // getChildren() reads the raw field, not this result.
        return hasFastRides() ? expansionType : EXPANSION_TYPE_SESSIONS;
    }

    public void toggleExpansionType() {
        // Flips between the two constants, ignoring hasFastRides.
        expansionType = expansionType == EXPANSION_TYPE_SESSIONS ? EXPANSION_TYPE_FAST_RIDES : EXPANSION_TYPE_SESSIONS;
    }

    public LinkedList<AbstractHistoryElement> getChildren(int type) {
        return type == EXPANSION_TYPE_SESSIONS ? super.getChildren() : fastRides;
    }

    public LinkedList<AbstractHistoryElement> getDescendants(int type) {
        // For fast rides, returns the stored list itself without flattening. For sessions, it uses
        // the inherited walk over expanded descendants.
        return type == EXPANSION_TYPE_SESSIONS ? super.getDescendants() : fastRides;
    }

    public boolean hasFastRides() {
        return _hasFastRides;
    }

    public void setHasFastRides(boolean has) {
        _hasFastRides = has;
    }

    @Override
    public int getElementType() {
        return TYPE_DAY;
    }

    @Override
    public String toString() {
        // Formats startTime as epoch milliseconds in the shared short date style.
        return "Day: " + dayFormat.format(startTime);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on startTime, so two days with the same start are equal whatever
        // their totals or children.
        return obj != null
                && HistoryElementDay.class.isAssignableFrom(obj.getClass())
                && ((HistoryElementDay) obj).getStartTime() == getStartTime();
    }

    @Override
    public void setChildren(LinkedList<AbstractHistoryElement> children) {
        // Stores into whichever list the current expansionType selects, so the call order decides
        // which list is filled.
        if (expansionType == EXPANSION_TYPE_SESSIONS) super.setChildren(children);
        else this.fastRides = children;
    }

    @Override
    public LinkedList<AbstractHistoryElement> getChildren() {
        return getChildren(expansionType);
    }

    @Override
    public LinkedList<AbstractHistoryElement> getDescendants() {
        return getDescendants(expansionType);
    }
}
