/*
 * Callback that receives the newest speed sample, the one before it and the current average speed.
 */
package com.dranotia.exalocation.interfaces;

import com.dranotia.exalocation.models.SpeedModel;

public interface OnSpeedChangedListener {
    void onSpeedChanged(SpeedModel latestSpeed, SpeedModel previousSpeed, float averageSpeed);
}
