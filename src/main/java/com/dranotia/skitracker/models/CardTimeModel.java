/*
 * Card state for time totals: total, skiing, ascent and rest durations as longs, plus lift and run
 * counts. Every value starts at zero and is set separately. The total is never computed from its
 * parts here, so callers must keep it consistent.
 */
package com.dranotia.skitracker.models;

import com.dranotia.skitracker.enums.MySkiItemType;

public class CardTimeModel extends CardBaseModel {

    private long totalTime = 0;
    private long skiTime = 0;
    private long ascentTime = 0;
    private long restTime = 0;
    /**
     * The lift and run counts default to zero like the time fields, although they have no explicit
     * initializer.
     */
    private int lifts;
    private int runs;

    public CardTimeModel(int cardId, MySkiItemType skiItemType) {
        super(cardId, skiItemType);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setSkiTime(long skiTime) {
        this.skiTime = skiTime;
    }

    public long getSkiTime() {
        return skiTime;
    }

    public void setAscentTime(long ascentTime) {
        this.ascentTime = ascentTime;
    }

    public long getAscentTime() {
        return ascentTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setLifts(int lifts) {
        this.lifts = lifts;
    }

    public int getLifts() {
        return lifts;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public int getRuns() {
        return runs;
    }
}
