/*
 * Updates one statistics field in the database on a worker thread from string arguments: field
 * name, value and, only for "stars", a second number. A missing number is passed as 0.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.core.Database;

import java.lang.ref.WeakReference;

public class StatisticsUpdateTask extends AsyncTask<String, Void, Void> {
    private final WeakReference<Database> databaseWeakReference;

    public StatisticsUpdateTask(Database database) {
        this.databaseWeakReference = new WeakReference<>(database);
    }

    @Override
    protected Void doInBackground(String... params) {
        if (!isCancelled()) {
            Database database = databaseWeakReference.get();
            if (database != null && params[0] != null) {
                // At least two elements must be passed, and three when the field is "stars", and
                // values must be decimal integers for parseInt; for example {"stars","3","1"}
                // gives 3 and 1, {"x","5"} gives 5 and 0, and {"x",null} gives 0 and 0.
                if (params[1] != null) {
                    //params[0] - field name, params[1] - value
                    if (params[0].equals("stars") && params[2] != null) {
                        //params[2] is only used for stars
                        database.updateStatistics(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                    } else {
                        database.updateStatistics(params[0], Integer.parseInt(params[1]), 0);
                    }

                } else {
                    database.updateStatistics(params[0], 0, 0);
                }
            }
        }
        return null;

    }
}
