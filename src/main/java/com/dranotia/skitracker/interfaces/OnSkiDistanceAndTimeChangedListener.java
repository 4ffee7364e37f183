package com.dranotia.skitracker.interfaces;

public interface OnSkiDistanceAndTimeChangedListener {
    void onSkiDistanceAndTimeChanged(double distaceInMeters, double speedInMetersPerSecond, long msElapsed, long msRide, long msStop);
}
