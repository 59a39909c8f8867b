// Stand-in for Play Games' achievement.Achievement (play-services-games, not served here).
package com.google.android.gms.games.achievement;

public interface Achievement {

    String getAchievementId();

    int getCurrentSteps();
}
