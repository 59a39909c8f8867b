/*
 * Sends one statistic update to the database from a background thread. The arguments are a
 * statistic name and up to two numeric strings, and a missing number is passed as 0. The database
 * is held weakly, so nothing is written once it has been collected.
 */
package app.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.storage.MindMathDatabase;

public class ArgsDispatchTask extends AsyncTask<String, Void, Void> {

    private final WeakReference<MindMathDatabase> dataRef;

    public ArgsDispatchTask(MindMathDatabase database) {
        dataRef = new WeakReference<>(database);
    }

    @Override
    protected Void doInBackground(String... params) {
        if (!isCancelled()) {
            MindMathDatabase database = dataRef.get();
            if (database != null && params[0] != null) {
                // Callers must pass at least two elements, and three when the name is "stars".
                // Integer.parseInt throws NumberFormatException for non-numeric text, and that
                // exception is not caught here.
                if (params[1] != null) {
                    // Only "stars" uses the second number. For example, ("stars","3","1") becomes
                    // updateStatistic("stars",3,1), while any other name with ("3","1") sends 3
                    // and then 0.
                    if (params[0].equals("stars") && params[2] != null) {
                        database.updateStatistic(
                                params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                    } else {
                        database.updateStatistic(params[0], Integer.parseInt(params[1]), 0);
                    }
                } else {
                    database.updateStatistic(params[0], 0, 0);
                }
            }
        }
        return null;
    }
}
