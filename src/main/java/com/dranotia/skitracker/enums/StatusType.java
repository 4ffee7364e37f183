/*
 * Five status constants that OnStatusChangedListener passes to its callback.
 */
package com.dranotia.skitracker.enums;

public enum StatusType {
    CONNECTING, WEAK_SIGNAL, GOOD_SIGNAL, PAUSED, STOPPED;
}
