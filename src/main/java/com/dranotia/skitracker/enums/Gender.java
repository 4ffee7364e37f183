/*
 * Lists gender choices, with NOT_CHOSEN for when none is picked.
 */
package com.dranotia.skitracker.enums;

public enum Gender {
    MAN, WOMAN, NOT_CHOSEN
}
