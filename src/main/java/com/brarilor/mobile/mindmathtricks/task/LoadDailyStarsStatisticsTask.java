/*
 * Reads stars-per-day chart data from the database on a worker thread and gives it to the
 * achievements fragment's graph on the UI thread. Exactly two integers must be passed; they are
 * forwarded unchanged as the query's two arguments, and any other count loads nothing.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.github.mikephil.charting.data.LineData;

import java.lang.ref.WeakReference;

public class LoadDailyStarsStatisticsTask extends AsyncTask<Integer, Void, LineData> {

    private final WeakReference<MainActivity> activityWeakReference;

    public LoadDailyStarsStatisticsTask(MainActivity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected LineData doInBackground(Integer... params) {
        if (!isCancelled()) {
            MainActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isCustomDestroyed() && activity.getDb() != null
                    && params.length == 2) {
                return activity.getDb().getStarsPerDayStatistics(params[0], params[1]);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(LineData result) {
        // A null result, from a failed check above, leaves the current graph untouched.
        if (!isCancelled() && result != null) {
            MainActivity activity = activityWeakReference.get();
            // The activity is checked again since it may have been destroyed while the data was
            // read.
            if (activity != null && !activity.isCustomDestroyed()) {
                activity.getAchievementsFragment().setGraphData(result);
            }
        }
    }
}
