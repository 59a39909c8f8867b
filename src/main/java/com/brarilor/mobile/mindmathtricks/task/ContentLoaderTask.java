/*
 * Loads one content entry together with its theory from the main activity's database on a worker
 * thread and passes it to the theory fragment for rendering. The id comes from params[0]. A
 * released fragment, missing activity or database, null id or any thrown error gives null, and
 * onPostExecute then renders nothing.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.core.Database;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.ui.TheoryFragment;

import java.lang.ref.WeakReference;

public class ContentLoaderTask extends AsyncTask<Integer, Void, Content> {
    private final WeakReference<TheoryFragment> fragmentWeakReference;

    public ContentLoaderTask(TheoryFragment fragment) {
        this.fragmentWeakReference = new WeakReference<>(fragment);
    }


    @Override
    protected Content doInBackground(Integer... params) {
        try {
            if (!isCancelled()) {
                TheoryFragment fragment = fragmentWeakReference.get();
                if (fragment != null && fragment.getMainActivity() != null
                        && fragment.getMainActivity().getDb() != null
                        && params[0] != null) {
                    Database db = fragment.getMainActivity().getDb();
                    return db.getContentWithTheory(params[0]);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            // Every Throwable is turned into null, so the fragment simply keeps its current view.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Content content) {
        if (!isCancelled() && content != null) {
            TheoryFragment fragment = fragmentWeakReference.get();
            // The fragment may have been collected during loading, so the weak reference is read
            // again before rendering.
            if (fragment != null) {
                fragment.renderTheoryContent(content);
            }
        }
    }
}
