package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick12 with the clicked view.
 */
final class ViewClickListener12 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener12(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick12(v);
    }
}
