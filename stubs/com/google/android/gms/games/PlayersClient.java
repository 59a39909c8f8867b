// Stand-in for Play Games' PlayersClient (play-services-games, not served here): not signed in, see Games.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return Games.signInRequired();
    }
}
