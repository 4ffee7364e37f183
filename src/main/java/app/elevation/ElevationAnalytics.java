/*
 * Reports elevation-source results and tile status changes to AnalyticsTracker and Firebase
 * Analytics, then passes successful loads on to the parent listener. Failures with error code 3
 * from any source whose name contains "EXA_API" are throttled. Each time the message changes, a
 * "FirstTime_" event goes out at once, then the repeat count is sent at most once per 60 seconds.
 * The cached source and every other EXA source keep separate counters, and a success from the
 * matching source clears them. Other failures are reported on every call, except cached error 20.
 */
package app.elevation;

import app.sources.ElevationListener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.config.AnalyticsTracker;

import com.dranotia.exalocation.datasource.sources.cached.TileStatusListener;
import com.dranotia.exalocation.datasource.sources.cached.TileStatus;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ElevationAnalytics extends ElevationListener implements TileStatusListener {

    /**
     * Used for every tracker and Firebase instance lookup and for reading the automatic-time
     * setting.
     */
    private final Context context;
    /**
     * Throttle state for the non-cached EXA branch: time of the last aggregate event, failures
     * since the message last changed, and that message. A time of 0 lets the next failure log at
     * once.
     */
    private long lastLoggedTimeExa = 0;
    private long exaFailCount = 0;
    private String lastExaErrorCode = "";

    /**
     * Same throttle state for the "CACHED_EXA_API" source only.
     */
    private long lastLoggedTimeCached = 0;
    private long cachedFailCount = 0;
    private String lastCachedErrorCode = "";

    /**
     * Name of the source of the latest successful load, or "none" before the first.
     */
    private String lastSource = "none";

    public ElevationAnalytics(Context context) {
        this.context = context;
    }

    private void resetCachedFailures() {
        lastLoggedTimeCached = 0;
        cachedFailCount = 0;
        lastCachedErrorCode = "";
    }

    private void resetExaFailures() {
        lastLoggedTimeExa = 0;
        exaFailCount = 0;
        lastExaErrorCode = "";
    }

    /**
     * Sends one failure to both back ends with the same values; for Firebase, errCode becomes
     * ITEM_ID, source ITEM_NAME, category ITEM_CATEGORY and errNumber VALUE, under event name tag.
     */
    private void logFailureEvent(String tag, String category, String source, String errCode, long errNumber) {
        // Analytics event
        AnalyticsTracker.getInstance(context).trackEvent(
                category,
                source,
                errCode,
                errNumber
        );
        // Firebase event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, errCode);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, source);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        params.putLong(FirebaseAnalytics.Param.VALUE, errNumber);
        FirebaseAnalytics.getInstance(context).logEvent(tag, params);
    }

    /**
     * Every status is logged as a tile-status event keyed by code and status name, and AVAILABLE
     * also logs a tile-downloaded event first; status must be non-null because its name is read.
     */
    @Override
    public void onStatusChanged(String code, TileStatus status) {

        if (TileStatus.AVAILABLE.equals(status)) {
            // Firebase event
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, code);
            FirebaseAnalytics.getInstance(context).logEvent("CachedExaAPI_TileDownloaded", params);
        }

        // Firebase event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, code);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, code+"_"+status.name());
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, status.name());
        FirebaseAnalytics.getInstance(context).logEvent("CachedExaAPI_TileStatus", params);
    }

    /**
     * A null message is replaced by a text built from the code, so the comparisons and
     * concatenations below always have a string.
     */
    @Override
    public void onLoadFailed(String source, long errorCode, String errorMessage) {
        if (errorMessage==null) {
            errorMessage = "errorCode(" + errorCode + ")";
        }
        // contains matches both "EXA_API" and "CACHED_EXA_API", so both enter here; only the exact
        // cached name takes the first branch.
        if (source.contains("EXA_API") && errorCode == 3) {
            if (! SettingsPrefs.isAutoTimeEnabled(context)) {
                // log also that this happened with Automatic time disabled
                errorMessage = errorMessage + "_AutomaticTimeDisabled";
            }
            if (source.equals("CACHED_EXA_API")) {
                // A new message restarts the count at 1 and zeroes the last-logged time, so the
                // check below also fires. The first failure of message "X" therefore sends
                // "FirstTime_X" with the error code, then "X" with count 1.
                if (!lastCachedErrorCode.equals(errorMessage)) {
                    cachedFailCount = 1;
                    lastLoggedTimeCached = 0;
                    // report first failure event immediately
                    logFailureEvent(
                            "elevation_api_events",
                            "NetworkElevation_Fail",
                            source,
                            "FirstTime_"+errorMessage,
                            errorCode);
                } else {
                    cachedFailCount ++;
                }
                // Same message within 60 s only raises the count. Failures at 0 s, 10 s and 70 s
                // send events at 0 s (count 1) and 70 s (count 3).
                if ((System.currentTimeMillis() - lastLoggedTimeCached) > (60 * 1000)) {
                    logFailureEvent(
                            "elevation_api_events",
                            "NetworkElevation_Fail",
                            source,
                            errorMessage,
                            cachedFailCount);
                    lastLoggedTimeCached = System.currentTimeMillis();
                }
                lastCachedErrorCode = errorMessage;
            } else {
                if (!lastExaErrorCode.equals(errorMessage)) {
                    exaFailCount = 1;
                    lastLoggedTimeExa = 0;
                    // report first failure event immediately
                    logFailureEvent(
                            "elevation_api_events",
                            "NetworkElevation_Fail",
                            source,
                            "FirstTime_"+errorMessage,
                            errorCode);
                } else {
                    exaFailCount ++;
                }
                if ((System.currentTimeMillis() - lastLoggedTimeExa) > (60 * 1000)) {
                    logFailureEvent(
                            "elevation_api_events",
                            "NetworkElevation_Fail",
                            source,
                            errorMessage,
                            exaFailCount);
                    lastLoggedTimeExa = System.currentTimeMillis();
                }
                lastExaErrorCode = errorMessage;
            }
        } else
        // error 20 of the cached source is not reported
        if (! (source.equals("CACHED_EXA_API") && errorCode == 20)) {
            // Non-EXA sources and EXA errors other than 3 are sent on every call, with the error
            // code as the value.
            logFailureEvent("elevation_api_events", "NetworkElevation_Fail", source, errorMessage, errorCode);
        }

        Log.d("ElevationSource", "Failed to load from: "+source+" - Error("+errorCode+"): "+errorMessage);
    }

    @Override
    public void onLoaded(String source, double elevation) {
        Log.d("ElevationSource", "Loaded from: "+source);
        // Counters are cleared only by a success from the same source, and only when a failure was
        // counted, so the next failure counts as a first one again.
        if (exaFailCount > 0 && source.equals("EXA_API")) {
            // first success after failures
            resetExaFailures();
        } else
        if (cachedFailCount > 0 && source.equals("CACHED_EXA_API")) {
            // first success after failures
            resetCachedFailures();
        }
        lastSource = source;
        // The parent class receives the load only after the counters are updated.
        super.onLoaded(source, elevation);
    }
}
