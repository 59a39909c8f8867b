package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick10 with the clicked view.
 */
final class ViewClickListener10 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener10(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick10(v);
    }
}
