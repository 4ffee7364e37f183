/*
 * Card state for altitude: a current value and a minimum and maximum, plus the id, item type and
 * active flag inherited from CardBaseModel. All three values start at zero, and nothing keeps the
 * current value between the minimum and maximum.
 */
package com.dranotia.skitracker.models;

import com.dranotia.skitracker.enums.MySkiItemType;

public class CardAltitudeModel extends CardBaseModel {

    private float altitude = 0.0f;
    private float minAltitude = 0.0f;
    private float maxAltitude = 0.0f;

    public CardAltitudeModel(int cardId, MySkiItemType skiItemType) {
        super(cardId, skiItemType);
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }
}
