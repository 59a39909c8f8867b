package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick9 with the clicked view.
 */
final class ViewClickListener9 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener9(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick9(v);
    }
}
