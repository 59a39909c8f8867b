/*
 * Loads a chapter's content list from the main activity's database on a worker thread and gives it
 * to the chapter fragment, which builds its expandable list from it. A released fragment, missing
 * activity or database, null id or any thrown error all produce null, and onPostExecute ignores
 * null.
 */
package com.brarilor.mobile.mindmathtricks.task;

import android.os.AsyncTask;

import com.brarilor.mobile.mindmathtricks.core.Database;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.ui.ChapterFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChapterContentLoaderTask extends AsyncTask<Integer, Void, List<Content>> {
    private final WeakReference<ChapterFragment> fragmentWeakReference;

    public ChapterContentLoaderTask(ChapterFragment fragment) {
        this.fragmentWeakReference = new WeakReference<>(fragment);
    }


    @Override
    protected List<Content> doInBackground(Integer... params) {
        try {
            if (!isCancelled()) {
                ChapterFragment fragment = fragmentWeakReference.get();
                if (fragment != null && fragment.getMainActivity() != null
                        && fragment.getMainActivity().getDb() != null
                        && params[0] != null) {
                    Database db = fragment.getMainActivity().getDb();
                    return db.getParentContent(params[0]);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Content> content) {
        if (!isCancelled() && content != null) {
            ChapterFragment fragment = fragmentWeakReference.get();
            // The fragment is fetched again because it may have been released while the query ran;
            // unlike the animation task, isAdded is not checked here.
            if (fragment != null) {
                fragment.buildCustomExpandableList(content);
            }
        }
    }
}
