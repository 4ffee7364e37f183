package com.dranotia.skitracker.myskilife.stats;

import app.resort.model.Resort;
import app.store.ActivityRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Sums the resort visits up per resort for the ski passport.
 */
public class ResortSummarizer {

    /** One visited resort. */
    public static class ResortSummary {
        public final long resortId;
        public final String name;
        /** Country code of the resort. */
        public final String region;
        public final byte[] imageBytes;
        public int dayCount;
        public float totalDistance;
        public float totalVertical;
        public long lastVisit;

        public ResortSummary(long resortId, String name, String region, byte[] imageBytes) {
            this.resortId = resortId;
            this.name = name;
            this.region = region;
            this.imageBytes = imageBytes;
        }
    }

    /**
     * One summary per visited resort found in the catalogue map (resort id to {@link Resort}),
     * in the order of first appearance; a day counts once per resort.
     */
    public List summarize(List visits, Map resortsById) {
        Map byResort = new LinkedHashMap();
        Map daysByResort = new LinkedHashMap();
        for (Object o : visits) {
            ActivityRecord visit = (ActivityRecord) o;
            Resort resort = (Resort) resortsById.get(visit.getResortId());
            if (resort == null) {
                continue;
            }
            ResortSummary summary = (ResortSummary) byResort.get(resort.id);
            if (summary == null) {
                summary = new ResortSummary(resort.id, resort.name, resort.label, resort.payload);
                byResort.put(resort.id, summary);
                daysByResort.put(resort.id, new HashSet());
            }
            ((Set) daysByResort.get(resort.id)).add(StatsCalculator.dayStart(visit.getFirstTs()));
            summary.totalDistance += visit.getDistanceM();
            summary.totalVertical += visit.getVerticalM();
            summary.lastVisit = Math.max(summary.lastVisit, visit.getLastTs());
        }
        List summaries = new ArrayList();
        for (Object o : byResort.values()) {
            ResortSummary summary = (ResortSummary) o;
            summary.dayCount = ((Set) daysByResort.get(summary.resortId)).size();
            summaries.add(summary);
        }
        return summaries;
    }

    /** Countries of the summaries, sorted. */
    public Set collectCountries(List summaries) {
        Set countries = new TreeSet();
        for (Object o : summaries) {
            ResortSummary summary = (ResortSummary) o;
            if (summary.region != null) {
                countries.add(summary.region);
            }
        }
        return countries;
    }

    /**
     * The most recently visited resort, or null: the one a free user keeps open in the passport,
     * which lists the resorts most recent first and locks the rows below the first.
     */
    public static ResortSummary findLongestSummary(List summaries) {
        ResortSummary best = null;
        for (Object o : summaries) {
            ResortSummary summary = (ResortSummary) o;
            if (best == null || summary.lastVisit > best.lastVisit) {
                best = summary;
            }
        }
        return best;
    }
}
