/*
 * No-argument callback invoked when the fast ride start dialog is dismissed.
 */
package com.dranotia.skitracker.interfaces;

public interface OnFastRideStartDialogDismissedListener {
    void onFastRideStartDialogDismissed();
}
