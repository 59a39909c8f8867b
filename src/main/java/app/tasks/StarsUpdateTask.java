/*
 * Reads the current statistics from the database on a background thread and passes the total star
 * count to the activity's incrementLeaderboard for the total-stars board. Nothing is sent if the
 * activity or its database is gone or getStatistics returns null.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

import app.training.Achievements;

public class StarsUpdateTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<MainActivity> activityRef;

    public StarsUpdateTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null && activity.getDatabase() != null) {
                Achievements achievements = activity.getDatabase().getStatistics();
                if (achievements != null) {
                    activity.incrementLeaderboard(R.string.leaderboard_total_stars, achievements.getStars());
                }
            }
        }
        return null;
    }
}
