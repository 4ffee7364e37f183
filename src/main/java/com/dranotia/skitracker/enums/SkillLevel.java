/*
 * Lists skill levels, with NOT_CHOSEN for when none is picked.
 */
package com.dranotia.skitracker.enums;

public enum SkillLevel {
    BEGINNER, ADVANCED, PRO, NOT_CHOSEN
}
