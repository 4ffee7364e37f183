package com.dranotia.exalocation.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives the activity updates requested by ActivityRecognitionManager and passes the most probable
 * activity on in the broadcast com.dranotia.exalocation.USER_ACTIVITY_CHANGED (extra "activity").
 */
public class ActivityRecognitionService extends IntentService {

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) return;
        DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        Intent changed = new Intent("com.dranotia.exalocation.USER_ACTIVITY_CHANGED");
        changed.setPackage(getPackageName());
        changed.putExtra("activity", activity);
        sendBroadcast(changed);
    }
}
