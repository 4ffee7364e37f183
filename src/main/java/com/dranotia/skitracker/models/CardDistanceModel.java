/*
 * Card state for distances: skiing, ascent and total. Each value starts at zero and is set
 * independently. Nothing here computes the total from the other two or checks that they agree.
 */
package com.dranotia.skitracker.models;

import com.dranotia.skitracker.enums.MySkiItemType;

public class CardDistanceModel extends CardBaseModel {

    private float skiDistance = 0.0f;
    private float ascentDistance = 0.0f;
    private float totalDistance = 0.0f;

    public CardDistanceModel(int cardId, MySkiItemType skiItemType) {
        super(cardId, skiItemType);
    }

    public void setSkiDistance(float skiDistance) {
        this.skiDistance = skiDistance;
    }

    public float getSkiDistance() {
        return skiDistance;
    }

    public void setAscentDistance(float ascentDistance) {
        this.ascentDistance = ascentDistance;
    }

    public float getAscentDistance() {
        return ascentDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public float getTotalDistance() {
        return totalDistance;
    }
}
