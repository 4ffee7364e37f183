/*
 * Callback that receives filtered acceleration along the device's X and Y axes.
 */
package com.dranotia.exalocation.interfaces;

public interface OnGForceChangedListener {
    public void onGForceChanged(double gForceAlongX, double gForceAlongY);
}
