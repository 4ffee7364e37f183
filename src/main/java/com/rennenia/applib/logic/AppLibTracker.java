/*
 * Wraps Google Analytics so an app can send events and screen views to its own tracker and to a
 * tracker shared by all apps using the library, plus a separate tracker for recommendation events.
 * The constructor reads tracking IDs from string resources looked up by name and builds a version
 * label. getTracker creates each Analytics tracker the first time it is asked for and caches it in
 * mTrackers. The send methods and sendScreen send each hit to both the app and global trackers,
 * while sendRecom uses only the recommendation tracker. getInstance keeps one shared instance.
 */
package com.rennenia.applib.logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.rennenia.applib.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AppLibTracker {

    /**
     * Created on the first getInstance call and then reused; later calls ignore the context they
     * pass.
     */
    private static AppLibTracker INSTANCE = null;

    private static final String TAG = "Analytics Tracker";

    /**
     * Caches each tracker the first time it is created, keyed by name; a key stays mapped even
     * when its tracker is null, so a null result is cached too.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private Context mContext;
    private String recom_tracker_id = "UA-00000000-0";

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker shared by all the apps using the library.
        ECOMMERCE_TRACKER,
        RECOM_TRACKER
    }

    private String appTrackingID;
    private String globalTrackerID;
    /**
     * Stays "unknown" when the package lookup fails, and the library version is still appended to
     * it.
     */
    private String appVersion = "unknown";
    private static final boolean debug = false;

    public AppLibTracker(Context context) {
        appTrackingID = loadString(context, "ga_trackingId","analytics tracking identificator", true);
        globalTrackerID = loadString(context, "applib_global_tracker","global tracker not overwriten - using default", false);
        // A missing resource yields "", so any ID shorter than two characters falls back to the
        // library's default global tracker string.
        if (globalTrackerID.length() < 2) {
            globalTrackerID = context.getString(R.string.global_tracker);
        }

        mContext = context;

        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For versionName "1.2" and applib_version 7 the label becomes "1.2.7"; after a failed
        // lookup it becomes "unknown.7".
        appVersion += "." + mContext.getResources().getInteger(R.integer.applib_version);
    }

    public static AppLibTracker getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppLibTracker(context);
        }
        return INSTANCE;
    }

    private String loadString(Context context, String identifier, String name,  boolean obligatory) {
        String result = null;
        try {
            // getIdentifier returns 0 for an unknown name and getString(0) then throws
            // Resources.NotFoundException, so a missing resource ends up as "" rather than null.
            result = context.getString(context.getResources().getIdentifier(identifier, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            result = "";
            if(obligatory)
                logStringNotFound(identifier, name);
        }
        return result;
    }

    public static void logError(String msg) {
        Log.e("Analytics Tracker", "AppLib Error: " + msg);
    }

    public static void logStringNotFound(String identifier, String name) {
        logError(name + " not found. " +
                "Please add <string name=\"" + identifier + "=");
    }

    /**
     * Reports the activity's simple class name as the screen name, e.g. "MainActivity".
     */
    public void activityStart(Activity activity) {
        sendScreen(activity.getClass().getSimpleName());
    }

    /**
     * Synchronized so concurrent callers get one tracker per name. ECOMMERCE_TRACKER falls to the
     * default branch, so null is stored and returned for it on every call.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (mContext == null) {
            return null;
        }
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            Tracker t = null;
            switch (trackerId) {
                case APP_TRACKER:
                    t = analytics.newTracker(appTrackingID);
                    t.setAppVersion(appVersion);
                    t.enableAdvertisingIdCollection(true);
                    break;
                case RECOM_TRACKER:
                    t = analytics.newTracker(recom_tracker_id);
                    t.setAppVersion(appVersion);
                    break;
                case GLOBAL_TRACKER:
                    t = analytics.newTracker(globalTrackerID);
                    t.setAppVersion(appVersion);
                    t.enableAdvertisingIdCollection(true);
                    break;
                default:
                    break;

            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Sends the same event hit to both the app and global trackers; either one is skipped when
     * getTracker returns null.
     */
    public void send(String categoryId, String actionId, String labelId, long value) {
        Tracker appTracker = getTracker(TrackerName.APP_TRACKER);
        Tracker globalTracker = getTracker(TrackerName.GLOBAL_TRACKER);
        if (appTracker != null) {
            appTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryId)
                    .setAction(actionId)
                    .setLabel(labelId)
                    .setValue(value)
                    .build());
        }
        if (globalTracker != null) {
            globalTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryId)
                    .setAction(actionId)
                    .setLabel(labelId)
                    .setValue(value)
                    .build());
        }
    }

    /**
     * Same double send as the other overload, but the hit is built entirely from the caller's
     * field map.
     */
    public void send(Map<String, String> fields) {
        Tracker appTracker = getTracker(TrackerName.APP_TRACKER);
        Tracker globalTracker = getTracker(TrackerName.GLOBAL_TRACKER);
        if (appTracker != null) {
            appTracker.send(new HitBuilders.EventBuilder()
                    .setAll(fields)
                    .build());

        }
        if (globalTracker != null) {
            globalTracker.send(new HitBuilders.EventBuilder()
                    .setAll(fields)
                    .build());
        }

    }

    /**
     * algNo becomes the event category, e.g. 3 gives "Method 3".
     */
    public void sendRecom(int algNo, String actionId, String labelId, long value) {
        Tracker recomTracker = getTracker(TrackerName.RECOM_TRACKER);
        if (recomTracker != null) {
            recomTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Method "+algNo)
                    .setAction(actionId)
                    .setLabel(labelId)
                    .setValue(value)
                    .build());
        }
    }

    public void sendScreen(String name) {
        Tracker appTracker = getTracker(TrackerName.APP_TRACKER);
        Tracker globalTracker = getTracker(TrackerName.GLOBAL_TRACKER);
        if (appTracker != null) {
            appTracker.setScreenName(name);
            appTracker.send(new HitBuilders.AppViewBuilder().build());
            // Clearing the screen name stops later hits from the same tracker from carrying it.
            appTracker.setScreenName(null);
        }
        if (globalTracker != null) {
            globalTracker.setScreenName(name);
            globalTracker.send(new HitBuilders.AppViewBuilder().build());
            globalTracker.setScreenName(null);
        }
    }

}
