/*
 * Lists six connection states, from connecting through signal strength to stopped or disabled.
 */
package com.dranotia.skitracker.enums;

public enum ConnectionState {
    CONNECTING, WEAK_SIGNAL, GOOD_SIGNAL, PAUSED, STOPPED, DISABLED
}
