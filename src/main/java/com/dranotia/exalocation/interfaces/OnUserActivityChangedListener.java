/*
 * Callback that receives the user activity most recently detected.
 */
package com.dranotia.exalocation.interfaces;

import com.google.android.gms.location.DetectedActivity;

public interface OnUserActivityChangedListener {
    void onUserActivityChanged(DetectedActivity newActivity);
}
