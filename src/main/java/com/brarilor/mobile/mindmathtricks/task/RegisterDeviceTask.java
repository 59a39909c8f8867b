/*
 * Runs device registration off the main thread and returns the outcome to MainActivity on the UI
 * thread, along with a flag saying whether to open the share app. The activity is held only
 * weakly, so a task that outlives its screen does not keep the screen alive and does not call into
 * it once it is gone.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.ParseUtils;

import java.lang.ref.WeakReference;

public class RegisterDeviceTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<MainActivity> mainActivityWeakReference;
    private boolean openShareApp = false;

    public RegisterDeviceTask(MainActivity mainActivity, boolean openShareApp) {
        this.mainActivityWeakReference = new WeakReference<MainActivity>(mainActivity);
        this.openShareApp = openShareApp;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // This stays null when the task is cancelled before it runs or the activity has been
        // collected. The null then reaches onPostExecute as the result.
        Boolean res = null;
        if (!isCancelled()) {
            MainActivity activity = mainActivityWeakReference.get();
            if (activity != null) {
                res = ParseUtils.registerDevice(activity);
            } else {
                res = null;
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(final Boolean inviteGenerated) {
        if (!isCancelled()) {
            MainActivity activity = mainActivityWeakReference.get();
            if (activity != null) {
                activity.refreshInviteId(inviteGenerated, openShareApp);
            }
        }
    }
}
