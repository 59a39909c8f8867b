// Stand-in for Play Games' LeaderboardsClient (play-services-games, not served here): not signed in, see Games.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.signInRequired();
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
                                                                                   int leaderboardCollection) {
        return Games.signInRequired();
    }

    /**
     * Sends nothing, unlike Play Games, which submits the signed-in player's score.
     */
    public void submitScore(String leaderboardId, long score) {
    }
}
