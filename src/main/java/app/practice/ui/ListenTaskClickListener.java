/*
 * Forwards clicks on the listen view to PracticeFragment, so it can be set as that view's click
 * listener.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onListenTaskClick with the clicked view.
 */
final class ListenTaskClickListener implements View.OnClickListener {

    /**
     * Holding the fragment keeps it reachable as long as the view holds this listener.
     */
    private final PracticeFragment fragment;

    ListenTaskClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onListenTaskClick(v);
    }
}
