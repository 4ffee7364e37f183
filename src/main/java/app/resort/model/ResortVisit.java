/*
 * Immutable record of one visit that links a resort id to a session id, with the fix count,
 * distance, vertical and first and last timestamps; the constructor stores each value as given,
 * without checks.
 */
package app.resort.model;

/**
 * User visit to a resort.
 */
public class ResortVisit {
    public final long resortId;
    public final long sessionId;
    public final int fixCount;
    public final float distanceM;
    public final float verticalM;
    public final long firstTs;
    public final long lastTs;

    public ResortVisit(long resortId, long sessionId, int fixCount, float distanceM, float verticalM, long firstTs, long lastTs) {
        this.resortId = resortId;
        this.sessionId = sessionId;
        this.fixCount = fixCount;
        this.distanceM = distanceM;
        this.verticalM = verticalM;
        this.firstTs = firstTs;
        this.lastTs = lastTs;
    }
}
