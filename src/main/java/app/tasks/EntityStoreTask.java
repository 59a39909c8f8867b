/*
 * Records one answer as a mistake in the database from a background thread. Only the first answer
 * passed in is used. The database is held weakly, so nothing is stored once it has been collected
 * or when that answer is null.
 */
package app.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.storage.MindMathDatabase;
import app.training.TaskAnswer;

public class EntityStoreTask extends AsyncTask<TaskAnswer, Void, Void> {

    private final WeakReference<MindMathDatabase> dataRef;

    public EntityStoreTask(MindMathDatabase database) {
        dataRef = new WeakReference<>(database);
    }

    @Override
    protected Void doInBackground(TaskAnswer... taskAnswers) {
        if (!isCancelled()) {
            MindMathDatabase database = dataRef.get();
            if (database != null && taskAnswers[0] != null) {
                database.addMistake(taskAnswers[0]);
            }
        }
        return null;
    }
}
