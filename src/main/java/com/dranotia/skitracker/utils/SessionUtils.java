/*
 * Edits recorded ski sessions stored in SkiDatabase and recomputes their statistics from route
 * points. cutSession keeps an index range of points, and divideSession splits the points at an
 * index into two new sessions. Both first copy the session, its points, fast rides and pause
 * points to backup records through saveAll, recompute stats through analyzeSession, write the
 * results and then refresh visit and achievement stats on a background thread. recalculateAsync
 * reloads a stored session on an executor thread, reruns analyzePoints with optional bad-fix
 * filtering and reports through SessionCallback. analyzePoints and analyzeSegments walk
 * time-sorted points and accumulate distance, durations, rest time, speeds and vertical stats into
 * a copy of the session.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;

import com.dranotia.skitracker.myskilife.stats.AchievementUpdater;
import com.dranotia.skitracker.myskilife.stats.VisitRecalculator;

import app.geo.GeoPoint;
import gps.GpsFix;
import app.ride.ElevationTracker;
import app.ride.StatsAccumulator;
import app.ride.TrackRecorder;
import app.session.FastRide;
import app.session.ImportResult;
import app.session.PausePoint;
import app.session.RoutePoint;
import app.session.SessionFixes;
import app.session.SkiSession;
import app.session.TrackPoint;
import app.session.TrackingValues;
import storage.SkiDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;

/**
 * Holds only static helpers, so it is abstract and never instantiated.
 */
public abstract class SessionUtils {

    public enum SplitMode {
        CUT, DIVIDE
    }

    /**
     * Keeps the points whose index lies in the inclusive range startIndex..endIndex. With
     * saveNewSession the kept part is written as a new session under a fresh id and the stored
     * original is left in place. Otherwise the points outside the range are deleted and the
     * original session row is updated.
     */
    public static void cutSession(
            Context context,
            SkiSession session,
            ArrayList<RoutePoint> points,
            String sessionName,
            long startIndex,
            long endIndex,
            boolean saveNewSession) {

        ArrayList<RoutePoint> cutPoints = new ArrayList<>();
        ArrayList<Long> deletedPoints = new ArrayList<>();

        long newSessionId;
        ArrayList<FastRide> fastRides;
        ArrayList<PausePoint> pausePoints;

        fastRides = SkiDatabase.getInstance(context).getFastRidesForSession(session.getSessionId());
        pausePoints = SkiDatabase.getInstance(context).getPausePointsForSession(session.getSessionId());
        // The free id is probed upward from the next id, so the new session never collides with an
        // existing one. For example, if ids 5 and 6 are taken, session 5 gets 7.
        newSessionId = findFreeId(context, session.getSessionId() + 1);

        // The backup is written before any row is changed, so the pre-edit state is kept whichever
        // branch runs.
        saveAll(context, session, points, fastRides, pausePoints);

        // When the range covers the whole list, cutPoints aliases the caller's list and the
        // session keeps its existing stats unchanged.
        if (startIndex == 0 && endIndex == points.size() - 1)
            cutPoints = points;
        else {
            for (int i = 0; i < points.size(); i++) {
                // Both bounds are inclusive. With 10 points, start 2 and end 5, indices 2 to 5 are
                // kept (4 points) and the ids of the other 6 are collected for deletion.
                if (i < startIndex || i > endIndex) {
                    deletedPoints.add(points.get(i).getId());
                } else {
                    cutPoints.add(points.get(i));
                }
            }
            // Stats are recomputed only when something was dropped. analyzeSession sorts cutPoints
            // by time and returns a new session copy, which replaces the local reference.
            if (deletedPoints.size() > 0) {
                ImportResult result = analyzeSession(context, session, cutPoints);
                session = result.session;
            }
        }
        // A null name keeps the session's current name.
        if (sessionName != null) session.setSessionName(sessionName);

        // The session object and the kept point objects are mutated to carry the new id. In the
        // whole-range case these are the caller's own point objects.
        if (saveNewSession) {
            session.setSessionId(newSessionId);
            SkiDatabase.getInstance(context).insertSkiSession(session);
            for (RoutePoint point : cutPoints) {
                point.setSessionId(newSessionId);
                SkiDatabase.getInstance(context).insertRoutePoint(point);
            }
            for (FastRide fastRide : fastRides) {
                fastRide.setSessionId(newSessionId);
                SkiDatabase.getInstance(context).insertRecord(fastRide);
            }
        } else {
            // In-place edit: only the out-of-range rows are removed, by point id, and the kept
            // rows stay untouched.
            for (Long pointId : deletedPoints)
                SkiDatabase.getInstance(context).deleteRoute(pointId);
            SkiDatabase.getInstance(context).updateSkiSession(session);
        }
        // Stats are refreshed for whichever id the session now has, which is the new id when a new
        // session was saved.
        refreshStatsAsync(context, session.getSessionId());
    }

    /**
     * Points at indices up to and including splitIndex go to the first new session, and later
     * points go to the second. For example, 8 points with splitIndex 3 give parts 0 to 3 and 4 to
     * 7. The original is deleted only when removeOld is set.
     */
    public static void divideSession(
            Context context,
            SkiSession session,
            ArrayList<RoutePoint> points,
            String sessionName1,
            String sessionName2,
            long splitIndex,
            boolean removeOld) {

        ArrayList<PausePoint> pausePoints;
        ArrayList<FastRide> fastRides;
        long newSessionId1;
        long newSessionId2;

        // Both halves start as copies of the original, so they inherit its name and other fields
        // until analysis and renaming overwrite them.
        SkiSession session1 = new SkiSession(session);
        SkiSession session2 = new SkiSession(session);

        ArrayList<RoutePoint> dividedPoints1 = new ArrayList<>();
        ArrayList<RoutePoint> dividedPoints2 = new ArrayList<>();

        fastRides = SkiDatabase.getInstance(context).getFastRidesForSession(session.getSessionId());
        pausePoints = SkiDatabase.getInstance(context).getPausePointsForSession(session.getSessionId());
        newSessionId1 = findFreeId(context, session.getSessionId() + 1);
        // findFreeId checks only stored sessions, and the first id is not inserted yet. Starting
        // the second search after the first id is what keeps the two ids distinct.
        newSessionId2 = findFreeId(context, newSessionId1 + 1);

        saveAll(context, session, points, fastRides, pausePoints);

        // The loop reassigns the session id on the caller's point objects, so the passed list is
        // changed in place.
        for (int i = 0; i < points.size(); i++) {
            if (i > splitIndex) {
                dividedPoints2.add(points.get(i));
                dividedPoints2.get(dividedPoints2.size() - 1).setSessionId(newSessionId2);
            } else {
                dividedPoints1.add(points.get(i));
                dividedPoints1.get(dividedPoints1.size() - 1).setSessionId(newSessionId1);
            }
        }
        session1.setSessionId(newSessionId1);
        session2.setSessionId(newSessionId2);

        // Each half is analysed on its own: its points are sorted by time and its totals cover
        // only that half.
        ImportResult result1 = analyzeSession(context, session1, dividedPoints1);
        session1 = result1.session;
        ImportResult result2 = analyzeSession(context, session2, dividedPoints2);
        session2 = result2.session;

        // Old rows are removed by point id before the same point objects are reinserted under the
        // new session ids.
        if (removeOld)
            for (RoutePoint routePoint : points) {
                SkiDatabase.getInstance(context).deleteRoute(routePoint.getId());
            }

        if (sessionName1 != null) session1.setSessionName(sessionName1);
        if (sessionName2 != null) session2.setSessionName(sessionName2);
        if (removeOld)
            SkiDatabase.getInstance(context).deleteSkiSession(session);
        SkiDatabase.getInstance(context).insertSkiSession(session1);
        SkiDatabase.getInstance(context).insertSkiSession(session2);

        for (RoutePoint routePoint : dividedPoints1) {
            SkiDatabase.getInstance(context).insertRoutePoint(routePoint);
        }
        for (RoutePoint routePoint : dividedPoints2) {
            SkiDatabase.getInstance(context).insertRoutePoint(routePoint);
        }

        // Every fast ride is stored for both new sessions. The same object is reused, so its
        // session id is set just before each insert.
        for (FastRide fastRide : fastRides) {
            fastRide.setSessionId(newSessionId1);
            SkiDatabase.getInstance(context).insertRecord(fastRide);
            fastRide.setSessionId(newSessionId2);
            SkiDatabase.getInstance(context).insertRecord(fastRide);
        }

        if (removeOld)
            for (FastRide fastRide : fastRides) {
                SkiDatabase.getInstance(context).deleteFastRide(fastRide);
            }

        // Stats are refreshed for both new sessions in one background pass.
        refreshStatsAsync(context, session1.getSessionId(), session2.getSessionId());
    }

    /**
     * The application context is captured so the background thread does not keep a shorter-lived
     * context alive. The varargs form lets callers pass one or two ids.
     */
    private static void refreshStatsAsync(Context context, long... sessionIds) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> refreshStats(sessionIds, appContext)).start();
    }

    /**
     * Recalculates visits for each id in turn, then evaluates achievements once. Any exception
     * only has its stack trace printed, and no caller is told.
     */
    private static void refreshStats(long[] sessionIds, Context context) {
        try {
            for (long sessionId : sessionIds) {
                VisitRecalculator.recalculateSession(context, sessionId);
            }
            AchievementUpdater.evaluateAchievements(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear probe: returns id itself if no session has it, otherwise the first larger id that is
     * free.
     */
    public static long findFreeId(Context context, long id) {
        while (SkiDatabase.getInstance(context).hasSession(id)) {
            id++;
        }
        return id;
    }

    /**
     * Writes backup records in a fixed order: the session, then every route point, then every fast
     * ride, then every pause point.
     */
    private static void saveAll(Context context, SkiSession session, ArrayList<RoutePoint> points, ArrayList<FastRide> fastRides, ArrayList<PausePoint> pausePoints) {
        SkiDatabase.getInstance(context).insertBackupRecord(session);
        for (RoutePoint point : points) {
            SkiDatabase.getInstance(context).insertBackupRecord(point);
        }
        for (FastRide fastRide : fastRides) {
            SkiDatabase.getInstance(context).insertBackupRecord(fastRide);
        }
        for (PausePoint pausePoint : pausePoints) {
            SkiDatabase.getInstance(context).insertBackupRecord(pausePoint);
        }
    }


    /**
     * A session that is currently being recorded is left alone and reported through onUnchanged.
     * Otherwise its points are loaded in ascending order, backed up and reanalysed, and the result
     * is written back.
     */
    private static void recalculate(Context context, long sessionId, SessionCallback callback, boolean honorFix) {
        try {
            SkiDatabase database = SkiDatabase.getInstance(context);
            TrackingValues tracking = database.getTrackingValues();
            if (tracking.isMeasuring() && tracking.getSessionId() == sessionId) {
                callback.onUnchanged();
                return;
            }
            ArrayList<RoutePoint> dbRoutePoints = database.getRoutesForSessionAsc(sessionId);
            ArrayList<FastRide> fastRides = SkiDatabase.getInstance(context).getFastRidesForSession(sessionId);
            ArrayList<PausePoint> pausePoints = SkiDatabase.getInstance(context).getPausePointsForSession(sessionId);
            SkiSession session = database.loadSkiSession(sessionId);
            saveAll(context, session, dbRoutePoints, fastRides, pausePoints);

            // Attaching the fast rides lets analyzePoints copy them onto the result when honorFix
            // is set.
            session.setExtraRecords(fastRides);

            int unfilteredRoutePointsSize = dbRoutePoints.size();
            ImportResult result = analyzePoints(context, session, dbRoutePoints, honorFix);

            ArrayList<RoutePoint> filteredRoutePoints = (ArrayList<RoutePoint>) result.session.getRoutePoints();

            int filteredRoutePointsSize = filteredRoutePoints.size();

            SkiSession resultSession = result.session;
            if (resultSession != null) {
                database.insertSkiSession(resultSession);
                // The fix log records how many points the filter dropped. For example, if 120
                // points are loaded and 112 are kept, the message reads "Removed points: 8 of
                // 120".
                SessionFixes calculation = new SessionFixes(-1, session.getSessionId(), System.currentTimeMillis(), "RecalculationHonorFix", "Removed points: " + (unfilteredRoutePointsSize - filteredRoutePointsSize) + " of " + unfilteredRoutePointsSize);
                database.saveSessionFixes(calculation);

                refreshStatsAsync(context, sessionId);

                callback.onFinished(true, null);
            } else {
                callback.onFinished(false, "Session model was null for id: " + sessionId);
            }
        } catch (Exception e) {
            // Any failure during loading, analysis or saving ends here and is reported as
            // unsuccessful with the exception message.
            if (callback != null)
                callback.onFinished(false, e.getMessage());
        }
    }

    /**
     * Ids of zero or below are rejected at once on the caller's thread. Otherwise a new
     * single-thread executor runs the work, so the callback is invoked on that worker thread.
     */
    public static void recalculateAsync(Context context, long sessionId, SessionCallback callback, boolean honorFix) {
        if (sessionId > 0) {
            Executors.newSingleThreadExecutor().execute(() -> recalculate(context, sessionId, callback, honorFix));
        } else {
            callback.onFinished(false, "Incorrect session id: " + sessionId);
        }

    }

    /**
     * Sorts in place in ascending time order. Collections.sort is stable, so points with equal
     * times keep their relative order.
     */
    private static void sortByTime(ArrayList<RoutePoint> points) {
        Collections.sort(points, new Comparator<RoutePoint>() {
            public int compare(RoutePoint o1, RoutePoint o2) {
                if (o1.getTime() > o2.getTime()) return 1;
                if (o1.getTime() == o2.getTime()) return 0;
                if (o1.getTime() < o2.getTime()) return -1;
                return -1;
            }
        });
    }


    /**
     * Returns min at index 0 and max at index 1, with -9999 used as an unset marker. For example,
     * elevations 1200, 1500 and 1350 give {1200, 1500}, and an empty list gives {-9999, -9999}.
     */
    private static double[] computeAltitudeRange(ArrayList<RoutePoint> points) {
        double[] values = new double[2];
        values[0] = -9999.;
        values[1] = -9999.;

        for (RoutePoint point : points) {
            if (point.getElevation() > values[1]) values[1] = point.getElevation();
            if (values[0] == -9999. || point.getElevation() < values[0])
                values[0] = point.getElevation();
        }
        return values;
    }

    /**
     * The name is set on the passed session before analysis, so the returned copy carries it too.
     */
    public static ImportResult analyzeNamed(Context context, String name, SkiSession session, ArrayList<RoutePoint> points) {
        session.setSessionName(name);
        return analyzePoints(context, session, points, false);
    }

    /**
     * onUnchanged is called when recalculation skips a session that is being tracked. onFinished
     * reports success or failure with an error message.
     */
    public interface SessionCallback {
        void onUnchanged();

        void onFinished(boolean successful, String error);
    }

    public static ImportResult analyzeSession(Context context, SkiSession session, ArrayList<RoutePoint> points) {
        return analyzePoints(context, session, points, false);
    }

    /**
     * Works on a copy of the session but sorts the caller's list in place. With honorFix, each
     * point is offered to a TrackRecorder that starts paused. Rejected points are skipped for all
     * stats and removed from the list afterwards, and the filtered list and extra records are set
     * on the result.
     */
    public static ImportResult analyzePoints(Context context, SkiSession session, ArrayList<RoutePoint> points, boolean honorFix) {
        SkiSession result = new SkiSession(session);
        StatsAccumulator statsAccumulator = new StatsAccumulator();
        RoutePoint last = null;
        ElevationTracker elevationTracker = new ElevationTracker(null);
        TrackRecorder trackRecorder = null;

        sortByTime(points);

        ArrayList<RoutePoint> badFixes = null;

        if (honorFix) {
            trackRecorder = new TrackRecorder();
            trackRecorder.setPaused(true);
            badFixes = new ArrayList<>();
        }

        float maxSpeed = 0;
        float totalDistance = 0;
        long totalDuration = 0;
        long restDuration = 0;
        float lastTotalDistance = 0;
        double averageSpeed = 0;
        long averageCount = 0;

        for (int i = 0; i < points.size(); i++) {
            long pauseDuration = 0;
            float diff = 0;
            RoutePoint point = points.get(i);
            // Filter bad fixes
            if (trackRecorder != null) {
                GpsFix gpsFix = new GpsFix("Ski", point.getLatitude(), point.getLongitude(), 1., 30, (float) point.getElevation());
                gpsFix.setTime(point.getTime());
                // A false return marks the point as a bad fix. Because of the continue, last is
                // not advanced, so the next accepted point is measured from the previous accepted
                // one.
                if (!trackRecorder.addFix(gpsFix, point.getTime(), point.getElevation(), 5, point.getIssue())) {
                    badFixes.add(point);
                    continue;
                }
            }

            // The first counted point has no predecessor, so it adds nothing to distance or
            // duration and only feeds the speed and altitude tracking.
            if (last != null) {
                totalDistance += MapUtils.distanceMeters(last.getLatitude(), last.getLongitude(), point.getLatitude(), point.getLongitude());
                totalDuration += Math.abs(point.getTime() - last.getTime());

                // A gap of at least 15 s counts entirely as rest and as this sample's pause
                // duration, and it still adds to totalDuration. For example, points at t=0 and
                // t=20000 ms add 20000 ms to both totals.
                if (Math.abs(point.getTime() - last.getTime()) >= 15 * 1000) {
                    pauseDuration = Math.abs(point.getTime() - last.getTime());
                    restDuration += pauseDuration;
                } else {
                    pauseDuration = 0;
                }
                // diff equals the distance of this one segment, because lastTotalDistance holds
                // the previous running total.
                diff = totalDistance - lastTotalDistance;
                statsAccumulator.addSegment(diff, Math.abs((float) point.getElevation() - (float) last.getElevation()));
                lastTotalDistance = totalDistance;
            }

            // Average speed stands in only for points with no recorded max speed. For example,
            // with a current max of 10, a point with max 0 and average 12 raises the max to 12.
            if (point.getMaxSpeed() > maxSpeed) {
                maxSpeed = point.getMaxSpeed();
            } else {
                if (point.getAverageSpeed() > maxSpeed && point.getMaxSpeed() == 0 && point.getAverageSpeed() > 0)
                    maxSpeed = point.getAverageSpeed();
            }

            // The tracker gets the running duration before each sample, so the downhill and uphill
            // times it reports are based on cumulative time.
            elevationTracker.setTotalDuration(totalDuration);
            statsAccumulator.trackAltitudeHigh(point.getElevation());
            statsAccumulator.trackAltitudeLow(point.getElevation());
            elevationTracker.addSample(
                    new TrackPoint(
                            (float) point.getElevation(),
                            totalDistance,
                            point.getAverageSpeed(),
                            new GeoPoint(point.getLatitude(), point.getLongitude()),
                            point.getTime(),
                            pauseDuration,
                            totalDuration));


            // Only points with an average speed of 2 or more are averaged. For example, averages
            // of 1, 4 and 8 give (4+8)/2 = 6.
            if (point.getAverageSpeed() >= 2) {
                averageCount += 1;
                averageSpeed += point.getAverageSpeed();
            }
            last = point;
        }

        // Removal happens after the loop, because removing elements during the index-based loop
        // would shift later points past the index and skip them.
        if (honorFix) {
            points.removeAll(badFixes);
        }

        // The altitude range is taken from the list after any bad fixes are removed.
        double[] altitudeRange = computeAltitudeRange(points);
        // With no qualifying points the average is set to 0 rather than a division result.
        if (averageCount == 0 || Float.isNaN((float) (averageSpeed / averageCount))) {
            averageSpeed = 0;
        } else {
            averageSpeed = averageSpeed / averageCount;
        }

        result.setVerticalDownhill(statsAccumulator.getVerticalDownhill());
        result.setVerticalUphill(statsAccumulator.getVerticalUphill());
        result.setVerticalTotal(statsAccumulator.getVerticalTotal());

        result.setMaxAltitude((float) altitudeRange[1]);
        result.setMinAltitude((float) altitudeRange[0]);

        result.setSkiDistance((float) elevationTracker.getDownhillDistance());
        result.setSkiTime(elevationTracker.getDownhillTime());

        result.setAscentDistance((float) elevationTracker.getUphillDistance());
        result.setAscentTime(elevationTracker.getUphillTime());

        result.setRestTime(restDuration);
        result.setMaxSpeed(maxSpeed);
        result.setAvgSpeed((float) averageSpeed);
        result.setTotalDistance(totalDistance);
        result.setActivityTime(totalDuration);
        result.setSlope(statsAccumulator.getSlope());
        result.setNumOfRuns(statsAccumulator.getNumOfRuns());
        result.setNumOfLifts(statsAccumulator.getNumOfLifts());
        if (honorFix) {
            result.setExtraRecords(session.getExtraRecords());
            result.setRoutePoints(points);
        }
        ImportResult finalResult = new ImportResult();
        finalResult.session = result;
        // The returned points are the caller's list, now sorted and, with honorFix, filtered.
        finalResult.points = points;
        return finalResult;
    }

    /**
     * Computes the same totals as analyzePoints without fix filtering. Each segment is sorted on
     * its own, and consecutive points are paired only inside a segment, so gaps between segments
     * add no distance, duration or rest. The segments are concatenated in their given order into
     * the returned points.
     */
    public static ImportResult analyzeSegments(Context context, SkiSession session, ArrayList<ArrayList<RoutePoint>> segments) {
        SkiSession result = new SkiSession(session);
        StatsAccumulator statsAccumulator = new StatsAccumulator();
        RoutePoint last = null;
        ElevationTracker elevationTracker = new ElevationTracker(null);
        ImportResult finalResult = new ImportResult();
        finalResult.points = new ArrayList<>();

        float maxSpeed = 0;
        float totalDistance = 0;
        long totalDuration = 0;
        long restDuration = 0;
        float lastTotalDistance = 0;
        double averageSpeed = 0;
        long averageCount = 0;

        for (ArrayList<RoutePoint> points : segments) {
            sortByTime(points);
            for (int i = 0; i < points.size(); i++) {
                long pauseDuration = 0;
                float diff = 0;
                RoutePoint point = points.get(i);

                // The first point of each segment has no predecessor. For example, if one segment
                // ends at t=100000 and the next starts at t=400000, that 300 s gap is not counted.
                if (i > 0) {
                    last = points.get(i - 1);
                    totalDistance += MapUtils.distanceMeters(last.getLatitude(), last.getLongitude(), point.getLatitude(), point.getLongitude());
                    totalDuration += Math.abs(point.getTime() - last.getTime());

                    if (Math.abs(point.getTime() - last.getTime()) >= 15 * 1000) {
                        pauseDuration = Math.abs(point.getTime() - last.getTime());
                        restDuration += pauseDuration;
                    } else {
                        pauseDuration = 0;
                    }
                    diff = totalDistance - lastTotalDistance;
                    statsAccumulator.addSegment(diff, Math.abs((float) point.getElevation() - (float) last.getElevation()));
                    lastTotalDistance = totalDistance;
                }

                if (point.getMaxSpeed() > maxSpeed) {
                    maxSpeed = point.getMaxSpeed();
                } else {
                    if (point.getAverageSpeed() > maxSpeed && point.getMaxSpeed() == 0 && point.getAverageSpeed() > 0)
                        maxSpeed = point.getAverageSpeed();
                }

                elevationTracker.setTotalDuration(totalDuration);
                statsAccumulator.trackAltitudeHigh(point.getElevation());
                statsAccumulator.trackAltitudeLow(point.getElevation());
                elevationTracker.addSample(
                        new TrackPoint(
                                (float) point.getElevation(),
                                totalDistance,
                                point.getAverageSpeed(),
                                new GeoPoint(point.getLatitude(), point.getLongitude()),
                                point.getTime(),
                                pauseDuration,
                                totalDuration));


                if (point.getAverageSpeed() >= 2) {
                    averageCount += 1;
                    averageSpeed += point.getAverageSpeed();
                }

            }

            // Points are appended segment by segment, so the combined list is time-ordered only
            // within each segment.
            finalResult.points.addAll(points);
        }
        // The altitude range spans every segment's points together.
        double[] altitudeRange = computeAltitudeRange(finalResult.points);
        if (averageCount == 0 || Float.isNaN((float) (averageSpeed / averageCount))) {
            averageSpeed = 0;
        } else {
            averageSpeed = averageSpeed / averageCount;
        }

        result.setVerticalDownhill(statsAccumulator.getVerticalDownhill());
        result.setVerticalUphill(statsAccumulator.getVerticalUphill());
        result.setVerticalTotal(statsAccumulator.getVerticalTotal());

        result.setMaxAltitude((float) altitudeRange[1]);
        result.setMinAltitude((float) altitudeRange[0]);

        result.setSkiDistance((float) elevationTracker.getDownhillDistance());
        result.setSkiTime(elevationTracker.getDownhillTime());

        result.setAscentDistance((float) elevationTracker.getUphillDistance());
        result.setAscentTime(elevationTracker.getUphillTime());
        result.setRestTime(restDuration);
        result.setMaxSpeed(maxSpeed);
        result.setAvgSpeed((float) averageSpeed);
        result.setTotalDistance(totalDistance);
        result.setActivityTime(totalDuration);
        result.setSlope(statsAccumulator.getSlope());
        result.setNumOfRuns(statsAccumulator.getNumOfRuns());
        result.setNumOfLifts(statsAccumulator.getNumOfLifts());
        finalResult.session = result;
        return finalResult;
    }
}
