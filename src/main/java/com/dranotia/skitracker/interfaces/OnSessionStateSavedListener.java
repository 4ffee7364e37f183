/*
 * No-argument callback invoked after session state has been saved.
 */
package com.dranotia.skitracker.interfaces;

public interface OnSessionStateSavedListener {
    void onSessionStateSaved();
}
