/*
 * Immutable snapshot of season statistics, created only through the nested SeasonStatsBuilder:
 * setters fill builder fields, and build() hands the builder to the private constructor, which
 * copies each field across. The values map is the one piece of state that is copied rather than
 * shared: it is re-sorted into key order and wrapped read-only, so later changes to the map given
 * to the builder never reach a built summary. Any field left unset keeps Java's default of zero or
 * null, and no setter checks ranges or ordering.
 */
package app.resort.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aggregated season stats.
 */
public class SeasonSummary {
    private final int rank;
    private final String title;
    private final long startTime;
    private final long endTime;
    private final int count;
    private final float scale;
    private final float minScore;
    private final float weight;
    private final int order;
    private final int group;
    private final long duration;
    private final int width;
    private final int height;
    /**
     * Holds a read-only TreeMap copy, so iteration follows the keys' natural order; getMaxValue
     * expects each value to be a Float.
     */
    private final Map values;
    private final int startYear;
    private final int sessionCount;
    private final int fastRunCount;
    private final int runCount;
    private final int resortCount;
    private final int countryCount;
    private final float totalDistance;
    private final float trackDistance;
    private final float totalVertical;
    private final float topSpeed;
    private final float longestRun;

    /**
     * Scans the map values and keeps the largest, starting from 0, so an empty map or one holding
     * only negatives yields 0; for values 2.5, 7.0 and 4.0 the result is 7.0. A NaN value makes
     * the result NaN, because Math.max passes NaN through, and a non-Float value throws
     * ClassCastException inside the loop.
     */
    public float getMaxValue() {
        float max = 0.0f;
        for (Float v : (Collection<Float>) values.values()) {
            max = Math.max(max, v.floatValue());
        }
        return max;
    }

    public int getHeight() { return height; }

    /**
     * Returns the unmodifiable view, so a caller that tries put or remove gets
     * UnsupportedOperationException.
     */
    public Map getValues() { return values; }

    public float getScale() { return scale; }

    public long getEndTime() { return endTime; }

    public String getTitle() { return title; }

    public int getWidth() { return width; }

    public int getCount() { return count; }

    public long getStartTime() { return startTime; }

    public int getRank() { return rank; }

    public float getWeight() { return weight; }

    /**
     * Returned exactly as set; it is not computed from the start and end times.
     */
    public long getDuration() { return duration; }

    public int getGroup() { return group; }

    public int getOrder() { return order; }

    public float getMinScore() { return minScore; }

    public int getStartYear() { return startYear; }

    public int getSessionCount() { return sessionCount; }

    public int getFastRunCount() { return fastRunCount; }

    public int getRunCount() { return runCount; }

    public int getResortCount() { return resortCount; }

    public int getCountryCount() { return countryCount; }

    public float getTotalDistance() { return totalDistance; }

    public float getTrackDistance() { return trackDistance; }

    public float getTotalVertical() { return totalVertical; }

    public float getTopSpeed() { return topSpeed; }

    public float getLongestRun() { return longestRun; }

    /**
     * Private, so the builder is the only way to create a summary; each call takes a snapshot of
     * the builder's current state.
     */
    private SeasonSummary(SeasonStatsBuilder b) {
        rank = b.rank;
        title = b.title;
        startTime = b.startTime;
        endTime = b.endTime;
        count = b.count;
        scale = b.scale;
        minScore = b.minScore;
        weight = b.weight;
        order = b.order;
        group = b.group;
        duration = b.duration;
        width = b.width;
        height = b.height;
        // Copying into a new TreeMap needs non-null keys that compare with each other; a null map
        // passed to setValues makes this line throw NullPointerException when build() runs.
        values = Collections.unmodifiableMap(new TreeMap(b.values));
        startYear = b.startYear;
        sessionCount = b.sessionCount;
        fastRunCount = b.fastRunCount;
        runCount = b.runCount;
        resortCount = b.resortCount;
        countryCount = b.countryCount;
        totalDistance = b.totalDistance;
        trackDistance = b.trackDistance;
        totalVertical = b.totalVertical;
        topSpeed = b.topSpeed;
        longestRun = b.longestRun;
    }

    /**
     * Builder for season summaries.
     */
    public static class SeasonStatsBuilder {
        private int width;
        private int rank;
        private String title;
        private long startTime;
        private long endTime;
        private int count;
        private float scale;
        private float minScore;
        private float weight;
        private int order;
        private int group;
        private long duration;
        private int height;
        private Map values;
        private int startYear;
        private int sessionCount;
        private int fastRunCount;
        private int runCount;
        private int resortCount;
        private int countryCount;
        private float totalDistance;
        private float trackDistance;
        private float totalVertical;
        private float topSpeed;
        private float longestRun;

        /**
         * Starts from an empty map, so build() works even when setValues is never called.
         */
        public SeasonStatsBuilder() {
            values = Collections.emptyMap();
        }

        public SeasonStatsBuilder setOrder(int order) {
            this.order = order;
            return this;
        }

        public SeasonStatsBuilder setMinScore(float minScore) {
            this.minScore = minScore;
            return this;
        }

        /**
         * Can be called repeatedly; each summary gets its own sorted copy of the values map, so
         * later setter calls affect only summaries built after them.
         */
        public SeasonSummary build() {
            return new SeasonSummary(this);
        }

        public SeasonStatsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Keeps the caller's map reference until build() copies it, so edits made to that map
         * before building are included.
         */
        public SeasonStatsBuilder setValues(Map values) {
            this.values = values;
            return this;
        }

        public SeasonStatsBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public SeasonStatsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SeasonStatsBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public SeasonStatsBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public SeasonStatsBuilder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        /**
         * Sets both ends together and does not check that startTime is not after endTime.
         */
        public SeasonStatsBuilder setTimeRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            return this;
        }

        public SeasonStatsBuilder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        public SeasonStatsBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public SeasonStatsBuilder setGroup(int group) {
            this.group = group;
            return this;
        }

        public SeasonStatsBuilder setStartYear(int startYear) {
            this.startYear = startYear;
            return this;
        }

        /**
         * The arguments are taken in position order: session count, then fast runs, then runs; all
         * three are ints, so swapped arguments still compile.
         */
        public SeasonStatsBuilder setCounts(int sessionCount, int fastRunCount, int runCount) {
            this.sessionCount = sessionCount;
            this.fastRunCount = fastRunCount;
            this.runCount = runCount;
            return this;
        }

        public SeasonStatsBuilder setPlaces(int resortCount, int countryCount) {
            this.resortCount = resortCount;
            this.countryCount = countryCount;
            return this;
        }

        /**
         * Position order matters here too: total distance, then track distance, then total
         * vertical, all floats.
         */
        public SeasonStatsBuilder setDistances(float totalDistance, float trackDistance, float totalVertical) {
            this.totalDistance = totalDistance;
            this.trackDistance = trackDistance;
            this.totalVertical = totalVertical;
            return this;
        }

        public SeasonStatsBuilder setBests(float topSpeed, float longestRun) {
            this.topSpeed = topSpeed;
            this.longestRun = longestRun;
            return this;
        }
    }
}
