/*
 * Single no-argument callback, onRouteUpdated, which passes no route data to implementers.
 */
package com.dranotia.skitracker.interfaces;

public interface MapCallbacks {
    void onRouteUpdated();
}
