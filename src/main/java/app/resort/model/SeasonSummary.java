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
    private final Map values;

    public float getMaxValue() {
        float max = 0.0f;
        for (Float v : (Collection<Float>) values.values()) {
            max = Math.max(max, v.floatValue());
        }
        return max;
    }

    public int getHeight() { return height; }

    public Map getValues() { return values; }

    public float getScale() { return scale; }

    public long getEndTime() { return endTime; }

    public String getTitle() { return title; }

    public int getWidth() { return width; }

    public int getCount() { return count; }

    public long getStartTime() { return startTime; }

    public int getRank() { return rank; }

    public float getWeight() { return weight; }

    public long getDuration() { return duration; }

    public int getGroup() { return group; }

    public int getOrder() { return order; }

    public float getMinScore() { return minScore; }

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
        values = Collections.unmodifiableMap(new TreeMap(b.values));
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

        public SeasonSummary build() {
            return new SeasonSummary(this);
        }

        public SeasonStatsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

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
    }
}
