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
    SENSOR_SKI_TIME(6),
    SENSOR_AVG_SPEED(7),
    SENSOR_SKI_DISTANCE(8),
    SENSOR_ASCENT_DISTANCE(9),
    SENSOR_ASCENT_TIME(10),
    SENSOR_REST_TIME(11),
    SENSOR_MIN_ALTITUDE(12),
    SENSOR_NUM_OF_RUNS(13),
    SENSOR_NUM_OF_LIFTS(14),
    SENSOR_SLOPE(15),
    SENSOR_VERTICAL_UPHILL(16),
    SENSOR_VERTICAL_DOWNHILL(17);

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
