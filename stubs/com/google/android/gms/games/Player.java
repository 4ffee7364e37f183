/*
 * Stand-in for Google Play Games' Player (play-services-games, not served here): the members the
 * leaderboard rows call. Play Games is a sign-in service; nothing here signs in.
 */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getDisplayName();

    Uri getIconImageUri();
}
