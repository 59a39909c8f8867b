/*
 * Forwards clicks on full keyboard views to PracticeFragment, so one listener instance can serve
 * every key.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onFullKeyboardClick with the clicked view.
 */
final class FullKeyboardClickListener implements View.OnClickListener {

    /**
     * Holding the fragment keeps it reachable as long as a view holds this listener.
     */
    private final PracticeFragment fragment;

    FullKeyboardClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onFullKeyboardClick(v);
    }
}
