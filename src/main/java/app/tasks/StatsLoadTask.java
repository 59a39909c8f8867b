/*
 * Loads the child contents of a parent id from the database on a background thread and gives them
 * to the chapter list fragment on the main thread. Any Throwable is caught and treated as no data.
 * A null list is never delivered, so the fragment keeps its current chapters.
 */
package app.tasks;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import app.practice.ui.ChapterListFragment;
import app.training.Content;

public class StatsLoadTask extends AsyncTask<Integer, Void, List<Content>> {

    private final WeakReference<ChapterListFragment> fragmentRef;

    public StatsLoadTask(ChapterListFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected List<Content> doInBackground(Integer... params) {
        try {
            if (!isCancelled()) {
                ChapterListFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getMainActivity() != null &&
                        fragment.getMainActivity().getDatabase() != null && params[0] != null) {
                    return fragment.getMainActivity().getDatabase().getChildContents(params[0]);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Content> contentList) {
        // An empty but non-null list still passes this check, so the fragment can be set to show
        // no chapters.
        if (!isCancelled() && contentList != null) {
            ChapterListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setChapters(contentList);
            }
        }
    }
}
