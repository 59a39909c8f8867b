/*
 * Forwards clicks on the microphone view to PracticeFragment, so it can be set as that view's
 * listener.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onMicButtonClick with the clicked view.
 */
final class MicButtonClickListener implements View.OnClickListener {

    /**
     * Holding the fragment keeps it reachable as long as the view holds this listener.
     */
    private final PracticeFragment fragment;

    MicButtonClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onMicButtonClick(v);
    }
}
