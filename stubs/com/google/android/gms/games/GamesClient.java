// Stand-in for Play Games' GamesClient (play-services-games, not served here): not signed in, see Games.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    GamesClient() {
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return Games.signInRequired();
    }

    public Task<Void> setViewForPopups(View gamesContentView) {
        return Games.signInRequired();
    }
}
