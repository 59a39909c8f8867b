/*
 * Loads the details of one content item by id from the database on a background thread and shows
 * them in the theory fragment on the main thread. Any Throwable raised during the lookup is
 * swallowed and becomes a null result. onPostExecute ignores a null result, so a failed load
 * leaves the fragment as it was.
 */
package app.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.practice.ui.TheoryFragment;
import app.training.Content;

public class SingleItemLoadTask extends AsyncTask<Integer, Void, Content> {

    private final WeakReference<TheoryFragment> fragmentRef;

    public SingleItemLoadTask(TheoryFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected Content doInBackground(Integer... params) {
        try {
            if (!isCancelled()) {
                TheoryFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getMainActivity() != null &&
                        fragment.getMainActivity().getDatabase() != null && params[0] != null) {
                    return fragment.getMainActivity().getDatabase().getContentDetails(params[0]);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Content content) {
        // Only a non-null result from the guarded branch reaches showTheory. A fragment collected
        // in the meantime gets nothing.
        if (!isCancelled() && content != null) {
            TheoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showTheory(content);
            }
        }
    }
}
