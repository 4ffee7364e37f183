/*
 * Callbacks for the three outcomes of a rating prompt: a low rating, a cancel, and a completed
 * rating.
 */
package com.dranotia.skitracker.utils;

public interface RateUsListener {
    void onLowRate();

    void onCancel();

    void onRated();
}
