package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick13 with the clicked view.
 */
final class ViewClickListener13 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener13(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick13(v);
    }
}
