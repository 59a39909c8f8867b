package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick16 with the clicked view.
 */
final class ViewClickListener16 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener16(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick16(v);
    }
}
