/*
 * Deletes the mistake whose id is in params[0] from the database on a worker thread, with no
 * result or callback. The database is held weakly, so if it was released, or the id is null,
 * nothing is deleted.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.core.Database;

import java.lang.ref.WeakReference;

/**
 * Deletes mistake from DB
 */
public class DeleteMistakeTask extends AsyncTask<Integer, Void, Void> {
    private final WeakReference<Database> databaseWeakReference;

    public DeleteMistakeTask(Database db) {
        this.databaseWeakReference = new WeakReference<>(db);
    }


    @Override
    protected Void doInBackground(Integer... params) {
        if (!isCancelled()) {
            Database db = databaseWeakReference.get();
            if (db != null && params[0] != null) {
                db.deleteMistake(params[0]);
            }
        }
        return null;
    }
}
