/*
 * Callback that delivers a snapshot of tracker totals together with the tracker state and the
 * current altitude.
 */
package com.dranotia.exalocation.interfaces;

public interface OnTrackerDataChangedListener {
    void onTrackerDataChanged(float distance, float averageSpeed, float maxSpeed, long loggedTimeInSeconds, int logTrackerState, float altitude);
}
