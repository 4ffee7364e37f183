/*
 * Common card state shared by all card models: a card id, a ski item type and an active flag. The
 * fields are protected so subclasses can read them directly. The active flag is not a constructor
 * parameter, so it starts false.
 */
package com.dranotia.skitracker.models;

import com.dranotia.skitracker.enums.MySkiItemType;

public class CardBaseModel {

    protected int cardId;
    protected MySkiItemType skiItemType;
    protected boolean isActive;

    public CardBaseModel(int cardId, MySkiItemType skiItemType) {
        this.cardId = cardId;
        this.skiItemType = skiItemType;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setSkiItemType(MySkiItemType skiItemType) {
        this.skiItemType = skiItemType;
    }

    public MySkiItemType getSkiItemType() {
        return skiItemType;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isActive() {
        return isActive;
    }
}
