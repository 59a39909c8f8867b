/*
 * Builds speed chart data from the activity's database on a background thread and gives it to the
 * achievements page on the main thread. Exactly two integer arguments are needed, and they are
 * passed to getSpeedChart in order. Any other count, a destroyed activity or a missing database
 * gives null. A null result is never applied, so the chart keeps its previous data.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import com.github.mikephil.charting.data.BarData;

import java.lang.ref.WeakReference;

public class GameResultLoadTask extends AsyncTask<Integer, Void, BarData> {

    private final WeakReference<MainActivity> activityRef;

    public GameResultLoadTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected BarData doInBackground(Integer... params) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyedState() &&
                    activity.getDatabase() != null && params.length == 2) {
                return activity.getDatabase().getSpeedChart(params[0], params[1]);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(BarData data) {
        if (!isCancelled() && data != null) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyedState()) {
                activity.getAchievementsPage().applyChartData(data);
            }
        }
    }
}
