// Stand-in for Play Games' AchievementsClient (play-services-games, not served here): not signed in, see Games.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.signInRequired();
    }

    public void increment(String id, int numSteps) {
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Games.signInRequired();
    }
}
