package com.dranotia.skitracker.myskilife.stats;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import app.resort.model.Resort;
import app.session.RoutePoint;
import app.session.SkiSession;
import app.store.ActivityRecord;
import app.store.ResortRepository;
import storage.SkiDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the saved sessions with what My Ski Life derives from them (runs of each track, resort
 * visits, seasons) once per process, reloads them when the database changes, and tells the
 * screens through {@link DataChangeListener}.
 */
public class StatsLoader {

    // A climb of this many metres after a descent ends a run
    private static final double RUN_END_CLIMB = 25.0;
    // A descent counts as a run from this drop on
    private static final double MIN_RUN_DROP = 30.0;

    private static StatsLoader instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List listeners = new CopyOnWriteArrayList();

    private volatile boolean loaded;
    private List sessions = Collections.emptyList();
    private List records = Collections.emptyList();
    private Map dayInfo = Collections.emptyMap();
    private List summaries = Collections.emptyList();

    /** What one session's track and resort visits add to the statistics. */
    public static class DayInfo {
        public final long sessionId;
        /** Longest run of the track, metres. */
        public float longestRun;
        /** Biggest drop of one run, metres. */
        public float biggestDrop;
        /** Country codes of the resorts visited. */
        public final Set countries = new HashSet();

        public DayInfo(long sessionId) {
            this.sessionId = sessionId;
        }
    }

    // A loader of its own, loaded only by loadNow()
    StatsLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StatsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new StatsLoader(context);
            SkiDatabase.getInstance(instance.context).addChangeListener(() -> instance.reload());
            instance.reload();
        }
        return instance;
    }

    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
        if (loaded) {
            mainHandler.post(() -> listener.onDataChanged());
        }
    }

    public void removeListener(DataChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Saved sessions, newest first, with their fast rides as extra records. */
    public List getSessions() {
        return sessions;
    }

    /** Resort visits of the sessions. */
    public List getRecords() {
        return records;
    }

    /** {@link DayInfo} of each session by session id. */
    public Map getDayInfo() {
        return dayInfo;
    }

    /** Season summaries, newest first. */
    public List getSummaries() {
        return summaries;
    }

    /** Loads again in the background and tells the listeners. */
    public void reload() {
        executor.execute(() -> {
            loadNow();
            mainHandler.post(() -> notifyListeners());
        });
    }

    private void notifyListeners() {
        for (Object listener : listeners) {
            ((DataChangeListener) listener).onDataChanged();
        }
    }

    /** Loads everything on the calling thread. */
    public synchronized void loadNow() {
        SkiDatabase db = SkiDatabase.getInstance(context);
        List loadedSessions = db.getAllSkiSessions();
        for (Object o : loadedSessions) {
            SkiSession session = (SkiSession) o;
            session.setExtraRecords(db.getFastRidesForSession(session.getSessionId()));
        }
        List visits = db.getAllResortVisits();

        ResortRepository repository = ResortRepository.getInstance(context);
        Map countryByResort = new HashMap();
        for (Object o : visits) {
            ActivityRecord visit = (ActivityRecord) o;
            if (!countryByResort.containsKey(visit.getResortId())) {
                Resort resort = repository.getResort(visit.getResortId());
                countryByResort.put(visit.getResortId(), resort != null ? resort.label : null);
            }
        }

        Map days = new HashMap();
        for (Object o : loadedSessions) {
            SkiSession session = (SkiSession) o;
            DayInfo info = new DayInfo(session.getSessionId());
            analyzeRuns(db.getRoutesForSessionAsc(session.getSessionId()), info);
            days.put(session.getSessionId(), info);
        }
        for (Object o : visits) {
            ActivityRecord visit = (ActivityRecord) o;
            DayInfo info = (DayInfo) days.get(visit.getSessionId());
            String country = (String) countryByResort.get(visit.getResortId());
            if (info != null && country != null) {
                info.countries.add(country);
            }
        }

        List seasons = SeasonCalculator.fromPreferences(context).buildSeasons(loadedSessions, visits, days);

        sessions = loadedSessions;
        records = visits;
        dayInfo = days;
        summaries = seasons;
        loaded = true;
    }

    // Splits the track into runs: a run goes from a high point down to the lowest point
    // before the track climbs again by RUN_END_CLIMB.
    static void analyzeRuns(List points, DayInfo info) {
        if (points.isEmpty()) {
            return;
        }
        RoutePoint first = (RoutePoint) points.get(0);
        double top = first.getElevation();
        double low = top;
        float distance = 0f;
        float distanceAtLow = 0f;
        for (int i = 1; i < points.size(); i++) {
            RoutePoint prev = (RoutePoint) points.get(i - 1);
            RoutePoint point = (RoutePoint) points.get(i);
            double altitude = point.getElevation();
            distance += distanceBetween(prev.getLatitude(), prev.getLongitude(),
                    point.getLatitude(), point.getLongitude());
            if (altitude < low) {
                low = altitude;
                distanceAtLow = distance;
            } else if (altitude - low > RUN_END_CLIMB) {
                addRun(info, top - low, distanceAtLow);
                top = altitude;
                low = altitude;
                distance = 0f;
                distanceAtLow = 0f;
            }
            if (altitude > top) {
                top = altitude;
                low = altitude;
                distance = 0f;
                distanceAtLow = 0f;
            }
        }
        addRun(info, top - low, distanceAtLow);
    }

    private static void addRun(DayInfo info, double drop, float distance) {
        if (drop < MIN_RUN_DROP) {
            return;
        }
        info.longestRun = Math.max(info.longestRun, distance);
        info.biggestDrop = Math.max(info.biggestDrop, (float) drop);
    }

    /** Distance in metres. */
    static float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }
}
