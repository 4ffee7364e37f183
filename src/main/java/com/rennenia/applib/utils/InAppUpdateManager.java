/*
 * Wraps the Play in-app update API for immediate updates behind one lazily created instance.
 * checkForUpdate creates the AppUpdateManager and reports through UpdateCallback whether an
 * immediate update is available. startImmediateUpdate reuses that manager, so it does nothing
 * until checkForUpdate has run. Both methods ask for fresh AppUpdateInfo and receive the answer
 * asynchronously through Task listeners.
 */
package com.rennenia.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;

public class InAppUpdateManager {
    private static InAppUpdateManager instance;
    /**
     * Passed to startUpdateFlowForResult; the activity receives the update flow's result under
     * this request code.
     */
    public final int requestCode = 900;
    private AppUpdateManager appUpdateManager;
    private final String tag = "InAppUpdate";
    /**
     * Set by the last check: true when an immediate update was available, false after no update or
     * a failure. Launching the flow leaves it unchanged.
     */
    private boolean updateInProgress = false;

    private InAppUpdateManager() {
    }

    public static InAppUpdateManager getInstance() {
        if (instance == null) {
            instance = new InAppUpdateManager();
        }
        return instance;
    }

    /**
     * Static, and unlike notifyFailure it leaves updateInProgress untouched.
     */
    private static void notifyFailureWithListener(UpdateListener listener, Exception e) {
        if (listener != null) {
            listener.onError(e.getMessage());
        }

        Log.i("AppUpdateLog", "onFailure: " + e.getMessage());
    }

    private void notifyFailure(UpdateCallback callback, Exception e) {
        this.updateInProgress = false;
        if (callback != null) {
            callback.onResult(false, -1);
        }

        Log.i("AppUpdateLog", "onFailure: " + e.getMessage());
    }

    /**
     * Reports the available version code only when an update exists and the immediate type is
     * allowed; otherwise it reports -1.
     */
    private void handleUpdateInfo(UpdateCallback callback, AppUpdateInfo info) {
        // 2 = update available, 1 = immediate update type
        if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(1)) {
            this.updateInProgress = true;
            if (callback != null) {
                callback.onResult(true, info.availableVersionCode());
            }
        } else {
            this.updateInProgress = false;
            if (callback != null) {
                callback.onResult(false, -1);
            }
        }

    }

    /**
     * Checks availability again on the fresh info before launching; onSuccess means the flow was
     * started, not that the update finished.
     */
    private void launchUpdateFlow(Activity activity, UpdateListener listener, AppUpdateInfo info) {
        if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(1)) {
            try {
                this.appUpdateManager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(1), this.requestCode);
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (IntentSender.SendIntentException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        } else {
            if (listener != null) {
                listener.onError("Update not available");
            }
        }

    }

    public void checkForUpdate(Context context, UpdateCallback callback) {
        // Each call creates a new manager, and that manager is the one startImmediateUpdate uses
        // afterwards.
        this.appUpdateManager = AppUpdateManagerFactory.create(context);
        Task task = this.appUpdateManager.getAppUpdateInfo();
        task.addOnFailureListener((e) -> {
            this.notifyFailure(callback, e);
        });
        task.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) (info) -> {
            this.handleUpdateInfo(callback, info);
        });
    }

    public boolean isUpdateInProgress() {
        return this.updateInProgress;
    }

    /**
     * Returns without calling the listener when checkForUpdate has never run.
     */
    public void startImmediateUpdate(Activity activity, UpdateListener listener) {
        if (this.appUpdateManager != null) {
            Task task = this.appUpdateManager.getAppUpdateInfo();
            task.addOnFailureListener((e) -> {
                notifyFailureWithListener(listener, e);
            });
            task.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) (info) -> {
                this.launchUpdateFlow(activity, listener, info);
            });
        }

    }

    /**
     * versionCode is -1 whenever available is false.
     */
    public interface UpdateCallback {
        void onResult(boolean available, int versionCode);
    }

    public interface UpdateListener {
        void onError(String message);

        void onSuccess();
    }
}
