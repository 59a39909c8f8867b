/*
 * Forwards clicks on the output switch view to PracticeFragment, so it can be set as that view's
 * listener.
 */
package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onOutputSwitchClick with the clicked view.
 */
final class OutputSwitchClickListener implements View.OnClickListener {

    /**
     * Holding the fragment keeps it reachable as long as the view holds this listener.
     */
    private final PracticeFragment fragment;

    OutputSwitchClickListener(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onOutputSwitchClick(v);
    }
}
