/*
 * Submits the user's stored statistics to six leaderboards and then to achievements on a worker
 * thread. Each submission is followed by a 1.5 second pause, so a full run waits about nine
 * seconds before the achievement call. All scores come from the database statistics except the
 * wear score, which the activity supplies. onPostExecute refreshes the achievements screen only
 * when the returned flag is true.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Statistics;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

public class SynchronizeLeaderboardsAndAchievementsTask extends AsyncTask<Void, Void, Boolean> {
    private final WeakReference<MainActivity> mainActivityWeakReference;

    public SynchronizeLeaderboardsAndAchievementsTask(MainActivity activity) {
        this.mainActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Fixed pause between submissions; an interrupt ends it early and is ignored.
     */
    private void sleep() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!isCancelled()) {
            MainActivity activity = mainActivityWeakReference.get();
            if (activity != null && activity.getDb() != null) {
                Statistics statistics = activity.getDb().getUserStatistics();
                int stars = activity.getWearableScore();
                // A wear score of -1 is submitted as 0.
                if (stars == -1) {
                    stars = 0;
                }
                // Without statistics nothing is submitted, including the wear score read above.
                if (statistics != null) {
                    activity.synchronizeLeaderboardScore(R.string.leaderboard_stars_score, statistics.getStars());
                    sleep();
                    activity.synchronizeLeaderboardScore(R.string.leaderboard_brainstorm_score, statistics.getBrainStormStars());
                    sleep();
                    activity.synchronizeLeaderboardScore(R.string.leaderboard_endurance_score, statistics.getEnduranceStars());
                    sleep();
                    activity.synchronizeLeaderboardScore(R.string.leaderboard_stars_per_day, statistics.getStarsPerDay());
                    sleep();
                    activity.synchronizeLeaderboardScore(R.string.leaderboard_multiplayer_wins, statistics.getMultiplayerRandomWins());
                    sleep();
                    activity.synchronizeLeaderboardScore(R.string.leaderboard_wear_score, stars);
                    sleep();
                    // Receives the two stored achievement counters after every leaderboard has
                    // been sent.
                    activity.synchronizeAchievements(statistics.getRedGraduateCap(), statistics.getBigGoldenCup());
                }
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            MainActivity activity = mainActivityWeakReference.get();
            // The Boolean is unboxed here, so it must not be null.
            if (activity != null && result) {
                activity.refreshAchievementsFragmentIfRequired();
            }
        }
    }
}
