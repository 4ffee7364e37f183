/*
 * Stand-in for the Play Games sign-in helper GameHelper (BaseGameUtils, on play-services-games, not
 * served here): the members the app calls. There is no sign-in service: a user's sign-in fails unless
 * a test's own call signed a player in (com.google.android.gms.games.StandInGames).
 */
package com.rennenia.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.StandInGames;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener listener;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public boolean isSignedIn() {
        return StandInGames.isSignedIn();
    }

    /** No Play Games client is served; the Games stand-in answers for the signed-in player. */
    public GoogleApiClient getApiClient() {
        return null;
    }

    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (isSignedIn()) {
                    listener.onSignInSucceeded();
                } else {
                    listener.onSignInFailed();
                }
            }
        });
    }
}
