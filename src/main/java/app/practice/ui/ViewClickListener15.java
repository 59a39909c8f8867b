package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick15 with the clicked view.
 */
final class ViewClickListener15 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener15(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick15(v);
    }
}
