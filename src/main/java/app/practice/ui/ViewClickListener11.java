package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick11 with the clicked view.
 */
final class ViewClickListener11 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener11(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick11(v);
    }
}
