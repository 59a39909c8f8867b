/*
 * Deletes one mistake from the database on a background thread, using the first integer argument
 * as its id. It does nothing if the database has been collected or the id is null.
 */
package app.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.storage.MindMathDatabase;

public class ItemUpdateTask extends AsyncTask<Integer, Void, Void> {

    private final WeakReference<MindMathDatabase> dataRef;

    public ItemUpdateTask(MindMathDatabase database) {
        dataRef = new WeakReference<>(database);
    }

    @Override
    protected Void doInBackground(Integer... taskIds) {
        if (!isCancelled()) {
            MindMathDatabase database = dataRef.get();
            if (database != null && taskIds[0] != null) {
                database.deleteMistake(taskIds[0]);
            }
        }
        return null;
    }
}
