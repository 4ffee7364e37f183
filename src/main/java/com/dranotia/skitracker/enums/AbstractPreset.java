/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package com.dranotia.skitracker.enums;

public abstract class AbstractPreset {
}
