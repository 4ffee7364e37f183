/*
 * Two no-argument callbacks for starting or cancelling the wait for GPS.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideWaitingForGpsDialogListener {
    void onFastRideWaitingForGpsStarted();
    void onFastRideWaitingForGpsCancelled();
}
