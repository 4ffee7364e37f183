package com.dranotia.skitracker.myskilife.stats;

import android.content.Context;

import app.resort.model.Resort;
import app.resort.model.ResortVisit;
import app.session.RoutePoint;
import app.session.SkiSession;
import app.store.ActivityRecord;
import app.store.ResortRepository;
import storage.SkiDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the resorts of the catalogue a session's track went through and stores them as the
 * session's resort visits (fixes, distance and vertical descent inside each resort).
 */
public abstract class VisitRecalculator {

    // A resort counts as visited from this many fixes inside it
    private static final int MIN_FIXES = 3;

    // Running sums of one resort
    private static class Visit {
        final long resortId;
        int fixes;
        float distance;
        float vertical;
        long firstTs = Long.MAX_VALUE;
        long lastTs;

        Visit(long resortId) {
            this.resortId = resortId;
        }
    }

    /** Works out the visits of a session that has just been saved. */
    public static void evaluate(Context context, long sessionId) {
        recalculateSession(context, sessionId);
    }

    /** Works out the visits of every saved session again. */
    public static void recalculateAll(Context context) {
        if (!ResortRepository.getInstance(context).isDatabaseAvailable()) {
            return;
        }
        for (Object o : SkiDatabase.getInstance(context).getAllSkiSessions()) {
            recalculateSession(context, ((SkiSession) o).getSessionId());
        }
    }

    /** Replaces the stored visits of the session with those of its current track. */
    public static void recalculateSession(Context context, long sessionId) {
        ResortRepository repository = ResortRepository.getInstance(context);
        if (!repository.isDatabaseAvailable()) {
            return;
        }
        SkiDatabase db = SkiDatabase.getInstance(context);
        List points = db.getRoutesForSessionAsc(sessionId);
        List rows = new ArrayList();
        if (!points.isEmpty()) {
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (Object o : points) {
                RoutePoint p = (RoutePoint) o;
                minLat = Math.min(minLat, p.getLatitude());
                maxLat = Math.max(maxLat, p.getLatitude());
                minLon = Math.min(minLon, p.getLongitude());
                maxLon = Math.max(maxLon, p.getLongitude());
            }
            List resorts = repository.getResortsInBounds(minLat, maxLat, minLon, maxLon);
            Map visits = new LinkedHashMap();
            RoutePoint prev = null;
            Resort prevResort = null;
            for (Object o : points) {
                RoutePoint point = (RoutePoint) o;
                Resort resort = findResort(resorts, point.getLatitude(), point.getLongitude());
                if (resort != null) {
                    Visit visit = (Visit) visits.get(resort.id);
                    if (visit == null) {
                        visit = new Visit(resort.id);
                        visits.put(resort.id, visit);
                    }
                    visit.fixes++;
                    visit.firstTs = Math.min(visit.firstTs, point.getTime());
                    visit.lastTs = Math.max(visit.lastTs, point.getTime());
                    if (prev != null && prevResort == resort) {
                        visit.distance += StatsLoader.distanceBetween(prev.getLatitude(), prev.getLongitude(),
                                point.getLatitude(), point.getLongitude());
                        visit.vertical += (float) Math.max(0.0, prev.getElevation() - point.getElevation());
                    }
                }
                prev = point;
                prevResort = resort;
            }
            for (Object o : visits.values()) {
                Visit visit = (Visit) o;
                if (visit.fixes >= MIN_FIXES) {
                    rows.add(ActivityRecord.fromStats(new ResortVisit(visit.resortId, sessionId, visit.fixes,
                            visit.distance, visit.vertical, visit.firstTs, visit.lastTs)));
                }
            }
        }
        db.replaceResortVisits(sessionId, rows);
    }

    private static Resort findResort(List resorts, double lat, double lon) {
        for (Object o : resorts) {
            Resort resort = (Resort) o;
            if (resort.contains(lat, lon) && (resort.points.size() < 3 || insideOutline(resort.points, lat, lon))) {
                return resort;
            }
        }
        return null;
    }

    // Even-odd rule on the resort's outline of {lat, lon} points
    private static boolean insideOutline(List outline, double lat, double lon) {
        boolean inside = false;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            double[] a = (double[]) outline.get(i);
            double[] b = (double[]) outline.get(j);
            if ((a[0] > lat) != (b[0] > lat)
                    && lon < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
