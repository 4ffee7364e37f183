package com.dranotia.skitracker.utils;

/**
 * The values a share image can show in its sensor slots; the int value is what the
 * preferences store.
 */
public enum SensorType {
    SENSOR_NONE(0),
    SENSOR_MAX_SPEED(1),
    SENSOR_TOTAL_DISTANCE(2),
    SENSOR_ACTIVITY_TIME(3),
    SENSOR_MAX_ALTITUDE(4),
    SENSOR_VERTICAL_TOTAL(5),
    SENSOR_SKI_TIME(6);

    private final int value;

    SensorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SensorType fromIndex(int index) {
        for (SensorType type : values()) {
            if (type.value == index) {
                return type;
            }
        }
        return SENSOR_NONE;
    }
}
