/*
 * Reads the user's statistics from the database on a worker thread and submits the total star
 * count to the stars leaderboard through the main activity. Nothing is sent if the activity was
 * released, has no database or returns no statistics.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.dao.Statistics;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

public class SynchronizeStarsTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<MainActivity> mainActivityWeakReference;

    public SynchronizeStarsTask(MainActivity activity) {
        this.mainActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            MainActivity activity = mainActivityWeakReference.get();
            if (activity != null && activity.getDb() != null) {
                Statistics statistics = activity.getDb().getUserStatistics();
                if (statistics != null) {
                    activity.updateLeaderboard(R.string.leaderboard_stars_score, statistics.getStars());
                }
            }
        }
        return null;
    }
}
