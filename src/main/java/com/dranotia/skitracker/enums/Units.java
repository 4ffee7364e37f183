/*
 * Two unit systems, metric and imperial, with no values or methods.
 */
package com.dranotia.skitracker.enums;

public enum Units {
    METRIC, IMPERIAL;
}
