// Stand-in for Play Games: the API, its scope, and achievements that are only logged.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Unlocks are only logged here, while Play Games records them and shows popups.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    public static void setViewForPopups(GoogleApiClient client, View view) {
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            Log.i("Games", "unlock achievement " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }
}
