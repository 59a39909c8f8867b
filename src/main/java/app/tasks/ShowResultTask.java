/*
 * Passes one value to the activity's unlockAchievementAsync from a background thread. The flag
 * decides whether the value goes in the first or the second argument, and -1 fills the other one.
 * Nothing happens if the activity has been collected.
 */
package app.tasks;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.lang.ref.WeakReference;

public class ShowResultTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<MainActivity> activityRef;
    private boolean firstFlag;
    private int value;

    public ShowResultTask(MainActivity activity, boolean flag, int value) {
        activityRef = new WeakReference<>(activity);
        firstFlag = flag;
        this.value = value;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!isCancelled()) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                // For example, flag true with value 5 calls (5, -1), and flag false calls (-1, 5).
                if (firstFlag) {
                    activity.unlockAchievementAsync(value, -1);
                } else {
                    activity.unlockAchievementAsync(-1, value);
                }
            }
        }
        return null;
    }
}
