/*
 * Callbacks that report whether GPS setup succeeded, failed, or needs a resolution shown through a
 * Status.
 */
package com.dranotia.exalocation.interfaces;

import com.google.android.gms.common.api.Status;

public interface OnGpsInitializedListener {
    void onGpsInitialized();
    void onGpsNeedsResolution(Status status);
    void onGpsFailedToInitialize();
}
