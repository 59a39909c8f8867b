// Stand-in for Play Games' leaderboard.LeaderboardScore (play-services-games, not served here).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {

    long getRawScore();
}
