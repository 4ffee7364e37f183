/*
 * Converts between metric and imperial units by multiplying by fixed float factors; one method
 * splits a height into feet and inches.
 */
package com.dranotia.exalocation.utils;

public class UnitConverter {
    private static final float KG_PER_LB = 0.45359236f;
    private static final float LB_PER_KG = 2.2046225f;
    private static final float MILES_PER_METER = 0.0006213712f;
    private static final float MILES_PER_KILOMETER = 0.6213712f;
    private static final float FEET_PER_METER = 3.28084f;

    public static float kgToLbs(float kg) {
        return LB_PER_KG*kg;
    }

    public static float lbsToKg(float lb) {
        return KG_PER_LB*lb;
    }

    public static float kmhToMph(float kmh) {
        return MILES_PER_KILOMETER*kmh;
    }

    public static float metersToMiles(float meters) {
        return MILES_PER_METER*meters;
    }

    public static float metersToFeet(float meters) {
        return FEET_PER_METER*meters;
    }

    /** Height in cm as whole feet and the remaining inches. */
    public static int[] cmToFeetInches(float cm) {
        // Rounds to the nearest whole inch before splitting. For example, 180 / 2.54 = 70.87
        // rounds to 71, which gives 5 feet 11 inches.
        int totalInches = Math.round(cm / 2.54f);
        return new int[]{totalInches / 12, totalInches % 12};
    }
}
