/*
 * Sends a set of statistics to several leaderboards and then to the achievement unlock call, all
 * from a background thread. Every value comes from one getStatistics read, so all submissions
 * reflect the same snapshot. There is a 1.5 second pause after each of the six submissions, so a
 * full run holds its worker thread for about nine seconds.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

import app.training.Achievements;

public class StatsReportTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<MainActivity> activityRef;

    public StatsReportTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Pauses the worker thread. An interrupt ends the pause early and is otherwise ignored, so the
     * sequence continues.
     */
    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null && activity.getDatabase() != null) {
                Achievements achievements = activity.getDatabase().getStatistics();
                int wearDeviceId = activity.getWearDeviceId();
                // A device id of -1 is sent as 0 on the wear leaderboard. Any other id is sent as
                // it is.
                if (wearDeviceId == -1) {
                    wearDeviceId = 0;
                }

                // When there are no statistics, no score is submitted and no achievement call is
                // made.
                if (achievements != null) {
                    activity.submitLeaderboardScore(R.string.leaderboard_total_stars, achievements.getStars());
                    sleepQuietly(1500L);
                    activity.submitLeaderboardScore(R.string.leaderboard_brain_storm_stars, achievements.getBrainStormStars());
                    sleepQuietly(1500L);
                    activity.submitLeaderboardScore(R.string.leaderboard_endurance_stars, achievements.getEnduranceStars());
                    sleepQuietly(1500L);
                    activity.submitLeaderboardScore(R.string.leaderboard_speed, achievements.getStarsPerDay());
                    sleepQuietly(1500L);
                    activity.submitLeaderboardScore(R.string.leaderboard_match_wins, achievements.getMultiplayerRandomWins());
                    sleepQuietly(1500L);
                    activity.submitLeaderboardScore(R.string.leaderboard_wear_stars, wearDeviceId);
                    sleepQuietly(1500L);

                    // This runs after the last pause, about nine seconds after the first
                    // leaderboard submission.
                    activity.unlockAchievementAsync(achievements.getRedGraduateCap(), achievements.getBigGoldenCup());
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean achUpdated) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null && achUpdated) {
                activity.refreshAchievements();
            }
        }
    }
}
