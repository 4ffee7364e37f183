package app.ride;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.DateEntry;
import app.session.DistanceEntry;
import app.session.FastRide;
import app.session.ListItem;
import app.session.SkiSession;
import app.session.TrackingValues;
import storage.SkiDatabase;

/**
 * Loads the history list from SkiDatabase off the main thread: the months that hold sessions, and on
 * demand the children of an entry (the days of a month; the sessions or the fast rides of a day).
 */
public class TrackSummaryLoader {

    /** Children of an entry, loaded. */
    public interface SummaryCallback {
        void onSummary(ListItem item, LinkedList items);
    }

    /** The top of the history list, loaded. */
    public interface TracksCallback {
        void onTracks(LinkedList<SkiSession> sessions);
    }

    /** Marks a listener for changes of the history. */
    public interface ListenerMarker {
    }

    private static TrackSummaryLoader instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile int trackCount;

    private TrackSummaryLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TrackSummaryLoader getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TrackSummaryLoader(context);
        }
        return instance;
    }

    /** Number of sessions found by the last load. */
    public int countTracks() {
        return trackCount;
    }

    /** Loads the months holding sessions, newest first. */
    public void loadAllTracks(final TracksCallback callback, boolean reload) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SkiSession> sessions = SkiDatabase.getInstance(context).getAllSkiSessions();
                trackCount = sessions.size();
                LinkedList months = new LinkedList();
                for (SkiSession session : sessions) {
                    DistanceEntry month = new DistanceEntry(session.getSessionId());
                    if (!months.contains(month)) {
                        months.add(month);
                    }
                }
                Collections.sort(months, (a, b) -> Long.compare(((DistanceEntry) b).getStartTime(), ((DistanceEntry) a).getStartTime()));
                if (callback != null) {
                    callback.onTracks(months);
                }
            }
        });
    }

    /** Loads the children of a month or a day, keeps them in the entry and hands them on. */
    public void loadSummary(final ListItem item, final SummaryCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LinkedList children = loadChildren(item);
                item.setItems(children);
                if (callback != null) {
                    callback.onSummary(item, children);
                }
            }
        });
    }

    private LinkedList loadChildren(ListItem item) {
        SkiDatabase database = SkiDatabase.getInstance(context);
        LinkedList children = new LinkedList();
        if (item instanceof DistanceEntry) {
            DistanceEntry month = (DistanceEntry) item;
            ArrayList<SkiSession> sessions = database.getSkiSessionsInRange(month.getStartTime(), month.getEndTime());
            for (SkiSession session : sessions) {
                DateEntry day = new DateEntry(session.getSessionId());
                if (!children.contains(day)) {
                    children.add(day);
                }
            }
            Collections.sort(children, (a, b) -> Long.compare(((DateEntry) b).getStartTime(), ((DateEntry) a).getStartTime()));
        } else if (item instanceof DateEntry) {
            DateEntry day = (DateEntry) item;
            ArrayList<SkiSession> sessions = database.getSkiSessionsInRange(day.getStartTime(), day.getEndTime());
            Collections.sort(sessions, (a, b) -> Long.compare(b.getSessionId(), a.getSessionId()));
            if (day.getDisplayMode() == 0) {
                // the session SkiService records now is active (its flag); the others are finished (their cut button)
                TrackingValues tracking = database.getTrackingValues();
                for (SkiSession session : sessions) {
                    session.setActive(tracking.isMeasuring() && tracking.getSessionId() == session.getSessionId());
                    session.setFinished(!session.isActive());
                }
                children.addAll(sessions);
            } else {
                for (SkiSession session : sessions) {
                    ArrayList<FastRide> rides = database.getFastRidesForSession(session.getSessionId());
                    children.addAll(rides);
                }
                int number = 1;
                for (Object ride : children) {
                    ((FastRide) ride).setNumber(number++);
                }
            }
        }
        return children;
    }
}
