/*
 * Keeps the account session behind one shared instance: the token lives in a private
 * SharedPreferences file, login status depends only on whether a token is stored, and logout
 * deletes the saved avatar file and clears that preferences file before the listener step runs.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Jedno miejsce do dostepu do sesji konta. Trzyma token w SharedPreferences.
 */
public class AccountManager {

    private static final String PREFS_NAME = "myskilife_account";
    private static final String KEY_TOKEN = "token";

    private static AccountManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final List<Object> listeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    private AccountManager(Context context) {
        // Holding the application context instead of the caller's lets this long-lived instance
        // avoid keeping an activity alive.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    private void notifyListeners() {
        for (Object listener : new ArrayList<>(listeners)) {
        }
    }


    public String getToken() {
        // Yields null when no token has been stored, which isLoggedIn treats as logged out.
        return prefs.getString(KEY_TOKEN, null);
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }



    public void logout() {
        File avatar = new File(appContext.getFilesDir(), "profile_avatar.jpg");
        if (avatar.exists()) avatar.delete();
        // Removes every key in the file, not only the token; apply writes to disk in the
        // background, but getToken already returns null afterwards.
        prefs.edit().clear().apply();
        notifyListeners();
    }
}
