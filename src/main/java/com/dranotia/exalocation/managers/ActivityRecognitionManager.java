/*
 * Requests periodic user-activity updates from Google Play services and forwards each detected
 * activity to a listener. Detections are sent to ActivityRecognitionService through a
 * PendingIntent, and the results come back as a broadcast with the action USER_ACTIVITY_CHANGED,
 * which the inner receiver reads. Because requests can only be made on a connected client,
 * startRecognition either subscribes at once or sets shouldStartRecognition and connects, leaving
 * onConnected to finish the subscription. stopRecognition removes the updates, disconnects the
 * client and unregisters the receiver.
 */
package com.dranotia.exalocation.managers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.dranotia.exalocation.interfaces.OnUserActivityChangedListener;
import com.dranotia.exalocation.services.ActivityRecognitionService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private Context context;

    private OnUserActivityChangedListener onUserActivityChangedListener;

    private GoogleApiClient googleApiClient;
    /**
     * Interval in milliseconds that is passed to requestActivityUpdates as the desired time
     * between detections.
     */
    private int activityRecognitionInterval;
    /**
     * Kept in a field so that stopRecognition can pass the same PendingIntent to
     * removeActivityUpdates.
     */
    private PendingIntent pendingIntent;

    /**
     * Set when startRecognition runs before the client is connected, so that onConnected knows it
     * must subscribe once the connection is made.
     */
    private boolean shouldStartRecognition;

    /**
     * Connects right away, but connecting alone does not subscribe to updates, because
     * shouldStartRecognition is false until startRecognition is called.
     */
    public ActivityRecognitionManager(Context context, int activityRecognitionInterval, OnUserActivityChangedListener onUserActivityChangedListener) {
        this.context = context;
        this.activityRecognitionInterval = activityRecognitionInterval;
        this.onUserActivityChangedListener = onUserActivityChangedListener;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Clearing the flag first means a later reconnect does not subscribe and register the
        // receiver a second time.
        if (shouldStartRecognition) {
            Log.d("AltimeterV5", "STOP RECOGNITION");
            shouldStartRecognition = false;
            Intent intent = new Intent(context, ActivityRecognitionService.class);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient, activityRecognitionInterval, pendingIntent);
            context.registerReceiver(activityChangedReceiver, new IntentFilter("com.dranotia.exalocation.USER_ACTIVITY_CHANGED"));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Has three paths: subscribe now if the client is connected, ask for a connect if the client
     * exists but is not connected, or rebuild the client and connect if it is null. In the last
     * two paths the subscription happens later in onConnected.
     */
    public void startRecognition() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Log.d("AltimeterV5", "START RECOGNITION");
            Intent intent = new Intent(context, ActivityRecognitionService.class);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient, activityRecognitionInterval, pendingIntent);
            context.registerReceiver(activityChangedReceiver, new IntentFilter("com.dranotia.exalocation.USER_ACTIVITY_CHANGED"));
        } else if (googleApiClient != null && !googleApiClient.isConnected()) {
            shouldStartRecognition = true;
            googleApiClient.connect();
        } else { // googleApiClient = null
            shouldStartRecognition = true;
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
        }
    }

    /**
     * Each step sits in its own try block, so a failure in one step does not keep the later steps
     * from running. For example, unregisterReceiver throws if the receiver was never registered.
     */
    public void stopRecognition() {
        if (googleApiClient != null) {
            try {ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, pendingIntent);
                Log.d("AltimeterV5", "ActivityRecognitionManager stopRecognition");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {googleApiClient.disconnect();} catch (Exception e) {e.printStackTrace();}
            try {context.unregisterReceiver(activityChangedReceiver);} catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Passes the parcelable "activity" extra to the listener as it is. getParcelableExtra returns
     * null when that extra is missing.
     */
    private BroadcastReceiver activityChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d("ExaLocation", "GOT GOT GOT");
                DetectedActivity activity = intent.getParcelableExtra("activity");
                onUserActivityChangedListener.onUserActivityChanged(activity);
            }
        }
    };
}
