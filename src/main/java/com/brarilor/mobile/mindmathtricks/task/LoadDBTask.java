/*
 * Keeps the logo screen visible while the database is opened on a worker thread, then asks the
 * main activity to hide the logo and show the fragment whose id came in params[0]. The id passes
 * through doInBackground unchanged as the result, and null at any step means nothing is shown.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.core.Logger;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;

import java.lang.ref.WeakReference;

public class LoadDBTask extends AsyncTask<Integer, Void, Integer> {
    private final WeakReference<MainActivity> mainActivity;
    /**
     * Minimum time the logo stays up, in milliseconds, counted from the start of loading.
     */
    private static final long LOGO_SCREEN_TIME = 3000; //3 secs


    public LoadDBTask(MainActivity mindMathActivity) {
        this.mainActivity = new WeakReference<>(mindMathActivity);
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        if (!isCancelled()) {
            MainActivity activity = mainActivity.get();
            if (activity == null || activity.isCustomDestroyed() || params[0] == null) {
                return null;
            }
            Logger.logError("asset", "Start load DB task");
            long startTime = System.currentTimeMillis();
            // Called for its side effect of loading the database; the returned value is not used.
            activity.getDb();
            // Time still owed to the logo; a 1200 ms load leaves 1800 ms to sleep, while a 3500 ms
            // load gives -500 and no sleep.
            long delta = LOGO_SCREEN_TIME - (System.currentTimeMillis() - startTime);
            Logger.logError("asset", "End load DB task");
            // Padding applies only when the logo screen is enabled; an interrupt ends the wait
            // early.
            if (delta > 0 && CommonUtils.showLogoScreen) {
                try {
                    Thread.sleep(delta);
                } catch (InterruptedException e1) {
                    //ignore
                }
            }
            return params[0];
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer fragmentId) {
        if (!isCancelled()) {
            MainActivity activity = mainActivity.get();
            // The activity may have been destroyed during the wait, so its state is checked again.
            if (activity == null || activity.isCustomDestroyed() || fragmentId == null) {
                return;
            }
            activity.hideLogoScreenAndShowFragment(fragmentId);
        }
    }
}
