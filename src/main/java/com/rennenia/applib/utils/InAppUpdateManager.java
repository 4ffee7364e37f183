package com.rennenia.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import o2.c_2;
import o2.d_2;

public class InAppUpdateManager {
    private static InAppUpdateManager instance;
    public final int requestCode = 900;
    private o2.b_2 appUpdateManager;
    private final String tag = "InAppUpdate";
    private boolean updateInProgress = false;

    private InAppUpdateManager() {
    }

    public static InAppUpdateManager getInstance() {
        if (instance == null) {
            instance = new InAppUpdateManager();
        }
        return instance;
    }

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

    private void handleUpdateInfo(UpdateCallback callback, o2.a_2 info) {
        // 2 = update available, 1 = immediate update type
        if (info.d() == 2 && info.b(1)) {
            this.updateInProgress = true;
            if (callback != null) {
                callback.onResult(true, info.a());
            }
        } else {
            this.updateInProgress = false;
            if (callback != null) {
                callback.onResult(false, -1);
            }
        }

    }

    private void launchUpdateFlow(Activity activity, UpdateListener listener, o2.a_2 info) {
        if (info.d() == 2 && info.b(1)) {
            try {
                this.appUpdateManager.a(info, activity, d_2.d(1).a(), this.requestCode);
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
        this.appUpdateManager = c_2.a(context);
        Task task = this.appUpdateManager.b();
        task.addOnFailureListener((e) -> {
            this.notifyFailure(callback, e);
        });
        task.addOnSuccessListener((OnSuccessListener<o2.a_2>) (info) -> {
            this.handleUpdateInfo(callback, info);
        });
    }

    public boolean isUpdateInProgress() {
        return this.updateInProgress;
    }

    public void startImmediateUpdate(Activity activity, UpdateListener listener) {
        if (this.appUpdateManager != null) {
            Task task = this.appUpdateManager.b();
            task.addOnFailureListener((e) -> {
                notifyFailureWithListener(listener, e);
            });
            task.addOnSuccessListener((OnSuccessListener<o2.a_2>) (info) -> {
                this.launchUpdateFlow(activity, listener, info);
            });
        }

    }

    public interface UpdateCallback {
        void onResult(boolean available, int versionCode);
    }

    public interface UpdateListener {
        void onError(String message);

        void onSuccess();
    }
}
