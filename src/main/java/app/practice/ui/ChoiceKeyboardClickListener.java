/*
 * Forwards clicks on choice keyboard views to PracticeFragment, so one listener instance can serve
 * several keys.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onChoiceKeyboardClick with the clicked view.
 */
final class ChoiceKeyboardClickListener implements View.OnClickListener {

    /**
     * Holding the fragment keeps it reachable as long as a view holds this listener.
     */
    private final PracticeFragment fragment;

    ChoiceKeyboardClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onChoiceKeyboardClick(v);
    }
}
