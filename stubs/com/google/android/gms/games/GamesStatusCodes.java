/*
 * Stand-in for Google Play Games' GamesStatusCodes (play-services-games, not served here): the status
 * codes the leaderboard screen reads.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;

    private GamesStatusCodes() {
    }
}
