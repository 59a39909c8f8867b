/*
 * Forces the main activity's database to load on a background thread, then passes the given
 * navigation id back to the activity on the main thread. The activity is held weakly. It is
 * checked for being destroyed before the load and again before the callback, so a closed screen
 * gets no callback. The id comes back unchanged, and a null result means afterAppFullyStarted is
 * skipped.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

import app.common.AppHelper;
import app.storage.Logger;

public class DatabaseLoadTask extends AsyncTask<Integer, Void, Integer> {

    private final WeakReference<MainActivity> activityRef;

    public DatabaseLoadTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyedState() && params[0] != null) {
                //load database in background thread
                Logger.logTagged("asset", "Start load DB task");
                long startTime = System.currentTimeMillis();
                // This call is made only to trigger loading, and its return value is discarded.
                // The Logger lines around it bracket the load.
                activity.getDatabase();
                long loadDelay = 0L - (System.currentTimeMillis() - startTime);
                Logger.logTagged("asset", "End load DB task");

                // The sleep runs only when loadDelay is positive, debug mode is on and the device
                // is not a TV. An interrupt just ends the sleep early.
                if (loadDelay > 0 && AppHelper.debugEnabled && !AppHelper.isTvDevice(activity)) {
                    try {
                        //noinspection BusyWait
                        Thread.sleep(loadDelay);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Returning the id lets onPostExecute forward it. The null returns below suppress
                // the callback.
                return params[0];
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer navIdValue) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyedState() && navIdValue != null) {
                activity.afterAppFullyStarted(navIdValue);
            }
        }
    }
}
