/*
 * Passes one achievement value to the main activity's achievement synchronisation on a worker
 * thread. The constructor flag decides which of the two arguments receives the value, and the
 * other argument is given -1. There is no result or UI callback.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

public class SynchronizeAchievementsTask extends AsyncTask<Void, Void, Void> {
    private final WeakReference<MainActivity> mainActivityWeakReference;
    /**
     * true sends the value as the first argument, false as the second.
     */
    private boolean isTheoryAchievement;
    private int achievementValue;

    public SynchronizeAchievementsTask(MainActivity activity, boolean isTheoryAchievement, int achievementValue) {
        this.mainActivityWeakReference = new WeakReference<>(activity);
        this.isTheoryAchievement = isTheoryAchievement;
        this.achievementValue = achievementValue;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            MainActivity activity = mainActivityWeakReference.get();
            // If the activity was released nothing is sent.
            if(activity != null) {
                if (isTheoryAchievement) {
                    activity.synchronizeAchievements(achievementValue, -1);
                } else {
                    activity.synchronizeAchievements(-1, achievementValue);
                }
            }
        }
        return null;
    }
}
