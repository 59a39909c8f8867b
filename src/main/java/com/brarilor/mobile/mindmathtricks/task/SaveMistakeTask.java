/*
 * Saves the Mistake in params[0] to the database on a worker thread without reporting back. The
 * database is held weakly, so a released database or a null mistake means nothing is written.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.core.Database;
import com.brarilor.mobile.mindmathtricks.dao.Mistake;

import java.lang.ref.WeakReference;

public class SaveMistakeTask extends AsyncTask<Mistake, Void, Void> {
    private final WeakReference<Database> databaseWeakReference;

    public SaveMistakeTask(Database database) {
        this.databaseWeakReference = new WeakReference<>(database);
    }


    @Override
    protected Void doInBackground(Mistake... params) {
        if (!isCancelled()) {
            Database database = databaseWeakReference.get();
            if (database != null && params[0] != null) {
                database.saveMistake(params[0]);
            }
        }
        return null;
    }
}
