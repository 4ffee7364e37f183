/*
 * Immutable bundle of final settings (timing, buffer, retry, cache, thread, output size, colour
 * and flag values) built through StatsSummaryBuilder, plus a second group of public mutable
 * lifetime totals that sit outside the builder. build() passes the builder to a private
 * constructor that copies each final field, and toBuilder() copies them back, so a caller can
 * change a few settings and build a new instance. The lifetime totals take no part in that round
 * trip: they start at zero or false on every built instance and must be filled in again after
 * toBuilder().build(). defaults() is simply a build from an untouched builder.
 */
package app.resort.model;

/**
 * Session stats.
 */
public class SessionStats {
    /**
     * Each final setting from here down is written only by the private constructor from the
     * builder and has a matching copy line in toBuilder; a new setting needs a builder field, a
     * setter and a line in both places.
     */
    public final int sampleRate;
    public final long startOffset;
    public final float volume;
    public final float pan;
    public final long fadeInMs;
    public final float speed;
    public final long loopStart;
    public final long loopEnd;
    public final long bufferSize;
    public final int bufferCount;
    public final long timeoutMs;
    public final long retryDelayMs;
    public final int maxRetries;
    public final long retryBackoffMs;
    public final long cacheSize;
    public final long cacheTtlMs;
    public final long prefetchBytes;
    public final long chunkSize;
    public final int threadCount;
    public final int queueDepth;
    public final float gain;
    public final int outputWidth;
    public final int outputHeight;
    public final float contrast;
    public final float brightness;
    public final long durationMs;
    /**
     * The three colour channels are set together by setTint; no clamping is applied, so any int
     * value passes through.
     */
    public final int tintRed;
    public final int tintGreen;
    public final int tintBlue;
    public final long startDelayMs;
    public final boolean enabled;

    // Lifetime totals of the saved sessions that the achievements are measured against
    // (distances and vertical in metres, speed in km/h); filled in by StatsCalculator.
    public boolean welcomed;
    /**
     * The lifetime totals from here down are public and writable after construction; neither the
     * constructor nor toBuilder touches them.
     */
    public long skiDays;
    public long seasonCount;
    public long maxSeasonDays;
    public float totalDistance;
    public float longestRun;
    public float maxDayVertical;
    public float totalVertical;
    public float maxSpeed;
    public float maxAltitude;
    public long totalRuns;
    public long maxRunsPerDay;
    /**
     * As a float it holds whole milliseconds exactly only up to 16,777,216, about 4.7 hours; past
     * that, small additions can round away.
     */
    public float timeOnSnowMillis;
    public long marathonDays;
    public long longestStreak;
    public long nightSkiDays;
    public long earlyBirdDays;
    public long earlyBirdCount;
    public long weekendWarriorDays;
    public long seasonFinisherDays;
    public long grandSlamCount;
    public long comebackDays;
    public long christmasDays;
    public long newYearsDays;
    public long leapDays;
    public long resortCount;
    public long countryCount;

    /**
     * Instance built from an empty builder.
     */
    public static SessionStats defaults() {
        // Every final setting comes out as 0, 0.0 or false, and every lifetime total does too,
        // because no setter runs.
        return new StatsSummaryBuilder().build();
    }

    /**
     * Makes a fresh builder on each call, so edits to it never change this instance; the lifetime
     * totals are not carried over.
     */
    public StatsSummaryBuilder toBuilder() {
        StatsSummaryBuilder b = new StatsSummaryBuilder();
        b.sampleRate = sampleRate;
        b.startOffset = startOffset;
        b.volume = volume;
        b.pan = pan;
        b.fadeInMs = fadeInMs;
        b.speed = speed;
        b.loopStart = loopStart;
        b.loopEnd = loopEnd;
        b.bufferSize = bufferSize;
        b.bufferCount = bufferCount;
        b.timeoutMs = timeoutMs;
        b.retryDelayMs = retryDelayMs;
        b.maxRetries = maxRetries;
        b.retryBackoffMs = retryBackoffMs;
        b.cacheSize = cacheSize;
        b.cacheTtlMs = cacheTtlMs;
        b.prefetchBytes = prefetchBytes;
        b.chunkSize = chunkSize;
        b.threadCount = threadCount;
        b.queueDepth = queueDepth;
        b.gain = gain;
        b.outputWidth = outputWidth;
        b.outputHeight = outputHeight;
        b.contrast = contrast;
        b.brightness = brightness;
        b.durationMs = durationMs;
        b.tintRed = tintRed;
        b.tintGreen = tintGreen;
        b.tintBlue = tintBlue;
        b.startDelayMs = startDelayMs;
        b.enabled = enabled;
        return b;
    }

    /**
     * Private, so instances come only from build(); it reads the builder's private fields
     * directly, which Java allows between an outer class and its nested class.
     */
    private SessionStats(StatsSummaryBuilder b) {
        sampleRate = b.sampleRate;
        startOffset = b.startOffset;
        volume = b.volume;
        pan = b.pan;
        fadeInMs = b.fadeInMs;
        speed = b.speed;
        loopStart = b.loopStart;
        loopEnd = b.loopEnd;
        bufferSize = b.bufferSize;
        bufferCount = b.bufferCount;
        timeoutMs = b.timeoutMs;
        retryDelayMs = b.retryDelayMs;
        maxRetries = b.maxRetries;
        retryBackoffMs = b.retryBackoffMs;
        cacheSize = b.cacheSize;
        cacheTtlMs = b.cacheTtlMs;
        prefetchBytes = b.prefetchBytes;
        chunkSize = b.chunkSize;
        threadCount = b.threadCount;
        queueDepth = b.queueDepth;
        gain = b.gain;
        outputWidth = b.outputWidth;
        outputHeight = b.outputHeight;
        contrast = b.contrast;
        brightness = b.brightness;
        durationMs = b.durationMs;
        tintRed = b.tintRed;
        tintGreen = b.tintGreen;
        tintBlue = b.tintBlue;
        startDelayMs = b.startDelayMs;
        enabled = b.enabled;
    }

    /**
     * <h2>StatsSummaryBuilder</h2>
     * <p>Builder for session stats.</p>
     */
    public static class StatsSummaryBuilder {
        /**
         * These fields mirror the final settings of SessionStats one for one and stay at zero or
         * false until a setter runs.
         */
        private int tintRed;
        private int tintGreen;
        private int tintBlue;
        private long startDelayMs;
        private boolean enabled;
        private int sampleRate;
        private long startOffset;
        private float volume;
        private float pan;
        private long fadeInMs;
        private float speed;
        private long loopStart;
        private long loopEnd;
        private long bufferSize;
        private int bufferCount;
        private long timeoutMs;
        private long retryDelayMs;
        private int maxRetries;
        private long retryBackoffMs;
        private long cacheSize;
        private long cacheTtlMs;
        private long prefetchBytes;
        private long chunkSize;
        private int threadCount;
        private int queueDepth;
        private float gain;
        private int outputWidth;
        private int outputHeight;
        private float contrast;
        private float brightness;
        private long durationMs;

        public StatsSummaryBuilder setRetryDelayMs(long retryDelayMs) {
            this.retryDelayMs = retryDelayMs;
            return this;
        }

        /**
         * The channels are stored in red, green, blue order, exactly as passed.
         */
        public StatsSummaryBuilder setTint(int red, int green, int blue) {
            this.tintRed = red;
            this.tintGreen = green;
            this.tintBlue = blue;
            return this;
        }

        public StatsSummaryBuilder setSampling(int sampleRate, long startOffset) {
            this.sampleRate = sampleRate;
            this.startOffset = startOffset;
            return this;
        }

        public StatsSummaryBuilder setDurationMs(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public StatsSummaryBuilder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public StatsSummaryBuilder setGain(float gain) {
            this.gain = gain;
            return this;
        }

        public StatsSummaryBuilder setCacheTtlMs(long cacheTtlMs) {
            this.cacheTtlMs = cacheTtlMs;
            return this;
        }

        /**
         * Can be called more than once; each call snapshots the current field values into a new
         * instance, so one builder can serve as a template.
         */
        public SessionStats build() {
            return new SessionStats(this);
        }

        public StatsSummaryBuilder setStartDelayMs(long startDelayMs) {
            this.startDelayMs = startDelayMs;
            return this;
        }

        public StatsSummaryBuilder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * Sets the size and the count as a pair; neither is checked against zero or negative
         * values.
         */
        public StatsSummaryBuilder setBuffer(long bufferSize, int bufferCount) {
            this.bufferSize = bufferSize;
            this.bufferCount = bufferCount;
            return this;
        }

        public StatsSummaryBuilder setChunkSize(long chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public StatsSummaryBuilder setBrightness(float brightness) {
            this.brightness = brightness;
            return this;
        }

        /**
         * Sets max retries and backoff as a pair; the separate retry delay has its own setter.
         */
        public StatsSummaryBuilder setRetryPolicy(int maxRetries, long retryBackoffMs) {
            this.maxRetries = maxRetries;
            this.retryBackoffMs = retryBackoffMs;
            return this;
        }

        public StatsSummaryBuilder setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public StatsSummaryBuilder setContrast(float contrast) {
            this.contrast = contrast;
            return this;
        }

        public StatsSummaryBuilder setPanFade(float pan, long fadeInMs) {
            this.pan = pan;
            this.fadeInMs = fadeInMs;
            return this;
        }

        /**
         * Sets speed and loop start together while loop end has its own setter, so loopStart and
         * loopEnd are never checked against each other.
         */
        public StatsSummaryBuilder setSpeedAndLoopStart(float speed, long loopStart) {
            this.speed = speed;
            this.loopStart = loopStart;
            return this;
        }

        public StatsSummaryBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public StatsSummaryBuilder setPrefetchBytes(long prefetchBytes) {
            this.prefetchBytes = prefetchBytes;
            return this;
        }

        public StatsSummaryBuilder setLoopEnd(long loopEnd) {
            this.loopEnd = loopEnd;
            return this;
        }

        public StatsSummaryBuilder setThreadPool(int threadCount, int queueDepth) {
            this.threadCount = threadCount;
            this.queueDepth = queueDepth;
            return this;
        }

        public StatsSummaryBuilder setOutputSize(int outputWidth, int outputHeight) {
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
            return this;
        }
    }
}
