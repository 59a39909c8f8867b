package app.practice.ui;

import android.view.View;

/**
 * Sends every click on its view to PracticeFragment.onCreateViewClick14 with the clicked view.
 */
final class ViewClickListener14 implements View.OnClickListener {

    private final PracticeFragment fragment;

    ViewClickListener14(PracticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCreateViewClick14(v);
    }
}
